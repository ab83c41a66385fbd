/*
 * Plain mutable record of per-file server fields, filled by PogoplugContentInfo. The constructor
 * only creates an empty deviceServiceId list, so a pair must be added before any id getter reads
 * index 0.
 */
package jp.co.belviren.WebAccess.FileExplorer.data;

import android.util.Pair;

import java.util.ArrayList;

public class PogoplugExclusiveInfo{
	public String name;
	public String fileid;
	public String spaceid;
	public String parentid;
	public String mimetype;
	public String thumbnail;
	public String preview;
	public String stream;
	public ArrayList<Pair<String, String>> deviceServiceId; // Pair.first = Device Id, Pair.second = Service Id.
	public long size;
	public long ctime;
	public long mtime;
	public int type;
	public int perms;

	public PogoplugExclusiveInfo(){
		deviceServiceId = new ArrayList<Pair<String, String> >();
	}

}
