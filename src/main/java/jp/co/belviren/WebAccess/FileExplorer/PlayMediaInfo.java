/*
 * Mutable record for one play list entry; MusicListViewAdapter picks its status line from mGet,
 * mSharedUrl and mPlay.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;

public class PlayMediaInfo {
	public Protocol mProtocol;
	public ContentInfo mContentInfo = null;
	public String mSharedUrl = null;
	public boolean mGet = false;
	public static int PLAYINFO_STATE_PLAY = 1;
	public static int PLAYINFO_STATE_PLAY_ERROR = 2;
	public static int PLAYINFO_STATE_NET_ERROR = 3;
	public static int PLAYINFO_STATE_NET_CONNECT = 4;
	public int mPlay = PLAYINFO_STATE_PLAY;
}
