package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.data.Service;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.Device;

public class PogoplugSearchCommand extends PogoplugCommand
{
    private final String TAG = "PogoplugSearchCommand";
    
    private final String SEARCH_TYPE_QUERY        = "name contains \"";
    private final String SEARCH_TYPE_MUSIC_ALL    = "mediatype=\"audio\"";
    private final String SEARCH_TYPE_MUSIC_ARTIST = "type=\"11\"";
    private final String SEARCH_TYPE_MUSIC_ALBUM  = "type=\"10\"";
    private final String SEARCH_TYPE_MUSIC_GENRE  = "type=\"12\"";
    private final String SEARCH_TYPE_MOVIE_ALL    = "mediatype=\"video\"";
    private final String SEARCH_TYPE_MOVIE_TIME   = "type=\"30\"";
    private final String SEARCH_TYPE_PHOTO_ALL    = "mediatype=\"image\"";
    private final String SEARCH_TYPE_PHOTO_TIME   = "type=\"20\"";

    private final String SORT_TYPE_NONE = "none";
    private final String SORT_TYPE_NAME_PLUS = "+name";
    private final String SORT_TYPE_NAME_MINUS = "-name";
    
    private String mQuery;
    private String mSort;
    private PogoplugContentInfo mCurrentDirectory;
    private PogoplugProtocol.SearchType mType;
    private PogoplugProtocol mProtocol;
    
    @Override
    public CommandResponse execute()
    {
        CommandResponse res;
        // QUERY searches only the current directory's service; every other type queries every
        // service of every device.
        if (mType == PogoplugProtocol.SearchType.QUERY) {
            res = searchFileName();
        } else {
            res = searchMediaType();
        }
        return res;
    }
    
    /**
     * Search file by file name with query.
     * 
     * This process will only send a search request with 
     * current service id and current device.
     * 
     * @return response {@link CommandResponse}
     */
    private CommandResponse searchFileName()
    {
        String serviceId = mCurrentDirectory.getServiceId();
        String deviceId = mCurrentDirectory.getDeviceId();
        String fileId = mCurrentDirectory.getFileId();
        CommandResponse res = sendCommand(deviceId, serviceId);
        if (res.isHttpOK()) {
            // remove same file id and time_catalog and music_catalog
            ArrayList<ContentInfo> contentList = new ArrayList<ContentInfo>();
            for (ContentInfo content: res.getExtraAsContentListInfo().contentList) {
                switch (content.getContentType()){
                case TIME_CATEGORY:
                case MUSIC_CATEGORY:
                    break;
                default:
                    if (!((PogoplugContentInfo)content).getFileId().equals(fileId)) {
                        contentList.add(content);
                    }
                    break;
                }
            }
            // The filtered list replaces the server's list as one page starting at 0, with its
            // size as the total.
            res.mExtra = new ContentListInfo(contentList, 0, 0, contentList.size());
        }
        return res;
    }
    
    
    /**
     * Search files by media type.
     * 
     * This process will send search request to
     * every service of all devices which user logged into.
     * 
     * Response code is -1 if commands were sent
     * and all of them failed.
     * 
     * @return response {@link CommandResponse}
     */
    private CommandResponse searchMediaType()
    {
        // The result is -1 only if at least one request was sent and every one failed. With no
        // devices or services, or when only some fail, the code is HTTP_OK, with whatever was
        // merged.
        boolean allFailed = true;
        boolean commandSended = false;
        ContentListInfo totalSearchResult = new ContentListInfo();
        ArrayList<Device> deviceList = mProtocol.getCloudStor().getDevices();
        for (Device device: deviceList) {
            String deviceId = device.getDeviceId();
            // make file list of one service type.
            ArrayList<Service> serviceList = device.getAllSerivces();
            for (Service serivce: serviceList) {
                String serviceId = serivce.getServiceId();
                CommandResponse serviceResponse = sendCommand(deviceId, serviceId);
                commandSended = true;
                if (serviceResponse.isHttpOK()) {
                    allFailed = false;
                    ArrayList<ContentInfo> searchResultOfService = serviceResponse.getExtraAsContentListInfo().contentList;
                    // Merge results across services by file id. The first entry seen is kept, and
                    // later matches only add their service and device ids to it, so each file
                    // appears once. Each new item is compared with everything merged so far.
                    for (ContentInfo checkingContent: searchResultOfService) {
                        boolean isSameFileId = false;
                        for (ContentInfo searchedContent: totalSearchResult.contentList) {
                            if (((PogoplugContentInfo)searchedContent).isSameContentFileIdWith(
                                    (PogoplugContentInfo)checkingContent)) 
                            {
                                isSameFileId = true;
                                ((PogoplugContentInfo)searchedContent).addServiceDeviceId(
                                        (PogoplugContentInfo)checkingContent);
                                break;
                            }
                        }
                        if (!isSameFileId) {
                            totalSearchResult.contentList.add(checkingContent);
                        }
                    }
                }
            }
        }
        int responseCode = HttpURLConnection.HTTP_OK;
        if (commandSended && allFailed) {
            Log.e(TAG, "execute: media type search command all failed.");
            responseCode = -1;
        } 
        return new CommandResponse(responseCode, null, null, null, totalSearchResult);
    }
    
    /**
     * Send search command with current device id and
     * service id.
     * 
     * @param deviceId target device id
     * @param serviceId target service id
     * @return response {@link CommandResponse}
     */
    private CommandResponse sendCommand(String deviceId, String serviceId)
    {
        Log.d(TAG, "sendCommand() call.");
        CommandResponse response;
        try {
            HttpURLConnection http = makeHttpConnection("https://cloudstor.pogoplug.com/svc/api/json/");

            // The whole criterion is encoded as one string, including the prefix and the quote
            // marks.
            String query = encodeForXML(mQuery);
            http.setDoOutput(true);
            http.setRequestMethod(HTTP_POST);
            String postData =
                    "<soapenv:Envelope>" +
                    "<soapenv:Body>" +
                    "<searchFiles>" +
                    "<deviceid>" + deviceId + "</deviceid>" +
                    "<serviceid>" + serviceId + "</serviceid>" +
                    "<offset></offset>" +
                    "<sortcrit>"+ mSort +"</sortcrit>" + 
                    "<maxcount>"+Integer.MAX_VALUE+"</maxcount>" + 
                    "<searchcrit>" + query + "</searchcrit>"+
                    "<"+mProtocol.getTokenKey()+">"+ mProtocol.getToken() + "</"+mProtocol.getTokenKey()+">" ;
            // Only a name search is limited to a parent folder; media-type searches cover the
            // whole service.
            if (mType == PogoplugProtocol.SearchType.QUERY) {
                postData += "<parentid>"+mCurrentDirectory.getFileId()+"</parentid>";
            }
            postData +=
                    "</searchFiles>" +
                    "</soapenv:Body>" +
                    "</soapenv:Envelope>";
            Log.d(TAG, "searchcrit = " + query);
            http.setRequestProperty("Host", http.getURL().getHost());
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length uses the platform default charset, the same one the OutputStreamWriter
            // below encodes with, so the header matches the bytes written.
            http.setRequestProperty("Content-Length",
                    String.valueOf(postData.getBytes().length));
            http.setRequestProperty("User-Agent", mUserAgent);

            final OutputStream os = http.getOutputStream();
            final OutputStreamWriter writer = new OutputStreamWriter(os);
            try {
                writer.write(postData);
            } catch (IOException e) {
                http.disconnect();
                throw e;
            } finally {
                writer.close();
                os.close();
            }

            response = new CommandResponse(http.getResponseCode());
            Log.d(TAG, "response code = " + http.getResponseCode());
            if (response.isHttpOK()) {
                String message = getResponseMessage(http.getInputStream());
                response.mExtra = PogoplugContentInfo.parseContentList(message, 
                        serviceId, deviceId);
            } else {
                String message = getResponseMessage(http.getErrorStream());
                // An error body mentioning "session" is reported as code 0. Any other failure
                // keeps its HTTP status.
                if (message.toLowerCase().indexOf("session") >= 0) {
                    response = new CommandResponse(0);
                    Log.e(TAG, "session error!!!");
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            // Result codes: -2 for socket errors, -3 for FileNotFoundException whether or not the
            // command was cancelled, and -1 for any other exception.
            response = new CommandResponse(-2);
        } catch (FileNotFoundException e) {
            if (isCommandCanceled()) {
            	Log.d(TAG, "Command cancelled.");
            	response = new CommandResponse(-3);
            } else {
            	e.printStackTrace();
            	response = new CommandResponse(-3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new CommandResponse(-1);
        }
        return response;
    }
    
    /**
     * set current activity protocol instance. 
     * 
     * it will be used for sending search command. 
     * user can set parameters more than one time 
     * if execute function has not yet been called then 
     * it will use last parameter.
     * 
     * @param protocol protocol used for sending the search command
     * @param currentDirectory directory to search in for query search
     * @param query search query keyword
     * @param type search type
     */
    public void setParameter(PogoplugProtocol protocol, ContentInfo currentDirectory, 
            String query, PogoplugProtocol.SearchType type)
    {
        Log.d(TAG, "setParameter()");
        mProtocol = protocol;
        setSearchType(type);
        if (type == PogoplugProtocol.SearchType.QUERY) {
            // setSearchType must run first: it resets mQuery to the prefix name contains ", and
            // only then is the keyword, with backslashes and quotes escaped, and the closing quote
            // appended. For keyword abc this gives name contains "abc". Calling setParameter again
            // starts over from the prefix, so the last call wins.
            mQuery += query.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        mCurrentDirectory = (PogoplugContentInfo)currentDirectory;
    }
    
    /**
     * convert cloud stor search type to 
     * POGOPLUG API search query format
     * 
     * @param type device Type to be searched
     */
    private void setSearchType(PogoplugProtocol.SearchType type)
    {
        String searchcrit = null;
        String sortcrit = null;
        Log.d(TAG, "Search type = " + type);
        mType = type;
        switch (type) {
        case QUERY:
            searchcrit = SEARCH_TYPE_QUERY;
            // Name searches and PHOTO_ALL send "none"; the TIME types sort by name descending.
            sortcrit = SORT_TYPE_NONE;
            break;
        case MUSIC_ALL:
            searchcrit = SEARCH_TYPE_MUSIC_ALL;
            sortcrit = SORT_TYPE_NAME_PLUS;
            break;
        case MUSIC_ARTIST:
            searchcrit = SEARCH_TYPE_MUSIC_ARTIST;
            sortcrit = SORT_TYPE_NAME_PLUS;
            break;
        case MUSIC_ALBUM:
            searchcrit = SEARCH_TYPE_MUSIC_ALBUM;
            sortcrit = SORT_TYPE_NAME_PLUS;
            break;
        case MUSIC_GENRE:
            searchcrit = SEARCH_TYPE_MUSIC_GENRE;
            sortcrit = SORT_TYPE_NAME_PLUS;
            break;
        case MOVIE_ALL:
            searchcrit = SEARCH_TYPE_MOVIE_ALL;
            sortcrit = SORT_TYPE_NAME_PLUS;
            break;
        case MOVIE_TIME:
            searchcrit = SEARCH_TYPE_MOVIE_TIME;
            sortcrit = SORT_TYPE_NAME_MINUS;
            break;
        case PHOTO_ALL:
            searchcrit = SEARCH_TYPE_PHOTO_ALL;
            sortcrit = SORT_TYPE_NONE;
            break;
        case PHOTO_TIME:
            searchcrit = SEARCH_TYPE_PHOTO_TIME;
            sortcrit = SORT_TYPE_NAME_MINUS;
            break;
        default:
            break;
        }
        // For a type with no case, both stay null and are sent as the text "null" in the request.
        mQuery = searchcrit;
        mSort = sortcrit;
    }
    
}
