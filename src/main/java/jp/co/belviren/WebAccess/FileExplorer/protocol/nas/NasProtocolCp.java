/*
 * POSTs the src and dst paths as form fields to rpc plus "/cp" and converts the reply with
 * getResponse. Both paths are encoded when they are set, and both default to empty strings, so
 * unset fields are still posted as "src=&dst=".
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class NasProtocolCp extends NasCommand {

	private static String TAG = "NasProtocolCp";
	
	private String mSrc; // コピー元パス
	private String mDst; // コピー先パス
	
	/**
	 * @deprecated use NasProtocolCp.getInstance()
	 */
	public NasProtocolCp() {
		mProc = "/cp";
		mMethod = HTTP_POST;
		mSrc = "";
		mDst = "";
	}
	
	public static synchronized NasProtocolCp getInstance() {
		return new NasProtocolCp();
	}
	
	public void setSrc(String src) {
		mSrc = FileUtil.encodePath(src);
	}

	public void setDst(String dst) {
		mDst = FileUtil.encodePath(dst);
	}
	
	@Override
	public CommandResponse execute() {
		
		String strRpc = this.rpc;
		if (mProc != null){
			strRpc += mProc;
		}
		Log.v(TAG, "[strRpc]" + strRpc);
		
		// The values are already encoded by the setters, so they are joined here without further
		// escaping.
		String strPost = "src=" + mSrc + "&dst=" + mDst;
		Log.d(TAG, "[strPost]" + strPost);
		
		return getResponse(sendCommand(strRpc, strPost));
	}

}
