/*
 * Collects smartphone-side entries in a HashMap keyed by content path, building a SmaphoSideInfo
 * for each path the first time it is seen and offering lookup, key listing and a count. The map is
 * created in the constructor and handed out directly, so changes made through getContentsMap or
 * the key set show up here.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.task;

import java.util.HashMap;
import java.util.Set;

public class SmaphoSideTaskData {
	private HashMap<String, SmaphoSideInfo> mContentsMap;

	public SmaphoSideTaskData() {
		mContentsMap = new HashMap<String, SmaphoSideInfo>();
	}

	public HashMap<String, SmaphoSideInfo> getContentsMap() {
		return mContentsMap;
	}
	
	/**
	 * Keeps the first entry for a path: adding "/a" with size 10 and then "/a" with size 20 leaves
	 * size 10 stored.
	 */
	public void addIntoContentsMapIfNotStillAdded(String contentsPath, long contentsSize, boolean isDir) {
		if (mContentsMap != null && !isContainsKey(contentsPath)) {
			SmaphoSideInfo smartphoInf = new SmaphoSideInfo(contentsPath, contentsSize, isDir);
			mContentsMap.put(contentsPath, smartphoInf);
		}
	}
	
	public boolean isContainsKey(String key) {
		if (mContentsMap != null) {
			return mContentsMap.containsKey(key);
		} else {
			return false;
		}
	}

	/**
	 * Returns the map's live keySet view, so removing a path from it also removes that entry from
	 * the map.
	 */
	public Set<String> getContentsPaths() {
		if (mContentsMap != null) {
			return mContentsMap.keySet();
		} else {
			return null;
		}
	}
	
	public int getContentsRecordLength(){
		if(mContentsMap != null){
			return mContentsMap.size();
		}else{
			return 0;
		}
	}

	/**
	 * Returns null both for an unknown key and when there is no map.
	 */
	public SmaphoSideInfo getContents(String locationKey) {
		if (mContentsMap != null) {
			if (mContentsMap.containsKey(locationKey)) {
				return mContentsMap.get(locationKey);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
