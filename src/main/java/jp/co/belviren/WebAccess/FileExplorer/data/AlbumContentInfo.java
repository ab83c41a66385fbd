/*
 * Holds one album's attributes as public fields and turns a JSON reply into a list of them.
 * parseAlbumList walks the "albums" array. For each element it reads "perms" first, because
 * parseAlbumRoot needs it to build the album's root entry, and then fills the remaining fields. An
 * element with a missing or mistyped key is logged and skipped. A malformed document or a missing
 * "albums" array throws JSONException to the caller.
 */
package jp.co.belviren.WebAccess.FileExplorer.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Album information.
 *
 */
public class AlbumContentInfo{
	public int	mAlbumtype;
	public String	mOwnerid;
	public String	mName;
	public PogoplugContentInfo	mRoot;
	public String	mShareid;
	public String	mDeviceid;
	public String	mServiceid;
	public int	mSecure;
	public int	mSharees;
	
	public String mAlbumid;
	public int mPerms;

	public AlbumContentInfo(String mAlbumid, int mAlbumtype, String mOwnerid, 
			String mName, int mPerms, PogoplugContentInfo mRoot, String mShareid,
			String mDeviceid, String mServiceid, int mSecure, int mSharees){
		
		this.mAlbumid = mAlbumid;
		this.mAlbumtype = mAlbumtype;
		this.mOwnerid = mOwnerid;
		this.mName = mName;
		this.mPerms = mPerms;
		this.mRoot = mRoot;
		this.mShareid = mShareid;
		this.mDeviceid = mDeviceid;
		this.mServiceid = mServiceid;
		this.mSecure = mSecure;
		this.mSharees = mSharees;
	}
	
	public static ArrayList<AlbumContentInfo> parseAlbumList(final String data) throws JSONException{
		
		ArrayList<AlbumContentInfo> mAlbumArray = new ArrayList<AlbumContentInfo>();
		final JSONObject json = new JSONObject(data);
		final JSONArray array = json.getJSONArray("albums");
		AlbumContentInfo mAlbumData;
		for(int cnt=0; cnt<array.length(); cnt++){
			final JSONObject obj = array.getJSONObject(cnt);
			try{
				// create a perms variable for PogoplugContentInfo.
				int perms = obj.getInt("perms");
				// "root" is read as text and parsed again by parseAlbumRoot, which throws
				// JSONException on a missing key; the catch below then drops only this album.
				PogoplugContentInfo mRoot = parseAlbumRoot(obj.getString("root"), perms);
				
				mAlbumData = new AlbumContentInfo(
						obj.getString("albumid"),
						obj.getInt("albumtype"), 
						obj.getString("ownerid"), 
						obj.getString("name"),
						perms, 
						mRoot, 
						obj.getString("shareid"), 
						obj.getString("deviceid"), 
						obj.getString("serviceid"), 
						obj.getInt("secure"), 
						obj.getInt("nsharees"));
				Log.d("AlbumInfo", "parseAlbumList: Name" + mAlbumData.mName);
				mAlbumArray.add(mAlbumData);
			}catch(final JSONException e){
				Log.d("AlbumInfo", "parseAlbumList: parse failed: " + obj.toString());
			}
		}

		// Can be empty when the array is empty or when every element failed to parse.
		return mAlbumArray;
	}
	
	
	/**
	 * Builds the album's root as a PogoplugContentInfo. parentid is null, so isRootDirectory is
	 * true and getParentPath returns null. spaceid, thumbnail, preview and stream are empty and
	 * ctime is 0. A perms value of 1 makes the root writable, and any other value makes it
	 * read-only.
	 */
	public static PogoplugContentInfo parseAlbumRoot(String json, int perms) throws JSONException{
				final JSONObject obj = new JSONObject(json);
				final PogoplugContentInfo mRoot = new PogoplugContentInfo(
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
		return mRoot;
	}
}
