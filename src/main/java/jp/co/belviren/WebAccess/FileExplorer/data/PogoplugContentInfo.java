/*
 * Wraps a PogoplugExclusiveInfo record and maps it onto the shared fields of AbstractContentInfo.
 * Each constructor that receives such a record calls analyExclusiveInfo, which derives the name,
 * directory flag, content category, writability, size and times from it. The static parse methods
 * turn JSON replies into a ContentListInfo or a single ContentInfo. Paths are JSON strings built
 * from the file id and the first device/service id pair. Copies share one record, so a pair added
 * through addServiceDeviceId is visible to every copy.
 */
package jp.co.belviren.WebAccess.FileExplorer.data;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;
import jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug.PogoplugProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugContentInfo extends AbstractContentInfo {

	private final static String TAG = "PogoplugContentInfo";

	public final static int POGOPLUG_FILE_TYPE_NORMAL = 0;
	public final static int POGOPLUG_FILE_TYPE_DIRECTORY = 1;
	public final static int POGOPLUG_FILE_TYPE_STREAM = 2;
	public final static int POGOPLUG_FILE_TYPE_LINK = 3;
	public final static int POGOPLUG_FILE_TYPE_ALBUM = 10;
	public final static int POGOPLUG_FILE_TYPE_ARTIST = 11;
	public final static int POGOPLUG_FILE_TYPE_GENRE= 12;
	public final static int POGOPLUG_FILE_TYPE_IMAGE_TIME = 20;
	public final static int POGOPLUG_FILE_TYPE_MOVIE_TIME = 30;

	private PogoplugExclusiveInfo mPogoInfo;

	/**
	 * The record is kept without copying, and its deviceServiceId must hold at least one pair
	 * before getServiceId, getDeviceId or getPath is used; otherwise get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public PogoplugContentInfo(final PogoplugExclusiveInfo info){
		Log.d(TAG, "create file (Pogoplug). file name = " + info.name);
		mPogoInfo = info;
		analyExclusiveInfo(mPogoInfo);
	}

	public PogoplugContentInfo(final String name,
			final String fileid,
			final String spaceid,
			final String parentid,
			final String mimetype,
			final String thumbnail,
			final String preview,
			final String stream,
			final long size,
			final long ctime,
			final long mtime,
			final int perms,
			final int type,
			final String serviceid,
			final String deviceid){
		Log.d(TAG, "create file (Pogoplug). file name = " + name);

		//	PogoPlug特有の情報を保存
		mPogoInfo = new PogoplugExclusiveInfo();
		mPogoInfo.name		= name;
		mPogoInfo.fileid	= fileid;
		mPogoInfo.spaceid	= spaceid;
		mPogoInfo.parentid	= parentid;
		mPogoInfo.mimetype	= mimetype;
		mPogoInfo.thumbnail	= thumbnail;
		mPogoInfo.preview	= preview;
		mPogoInfo.stream	= stream;
		mPogoInfo.size		= size;
		mSize = size;
		mPogoInfo.ctime		= ctime;
		mPogoInfo.mtime		= mtime;
		mPogoInfo.type		= type;
		mPogoInfo.perms		= perms;
		// Exactly one device/service pair is stored here, and that pair becomes index 0, which
		// every id getter reads.
		mPogoInfo.deviceServiceId.add(new Pair<String, String>(deviceid, serviceid) );

		analyExclusiveInfo(mPogoInfo);
	}

	public PogoplugContentInfo(final Context context, final int index, final PogoplugExclusiveInfo info){
		Log.d(TAG, "create file (Pogoplug). file name = " + info.name);

		mContext = context;
		init(index);

		mPogoInfo = info;

		analyExclusiveInfo(mPogoInfo);

		Log.d(TAG, "type : " + mContentType);
		// The extension is the text after the last dot. For "Photo.JPG", index2 is 5 and the
		// substring from 6, lowercased, is "jpg". A name without a dot gives -1, and directories
		// are skipped.
		final int index2 = getName().lastIndexOf(".");

        // ディレクトリではない場合
		if((index2 >= 0) && (isDirectory() == false)){
			final String exe = getName().toLowerCase().substring(index2 + "." .length());
			checkExtension(exe);
		}
	}
	/**
	 * info must be a PogoplugContentInfo or the cast throws ClassCastException. The record is
	 * shared with info, and the values read back from info replace the ones analyExclusiveInfo has
	 * just derived.
	 */
	public PogoplugContentInfo(final Context context, final int index, final ContentInfo info){
		mContext = context;
		init(index);

		mPogoInfo = ((PogoplugContentInfo)info).mPogoInfo;
		analyExclusiveInfo(mPogoInfo);

		mName		= info.getName();
		mDirectory	= info.isDirectory();
		mWritable	= info.getWritable();
		mSize		= info.getSize();
		mAtime		= info.getAtime();
		mMtime		= info.getMtime();
		mCtime		= info.getCtime();
		mHasAlbum	= info.getHasAlbum();

		final int index2 = getName().lastIndexOf(".");

		// ディレクトリではない場合
		if((index2 >= 0) && (isDirectory() == false)){
			final String exe = getName().toLowerCase().substring(index2 + "." .length());
			checkExtension(exe);
		}
	}
	/**
	 * No record is created, so any getter that reads mPogoInfo throws NullPointerException; this
	 * form only classifies an extension.
	 */
	public PogoplugContentInfo(final Context context, final String exe){
		mContext = context;
		init(-1);

		checkExtension(exe.toLowerCase());
	}

	public PogoplugContentInfo(final int index){
		init(index);
	}

	/**
	 * Shares the record with copy rather than duplicating it. copy.mMimeType must be non-null for
	 * new String to succeed.
	 */
	public PogoplugContentInfo(final PogoplugContentInfo copy){
		mName		= copy.getName();
		mDirectory	= copy.isDirectory();
		mWritable	= copy.getWritable();
		mSize		= copy.getSize();
		mAtime		= copy.getAtime();
		mMtime		= copy.getMtime();
		mCtime		= copy.getCtime();
		mPogoInfo	= copy.mPogoInfo;
		mIndex		= copy.mIndex;
		mTypeIndex	= copy.getMediaIndexNumber();

		mMimeType = new String(copy.mMimeType);
		mContentType = copy.mContentType;

		mThumbnail = copy.mThumbnail;
		mThumbGet = copy.mThumbGet;
		mTileGet = copy.mTileGet;

		mThumbReqest = copy.mThumbReqest;
		mTileReqest = copy.mTileReqest;

		mHasAlbum = copy.getHasAlbum();
	}

	/**
	 * Maps the server type onto the shared fields. For example, 1 becomes a directory, 10, 11 and
	 * 12 become directories of MUSIC_CATEGORY, and 20 and 30 become directories of TIME_CATEGORY.
	 * Any other type, 2 included, is a plain file whose content type is left untouched. perms 1
	 * means writable and every other value read-only; the access time is always 0.
	 */
	private void analyExclusiveInfo(PogoplugExclusiveInfo info){
		mName = info.name;
		switch(info.type) {
		case POGOPLUG_FILE_TYPE_DIRECTORY:
			mDirectory = true;
			break;
		case POGOPLUG_FILE_TYPE_GENRE:
		case POGOPLUG_FILE_TYPE_ALBUM:
		case POGOPLUG_FILE_TYPE_ARTIST:
			mDirectory = true;
			mContentType = ContentType.MUSIC_CATEGORY;
			break;
		case POGOPLUG_FILE_TYPE_IMAGE_TIME:
		case POGOPLUG_FILE_TYPE_MOVIE_TIME:
			mDirectory = true;
			mContentType = ContentType.TIME_CATEGORY;
			break;
		default:
			mDirectory = false;
		}
		if (info.perms == 0) {
			mWritable = false;
		} else if (info.perms == 1) {
			mWritable = true;
		} else {
			mWritable = false;
		}
		mSize = info.size;
		mAtime = 0;
		mMtime = info.mtime;
		mCtime = info.ctime;
	}

	public PogoplugExclusiveInfo getExclusiveInfo(){
		return mPogoInfo;
	}

	@Override
	public String getPath(){
		// Produces text such as {"fileid":…,"serviceid":…,"deviceid":…,"name":…} and returns "" if
		// a put fails.
		final JSONObject json = new JSONObject();
		try{
			json.put("fileid", mPogoInfo.fileid);
			json.put("serviceid", getServiceId());
			json.put("deviceid", getDeviceId());
			json.put("name", mPogoInfo.name);
		}catch(final JSONException e){
			e.printStackTrace();
			return "";
		}
		return json.toString();
	}

	@Override
	public String getParentPath(){
		String path = null;
		// Returns null for a root entry, meaning a null parentid or a file id of "0". Otherwise it
		// returns the parent's ids without a name.
		if(mPogoInfo.parentid != null && !mPogoInfo.fileid.equals( "0" )){	// rootディレクトリの場合はnullを返す
			final JSONObject json = new JSONObject();
			try{
				json.put("fileid", mPogoInfo.parentid);
				json.put("serviceid", getServiceId());
				json.put("deviceid", getDeviceId());
			}catch(final JSONException e){
				e.printStackTrace();
				return path;
				}
			path = json.toString();
		}
		return path;
	}

	@Override
	public ContentInfo getParentContentInfo(Protocol protocol){
		// protocol must be a PogoplugProtocol and the response's mExtra a ContentInfo, or the
		// casts throw ClassCastException.
		CommandResponse response = ((PogoplugProtocol)protocol).getFile(getDeviceId(), getServiceId(), mPogoInfo.parentid);
		return (ContentInfo)response.mExtra;
	}

	@Override
	public String getPathForMessage(){
		return mName;
	}

	public String getFileId(){
		return mPogoInfo.fileid;
	}
	public String getParentid(){
		return mPogoInfo.parentid;
	}

	public String getPreviewId(){
		return mPogoInfo.preview;
	}

	public String getThumbnailId(){
		return mPogoInfo.thumbnail;
	}

	public String getServiceId(){
		return mPogoInfo.deviceServiceId.get(0).second;
	}

	public String getDeviceId(){
		return mPogoInfo.deviceServiceId.get(0).first;
	}

	public int getType(){
		return mPogoInfo.type;
	}

	/**
	 * このContentInfoがrootディレクトリかどうかを判定する
	 * @return boolean rootディレクトリならtrue、それ以外はfalseを返す
	 */
	public boolean isRootDirectory(){
		return (mPogoInfo.parentid == null) ? true:false;
	}

	public boolean isSameContentWith( PogoplugContentInfo info )
	{
		if ( info == null )
		{
			return false;
		}
		// Compares only the first device/service pair of each side, and all three ids must match.
		if ( mPogoInfo.fileid.equals( info.getFileId() ) && getServiceId().equals( info.getServiceId() ) && getDeviceId().equals( info.getDeviceId() ) )
		{
			return true;
		}

		return false;
	}

	public boolean isSameContentFileIdWith( PogoplugContentInfo info )
	{
		if ( info == null )
		{
			return false;
		}
		return mPogoInfo.fileid.equals( info.getFileId() );
	}

	public boolean addServiceDeviceId( PogoplugContentInfo info )
	{
		// Appends the other entry's first pair only when the file ids match. Duplicates are not
		// checked, and because the record is shared, every copy of this entry sees the added pair.
		if ( info != null  )
		{
			if ( getFileId().equals( info.getFileId() ))
			{
				mPogoInfo.deviceServiceId.add( new Pair<String, String>( info.getDeviceId(), info.getServiceId() ));
				return true;
			}
		}

		return false;
	}
	/**
	 * Parses either album information or a file list.
	 * @param data
	 * @param serviceId Service Id used for the file list.
	 * @param deviceId Device Id used for the file list.
	 * @return ContentListInfo
	 * @throws JSONException
	 */
	public static ContentListInfo parseShareContentInfo(final String data, final String serviceId, final String deviceId) throws JSONException{
		Log.v(TAG, "parseAlbumContentInfo() is called.");
		final JSONObject json = new JSONObject(data);
		// The presence of an "album" key decides the format; the text is parsed again inside
		// whichever parser is chosen.
		if(json.has("album") == true){
			return parseAlbumContentInfo(data);
		}else{
			return parseContentList( data, serviceId, deviceId );
		}
	}

	/**
	 * parse album information to the file list.(to file list view.)
	 * @param data
	 * @return ContentListInfo
	 * @throws JSONException
	 */
	public static ContentListInfo parseAlbumContentInfo(final String data) throws JSONException{
		Log.v(TAG, "parseAlbumContentInfo() is called.");
		final ArrayList<ContentInfo> contentArray = new ArrayList<ContentInfo>();
		final JSONObject json = new JSONObject(data);

		// "album" must contain both "perms" and a "root" object, or JSONException propagates.
		final int perms = json.getJSONObject("album").getInt("perms");
		final JSONObject obj = json.getJSONObject("album").getJSONObject("root");
		final PogoplugContentInfo content = new PogoplugContentInfo(
				obj.getString("name"),
				obj.getString("fileid"),
				"",					// spaceid
				null,				// parentid
				obj.getString("mimetype"),
				"",					// thumbnail
				"",					// preview
				"",					// stream
				obj.getLong("size"),
				0,					// ctime
				obj.getLong("mtime"),
				perms,				// perms
				obj.getInt("type"),
				obj.getString("serviceid"),
				obj.getString("deviceid")
				);

		// 隠しファイルは表示しない
		if(content.getName().charAt(0) != '.'){
			contentArray.add(content);
		}

		// page offset = 0, page total = 0, count = element size.
		return new ContentListInfo(contentArray, 0, 0, contentArray.size());
	}

	public static ContentListInfo parseContentList(final String data, final String serviceId, final String deviceId) throws JSONException{
		Log.v(TAG, "parseContentList() is called.");
		final ArrayList<ContentInfo> contentArray = new ArrayList<ContentInfo>();
		final JSONObject json = new JSONObject(data);
		final int page = json.getInt("pageoffset");
		final int count = json.getInt("count");
		final int totalCount = json.getInt("totalcount");
		// maxPage is totalCount / Integer.MAX_VALUE, so it is 0 for any totalCount below that
		// value. The >= 1 test keeps the division away from zero if MAX_COUNT is lowered.
		final int MAX_COUNT = Integer.MAX_VALUE;	//	ファイルの表示は全て一度に表示
		int maxPage = 0;
		if ( MAX_COUNT >= 1 )
		{
			maxPage = totalCount / MAX_COUNT;
		}

		// count が0の場合は終了
		if(count == 0){
			Log.v(TAG, "parseContentList: No files.");
			return new ContentListInfo(contentArray, page, maxPage, totalCount);
		}

		final JSONArray array = json.getJSONArray("files");
		for(int cnt=0; cnt<array.length(); cnt++){
			final JSONObject obj = array.getJSONObject(cnt);
			final ContentInfo content = new PogoplugContentInfo(
					obj.getString("name"),
					obj.getString("fileid"),
					obj.getString("spaceid"),
					obj.getString("parentid"),
					obj.getString("mimetype"),
					obj.getString("thumbnail"),
					obj.getString("preview"),
					obj.getString("stream"),
					obj.getLong("size"),
					obj.getLong("ctime"),
					obj.getLong("mtime"),
					1,					// perms
					obj.getInt("type"),
					serviceId,
					deviceId
					);

			// ファイル名の長さが0の場合は、壊れたデータとして扱う
			if(content.getName().length() == 0){
				continue;
			}

			// 隠しファイルは表示しない
			if(content.getName().charAt(0) == '.'){
				continue;
			}

			// 名前が「(NULL)」、更新時間が0の場合は壊れたデータとして扱う
			if(content.getName().equals("(NULL)") && (content.getMtime() == 0)){
				continue;
			}

			contentArray.add(content);
		}

		// ディレクトリを先に、次に名前順
		Collections.sort(contentArray, new Comparator<ContentInfo>(){
			@Override
			public int compare(final ContentInfo object1, final ContentInfo object2) {
				// Boolean true sorts after false, so comparing object2 to object1 puts directories
				// first. For a file "a" and a directory "b", the result is 1 and "b" comes first.
				// Names are then ordered by String.compareTo, which is case-sensitive, so "Z"
				// precedes "a".
				int result = object2.isDirectory().compareTo(object1.isDirectory());
				if(result == 0){
					result = object1.getName().compareTo(object2.getName());
				}
				return result;
			}
		} );

		// totalCount is the server's figure, not the number of entries left after filtering.
		return new ContentListInfo(contentArray, page, maxPage, totalCount);
	}
	
	public static ContentInfo parseContent(final String data, final String serviceId, final String deviceId) throws JSONException{
	Log.v(TAG, "parseContentList() is called.");
	
	final JSONObject json = new JSONObject(data);
	ContentInfo content = null;

	// file が無い場合はnullを返す
	if( json.has( "file" ) == false ){
		Log.v(TAG, "parseContentList: No files.");

	}else{

		final JSONObject obj = json.getJSONObject("file");
		content = new PogoplugContentInfo(
				obj.getString("name"),
				obj.getString("fileid"),
				obj.getString("spaceid"),
				obj.getString("parentid"),
				obj.getString("mimetype"),
				obj.getString("thumbnail"),
				obj.getString("preview"),
				obj.getString("stream"),
				obj.getLong("size"),
				obj.getLong("ctime"),
				obj.getLong("mtime"),
				1,					// perms
				obj.getInt("type"),
				serviceId,
				deviceId
				);
	}

	return content;
	}
}
