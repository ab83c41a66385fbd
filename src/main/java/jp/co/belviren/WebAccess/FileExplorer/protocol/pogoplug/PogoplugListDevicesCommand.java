/*
 * Asks the cloud service's JSON API for the devices tied to the current login token and turns the
 * reply into Device objects, each holding its file services. execute delegates to sendCommand,
 * which builds the GET URL from the protocol's token and maps the HTTP status or a thrown
 * exception to a CommandResponse code. On success it hands the body to parseDeviceList and stores
 * the list in the response's extra field. setProtocol must be called before execute, since the
 * token is read from the protocol.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.data.Service;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugListDevicesCommand extends PogoplugCommand {
    private final String TAG = "PogoplugListCommand";
    private PogoplugProtocol mProtocol;
    
    public PogoplugListDevicesCommand() {
    }
    
    public void setProtocol(PogoplugProtocol protocol) {
        mProtocol = protocol;
    }
    
    @Override
    public CommandResponse execute() {
        return sendCommand();
    }
    
    private CommandResponse sendCommand() {
        String url = "https://cloudstor.pogoplug.com/svc/api/json/listDevices" +
                "?valtoken=" + mProtocol.getToken();
        
        CommandResponse res = null;
        
        try {
            HttpURLConnection http = makeHttpConnection(url);
            http.setRequestMethod("GET");
            http.setRequestProperty( "User-Agent", mUserAgent);
            
            // The response starts with the raw HTTP status, and only an OK status leads to
            // parsing. A non-OK status is returned as is unless the error body mentions a session.
            res = new CommandResponse(http.getResponseCode());
            if( res.isHttpOK() ) {
                String message = getResponseMessage(http.getInputStream());
                res.mExtra = (ArrayList<Device>)parseDeviceList(message);
            } else {
                String message = getResponseMessage(http.getErrorStream());
                // Matching ignores case, so an error body such as "Invalid Session" turns the
                // result into code 0, which callers get in place of the HTTP status.
                if( message.toLowerCase().indexOf("session") >= 0 ) {
                    res = new CommandResponse(0);
                    Log.e(TAG, "session error!!!");
                }
            }
            
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            res = new CommandResponse(-10);
        } catch (SocketException e) {
            e.printStackTrace();
            res = new CommandResponse(-2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = new CommandResponse(-3);
        } catch (Exception e) {
            e.printStackTrace();
            res = new CommandResponse(-1);
        }
        
        return res;
    }
    
    private ArrayList<Device> parseDeviceList(final String jsonStr) throws JSONException {
        Log.d(TAG, "parseDeviceList() : parse device list.");
        ArrayList<Device> deviceList = new ArrayList<Device>();
        JSONObject topObj = new JSONObject(jsonStr);
        // A reply without a "devices" array throws here, while an empty array yields an empty
        // list.
        JSONArray deviceArray = topObj.getJSONArray("devices");
        for(int deviceNum = 0 ; deviceNum < deviceArray.length() ; deviceNum++){
            JSONObject deviceObject = deviceArray.getJSONObject(deviceNum);
            String deviceId = deviceObject.get("deviceid").toString();
            String deviceName = deviceObject.get("name").toString();
            Log.d(TAG, "deviceObject[ " + deviceNum + " ]" + 
                    " deviceName = " + deviceName + " : deviceId = " + deviceId);
            
            ArrayList<Service> serviceList = new ArrayList<Service>();
            // "services" is optional: a device without it is still added, with an empty service
            // list.
            if( deviceObject.has("services") ) {
                JSONArray serviceArray = deviceObject.getJSONArray("services");
                for(int serviceNum = 0 ; serviceNum < serviceArray.length() ; serviceNum++){
                    JSONObject serviceObject = serviceArray.getJSONObject(serviceNum);
                    String serviceId = serviceObject.get("serviceid").toString();
                    String serviceName = serviceObject.get("name").toString();
                    Log.d(TAG, "serviceObject[ " + serviceNum + " ]" + 
                            " serviceName = " + serviceName + " : serviceID = " + serviceId);
                    // Every service is typed FILE and carries its device's id and name. For
                    // example,
                    // {"deviceid":"d1","name":"Home","services":[{"serviceid":"s1","name":"Disk"}]}
                    // gives one Device "Home" holding a Service "Disk" linked to d1.
                    Service service = new Service(serviceName, serviceId, deviceId, deviceName, Service.ServiceType.FILE);
                    serviceList.add(service);
                }
            }
            
            Device device = new Device(deviceName, deviceId, serviceList);
            deviceList.add(device);
        }
        return deviceList;
    }
}
