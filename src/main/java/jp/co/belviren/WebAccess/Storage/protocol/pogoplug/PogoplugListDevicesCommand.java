/*
 * Fetches the account's devices from the listDevices endpoint and turns the JSON into Device
 * objects, each holding its file Services. execute only delegates to sendCommand, and setProtocol
 * must be called first because the URL embeds the protocol's token. On an OK status the body goes
 * to parseDeviceList and the resulting list becomes the response extra. Error statuses and
 * exceptions map to fixed numeric codes instead.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.Storage.data.Service;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.Device;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This command parses {@link Device} information from Pogoplug. Request json file and parse them
 * for {@link Device} objects.
 */
public class PogoplugListDevicesCommand extends PogoplugCommand {
	
	private final String TAG = "PogoplugListCommand";
	
	/**
	 * A protocol instance for access request
	 */
	private PogoplugProtocol mProtocol;

	/**
	 * Set {@link #mProtocol}
	 * 
	 * @param protocol
	 *            A protocol instance to request
	 */
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		return sendCommand();
	}

	private CommandResponse sendCommand() {
		CommandResponse response;

		// Unlike the list command, the token parameter name is fixed as valtoken and is not taken
		// from getTokenKey.
		String url = "https://cloudstor.pogoplug.com/svc/api/json/listDevices?valtoken=" + mProtocol.getToken();

		try {
			HttpURLConnection http = this.makeHttpConnection(url);

			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);

			response = new CommandResponse(http.getResponseCode());

			if (response.isHttpOK()) {
				String m = getResponseMessage(http.getInputStream());
				// A JSONException from parsing falls to the generic handler below, so malformed
				// JSON yields code -1 and no partial list.
				response.mExtra = parseDeviceList(m);
			} else {
				String m = getResponseMessage(http.getErrorStream());
				// An error body containing "session" turns the result into code 0.
				if (m.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response = new CommandResponse(-10);
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}

		return response;
	}
	
	/**
	 * Expects {"devices":[{deviceid, name, services:[{serviceid, name}]}]}. A missing devices,
	 * deviceid, name, serviceid or service name key throws JSONException, while a device without
	 * services gets an empty service list.
	 */
	private ArrayList<Device> parseDeviceList(String jsonStr) throws JSONException {
		Log.d(TAG, "parseDeviceList() : parse device list.");
		ArrayList<Device> deviceList = new ArrayList<Device>();
		
		JSONObject initialObject = new JSONObject(jsonStr);
		JSONArray deviceArray = initialObject.getJSONArray("devices");
		for (int deviceNum=0; deviceNum < deviceArray.length(); deviceNum++) {
			
			JSONObject deviceObject = deviceArray.getJSONObject(deviceNum);
			// get(...).toString() accepts numeric ids as well as string ids.
			String deviceId = deviceObject.get("deviceid").toString();
			String deviceName = deviceObject.get("name").toString();		  
			
			Log.d(TAG,"deviceObject[ "+deviceNum+" ]"+" deviceName = "+deviceName+" : deviceId = "+deviceId);
			ArrayList<Service> serviceList = new ArrayList<Service>();
			if (deviceObject.has("services")) {
				JSONArray serviceArray =deviceObject.getJSONArray("services");
				for (int serviceNum=0; serviceNum < serviceArray.length(); serviceNum++) {
				
					JSONObject serviceObject = serviceArray.getJSONObject(serviceNum);
					String serviceId = serviceObject.get("serviceid").toString();
			       	 String serviceName = serviceObject.get("name").toString();	
			       	Log.d(TAG,"serviceObject[ "+serviceNum+" ]"+" serviceName = "+serviceName+" : serviceID = "+serviceId);
			       	 // Every service is typed FILE and carries its device's id and name, so it can
			       	 // be used without its Device.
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
