package jp.co.belviren.WebAccess.SmaphoBackup.data.common.task;

import java.util.LinkedHashMap;
import java.util.Set;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.Storage;

/**
 * Storage-side contents keyed by path. LinkedHashMap keeps insertion order, so getContentsPaths
 * returns paths in the order they were added.
 */
public class StorageSideTaskData {
    private LinkedHashMap<String, StorageSideInfo> mContentsMap;

    public StorageSideTaskData() {
        mContentsMap = new LinkedHashMap<String, StorageSideInfo>();
    }

    public LinkedHashMap<String, StorageSideInfo> getContentsMap() {
        return mContentsMap;
    }

    /**
     * The StorageSideInfo is built before the duplicate check, so it is created even when the path
     * is already present.
     */
    public void addIntoContentsMapIfNotStillAdded(String targetPath, ContentInfo info, Storage.StorageType accessMode) {
        StorageSideInfo serverInf = new StorageSideInfo(targetPath, info, accessMode);
        addIntoContentsMapIfNotStillAdded(serverInf, accessMode);
    }

    public void addIntoContentsMapIfNotStillAdded(StorageSideInfo info, Storage.StorageType accessObject) {
        if (mContentsMap != null) {
            // The duplicate check uses the content path, which is also the NAS key, so each path
            // is stored once and the first entry added is kept.
            if (!isContainsContentmapKey(info.getContentsPath())) {
                String key = null;
                switch (accessObject) {
                    case NAS:
                        key = info.getContentsPath();
                        break;
                    default:
                        break;
                }
                mContentsMap.put(key, info);
                LogUtil.d("StorageSideTaskData", "addIntoContentsMapIfNotStillAdded[追加][" + info.getContentsPath() + "]");
            } else {
                LogUtil.d("StorageSideTaskData", "addIntoContentsMapIfNotStillAdded[既に存在しているので追加しない][" + info.getContentsPath() + "]");
            }
        }
    }

    public boolean isContainsContentmapKey(String contentsKey) {
        if (mContentsMap != null) {
            return mContentsMap.containsKey(contentsKey);
        } else {
            return false;
        }
    }

    public Set<String> getContentsPaths() {
        if (mContentsMap != null) {
            // This is the map's live key set, not a copy, so removing a key here also removes the
            // entry.
            return mContentsMap.keySet();
        } else {
            return null;
        }
    }

    public StorageSideInfo getContents(String filepath) {
        if (mContentsMap != null) {
            if (mContentsMap.containsKey(filepath)) {
                return mContentsMap.get(filepath);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    public int getContentsRecordLength() {
        if (mContentsMap != null) {
            return mContentsMap.size();
        } else {
            return 0;
        }
    }
}
