/*
 * Runs a file search against a remote storage service by posting a SOAP-style searchFiles envelope
 * and turning the reply into a list of content items. setParameter must be called before execute,
 * because it stores the protocol, the search criteria, the sort key and the starting directory
 * that every request uses. execute takes one of two paths. A name query sends one request for the
 * current directory's device and service. A media-type search sends one request per service of
 * every device and merges the replies. sendCommand is the shared step: it builds the body, posts
 * it and maps failures to non-HTTP response codes.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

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
import jp.co.belviren.WebAccess.Storage.data.Service;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.Device;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugSearchCommand extends PogoplugCommand
{
  private final String TAG = "PogoplugSearchCommand";
  
  private PogoplugProtocol.SearchType mType;
  private String mQuery;
  private String mSort;
  private PogoplugProtocol mProtocol;
  
  /**
   * Opens a quoted string and leaves it open; setParameter appends the escaped text and the
   * closing quote.
   */
  private final String SEARCH_TYPE_QUERY =  "name contains \"";
  private final String SEARCH_TYPE_MUSIC_ALL = "mediatype=\"audio\"";
  private final String SEARCH_TYPE_MUSIC_ARTIST = "type=\"11\"";
  private final String SEARCH_TYPE_MUSIC_ALBUM = "type=\"10\"";
  private final String SEARCH_TYPE_MUSIC_GENRE = "type=\"12\"";
  private final String SEARCH_TYPE_MOVIE_ALL = "mediatype=\"video\"";
  private final String SEARCH_TYPE_MOVIE_TIME = "type=\"30\"";
  private final String SEARCH_TYPE_PHOTO_ALL = "mediatype=\"image\"";
  private final String SEARCH_TYPE_PHOTO_TIME = "type=\"20\"";
  
  private final String SORT_TYPE_NONE = "none";
  private final String SORT_TYPE_NAME_PLUS = "+name";
  private final String SORT_TYPE_NAME_MINUS = "-name";
  // Only enabled for "query" search.
  private PogoplugContentInfo mCurrentDirectory;
  
  @Override
  public CommandResponse execute(Protocol.CookieInfo cookie)
  {
    CommandResponse res = null;
    if (mType == PogoplugProtocol.SearchType.QUERY)
    {
      res = searchFileName();
    }
    else
    {
      res = searchMediaType();
    }
    return res;
  }
  
  /**
   * Requires mCurrentDirectory to be set, since the device, service and parent ID all come from
   * it. A non-OK response is passed back unchanged. Items in an OK reply are assumed to be
   * PogoplugContentInfo, because of the cast below.
   */
  private CommandResponse searchFileName()
  {
    String serviceId = mCurrentDirectory.getServiceId();
    String deviceId = mCurrentDirectory.getDeviceId();
    String fileId = mCurrentDirectory.getFileId();
    CommandResponse res = sendCommand(deviceId, serviceId);
    if (res.isHttpOK())
    {
      ArrayList<ContentInfo> contentList = new ArrayList<ContentInfo>();
      for (ContentInfo content : res.getExtraAsContentListInfo().contentList)
      {
        // Category entries are dropped, so only real files and folders stay in a name search
        // result.
        switch (content.getContentType())
        {
        case MUSIC_CATEGORY:
        case TIME_CATEGORY:
          break;
        default:
          // The directory being searched is left out of its own results by comparing file IDs.
          if (!((PogoplugContentInfo)content).getFileId().equals(fileId))
            contentList.add(content);
          break;
        }
      }
      // The list is rebuilt with its size taken from the filtered list, so counts from the raw
      // reply do not carry over.
      res.mExtra = new ContentListInfo(contentList, 0, 0, contentList.size());
      return res;
    }
    return res;
  }
  
  /**
   * Reads its device and service list from the protocol rather than the current directory. If two
   * services return the same file ID, there is one entry: for example, if services A and B both
   * return file X, the entry from A stays and B's service and device IDs are added to it. Matching
   * is a linear scan over results already kept.
   */
  private CommandResponse searchMediaType()
  {
    boolean allFailed = true;
    boolean commandSended = false;
    ContentListInfo totalSearchResult = new ContentListInfo();
    ArrayList<Device> deviceList = mProtocol.getCloudStor().getDevices();
    for (Device device : deviceList)
    {
      String deviceId = device.getDeviceId();
      ArrayList<Service> serviceList = device.getAllSerivces();
      for (Service serivce : serviceList)
      {
        String serviceId = serivce.getServiceId();
        CommandResponse serviceResponse = sendCommand(deviceId ,serviceId);
        commandSended = true;
        if (serviceResponse.isHttpOK())
        {
          allFailed = false;
          ArrayList<ContentInfo> searchResultOfService = serviceResponse.getExtraAsContentListInfo().contentList;
          for (ContentInfo checkingContent : searchResultOfService)
          {
            boolean isSameFileId = false;
            for (ContentInfo searchedContent : totalSearchResult.contentList)
            {
              if (((PogoplugContentInfo)searchedContent).isSameContentFileIdWith(((PogoplugContentInfo)checkingContent)))
              {
                isSameFileId = true;
                ((PogoplugContentInfo)searchedContent).addServiceDeviceId(((PogoplugContentInfo)checkingContent));
                break;
              }
            }
            if (!isSameFileId)
            {
              totalSearchResult.contentList.add(checkingContent);
            }
          }
        }
      }
    }
    // The result is 200 when at least one request succeeded, even if others failed, and also when
    // there were no services at all (empty list). It is -1 only when requests were sent and every
    // one failed.
    int responseCode = 200;
    if (commandSended && allFailed)
    {
      Log.e(TAG, "execute: media type search command all failed.");
      responseCode = -1;
    }
    return new CommandResponse(responseCode,null,null,null,totalSearchResult);
  }
  
  private CommandResponse sendCommand(String deviceId, String serviceId)
  {
    Log.d(TAG, "sendCommand() call.");
    CommandResponse response = null;
    try
    {
      String urlBase = "https://cloudstor.pogoplug.com/svc/api/json/";
      HttpURLConnection http = makeHttpConnection(urlBase);
      // mQuery already has backslashes and quotes escaped by setParameter; this step adds XML
      // escaping so the criteria can sit inside the searchcrit element.
      String query = encodeForXML(mQuery);
      
      http.setDoOutput(true);
      http.setRequestMethod(HTTP_POST);
      // The offset is left empty and maxcount is Integer.MAX_VALUE, so a single request asks for
      // the whole result set.
      String postData = "<soapenv:Envelope><soapenv:Body><searchFiles>"
        + "<deviceid>" + deviceId + "</deviceid>"
        + "<serviceid>" + serviceId + "</serviceid>"
        + "<offset></offset>"
        + "<sortcrit>" + mSort + "</sortcrit>"
        + "<maxcount>" + Integer.MAX_VALUE + "</maxcount>"
        + "<searchcrit>" + query + "</searchcrit>"
        + "<" + mProtocol.getTokenKey() + ">" + mProtocol.getToken() + "</" + mProtocol.getTokenKey() + ">";
      
      // Only a name query is scoped to a parent folder; media-type searches cover the whole
      // service.
      if (mType == PogoplugProtocol.SearchType.QUERY)
      {
        postData += "<parentid>" + mCurrentDirectory.getFileId() + "</parentid>";
      }
      postData += "</searchFiles></soapenv:Body></soapenv:Envelope>";
      // The session token is masked so it does not end up in the log.
      String token = mProtocol.getToken();
      Log.d(TAG, "postData = " + (token == null || token.isEmpty() ? postData : postData.replace(token, "****")));
      
      http.setRequestProperty("Host", http.getURL().getHost());
      http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // getBytes and the OutputStreamWriter below both use the platform default charset, so the
      // declared length matches the bytes written.
      http.setRequestProperty("Content-Length", String.valueOf(postData.getBytes().length));
      http.setRequestProperty("User-Agent", mUserAgent);
      
      OutputStream os = http.getOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter(os);
      try
      {
        writer.write(postData);
      }
      catch (IOException e)
      {
        http.disconnect();
        throw e;
      }
      finally
      {
        // Closing the writer first flushes its buffered characters into the stream before the
        // stream is closed.
        writer.close();
        os.close();
      }

      // getResponseCode sends the request if needed and blocks until the status line arrives.
      response = new CommandResponse(http.getResponseCode());
      Log.d(TAG, "response code = " + http.getResponseCode());
      if(response.isHttpOK())
      {
        String message = getResponseMessage(http.getInputStream());
        response.mExtra = PogoplugContentInfo.parseContentList(message, serviceId, deviceId);

      }
      else
      {
        String message = getResponseMessage(http.getErrorStream());
        // A non-OK reply whose error body mentions "session" (any case) is reported as code 0,
        // which keeps it apart from other HTTP failures.
        int idx = message.toLowerCase().indexOf("session");
        if(idx >= 0)
        {
          response = new CommandResponse(0);
          Log.e(TAG , "session error!!!");
        }
      }
    }
    catch (SocketException e)
    {
      e.printStackTrace();
      response = new CommandResponse(-2);
    }
    catch (FileNotFoundException e)
    {
      if (isCommandCanceled())
      {
        Log.d(TAG, "Command cancelled.");
        response = new CommandResponse(-3);
      }
      else
      {
        e.printStackTrace();
        response = new CommandResponse(-3);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      response = new CommandResponse(-1);
    }
    
    return response;
  }
  
  /**
   * setSearchType runs first because it resets mQuery and mSort. currentDirectory is cast to
   * PogoplugContentInfo whatever the type, but only the QUERY path reads it.
   */
  public void setParameter(PogoplugProtocol protocol, ContentInfo currentDirectory, String query, PogoplugProtocol.SearchType type)
  {
    Log.d(TAG, "setParameter()");
    mProtocol = protocol;

    setSearchType(type);
    if (type == PogoplugProtocol.SearchType.QUERY)
    {
      // Runs after setSearchType, which resets mQuery to the prefix that opens a quote. This
      // appends the text, with backslashes and quotes escaped, and the closing quote, so query abc
      // gives name contains "abc". Calling setParameter again starts over rather than adding a second term.
      mQuery += query.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
    mCurrentDirectory = (PogoplugContentInfo)currentDirectory;
  }
  
  /**
   * Sets mType, mQuery and mSort together, so all three stay consistent for sendCommand. An enum
   * value with no case leaves both strings null, and a null type makes the switch throw a
   * NullPointerException.
   */
  private void setSearchType(PogoplugProtocol.SearchType type)
  {
    Log.d(TAG, "Search type = " + type);
    String searchcrit = null;
    String sortcrit   = null;
    mType = type;
    switch (type)
    {
    case MOVIE_ALL:
      searchcrit = SEARCH_TYPE_MOVIE_ALL;
      sortcrit   = SORT_TYPE_NAME_PLUS;
      break;
    case MOVIE_TIME:
      searchcrit = SEARCH_TYPE_MOVIE_TIME;
      sortcrit   = SORT_TYPE_NAME_MINUS;
      break;
    case MUSIC_ALL:
      searchcrit = SEARCH_TYPE_MUSIC_ALL;
      sortcrit   = SORT_TYPE_NAME_PLUS;
      break;
    case MUSIC_ALBUM:
      searchcrit = SEARCH_TYPE_MUSIC_ALBUM;
      sortcrit   = SORT_TYPE_NAME_PLUS;
      break;
    case MUSIC_ARTIST:
      searchcrit = SEARCH_TYPE_MUSIC_ARTIST;
      sortcrit   = SORT_TYPE_NAME_PLUS;
      break;
    case MUSIC_GENRE:
      searchcrit = SEARCH_TYPE_MUSIC_GENRE;
      sortcrit   = SORT_TYPE_NAME_PLUS;
      break;
    // PHOTO_ALL and QUERY send "none" as the sort key. The other types send a signed "name" key,
    // with a "-" prefix for MOVIE_TIME and PHOTO_TIME.
    case PHOTO_ALL:
      searchcrit = SEARCH_TYPE_PHOTO_ALL;
      sortcrit   = SORT_TYPE_NONE; 
      break;
    case PHOTO_TIME:
      searchcrit = SEARCH_TYPE_PHOTO_TIME;
      sortcrit   = SORT_TYPE_NAME_MINUS;
      break;
    case QUERY:
      searchcrit = SEARCH_TYPE_QUERY;
      sortcrit   = SORT_TYPE_NONE; 
      break;
    }
    mQuery   = searchcrit;
    mSort    = sortcrit;
  }
  
}
