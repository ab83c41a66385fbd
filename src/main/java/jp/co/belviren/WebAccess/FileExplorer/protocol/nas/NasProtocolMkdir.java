/*
 * Creates a NAS folder by POSTing a placeholder body to the /mkdir procedure, with the encoded
 * folder path appended to the URL. execute sends once through the inherited sendCommand.
 * executeWithRetry resends through super.execute while isRetrySendCommand accepts the code. On an
 * error result it swaps in mNas's redirect status and runs the whole retry chain again once if
 * that status is 200. setDirPath should be called first; otherwise the request goes to /mkdir with
 * no folder.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;

public class NasProtocolMkdir extends NasCommand {
    private static String TAG = "NasProtocolMkdir";

    private String mDirPath;
    
    /**
     * NasProtocolMkdirのインスタンスを返します
     */
    synchronized static public NasProtocolMkdir getInstance() {
        return new NasProtocolMkdir();
    }
    @Deprecated
    public NasProtocolMkdir() {
        mProc = "/mkdir";
        mMethod = NasCommand.HTTP_POST;
    }
    
    /**
     * フォルダパスを設定します
     * @param path フォルダパス
     */
    public void setDirPath(String path) {
    	mDirPath = FileUtil.encodePath(path);
    }

    @Override
	public CommandResponse execute(){
        String strRpc = rpc;

        // プロシージャ名を連結しURL文字列を生成する
        if (mProc != null)
            strRpc += mProc;
        if (mDirPath != null)
            strRpc += mDirPath;

        Log.v(TAG, strRpc);

        // The body carries no data; the folder is named only in the URL.
        String strDummyPost = "dummy=0";
        Log.e(TAG, strDummyPost);

        return getResponse(sendCommand(strRpc, strDummyPost));
    }
    
    /**
	 * リトライ付きで mkdir を実行します
	 */
	public CommandResponse executeWithRetry(int maxRetry) {
		CommandResponse cresponse = null;
		cresponse = sendCommandWithRetry(maxRetry, 0);

		// If the code is still an error after retries, the redirect status replaces it. A status
		// of 200 restarts the chain from retry count 0.
		if(cresponse.isError()){
			cresponse.mResponseCode = mNas.getRedirectStatus();
			if(cresponse.isHttpOK()){
				cresponse = sendCommandWithRetry(maxRetry, 0);
			}
		}
		return cresponse;
	}
	
	private CommandResponse sendCommandWithRetry(int maxRetry, int retryNum){

		if(checkRetry(maxRetry)){
			// When checkRetry stops the chain, only the previous attempt's code is returned, or 0
			// before any attempt.
			return new CommandResponse(retryNum);
		}
		
		// super.execute is the inherited two-argument overload, not this class's execute(), so
		// each attempt rebuilds the same URL and body through getRpc and getPostData.
		CommandResponse res = getResponse(super.execute(getRpc(), getPostData()));
		if (isRetrySendCommand(res.mResponseCode)) {
        	int nextRetry = maxRetry + 1;
        	ProtocolLogUtils.d(TAG, "リトライを実施：" + nextRetry);
        	res = sendCommandWithRetry(nextRetry, res.mResponseCode);
        }
		
		return res;
	}
	
	/**
	 * Builds the same URL as execute, so retried and single-shot requests match.
	 */
	private String getRpc(){
		String strRpc = rpc;
        if (mProc != null)
            strRpc += mProc;
        if (mDirPath != null)
            strRpc += mDirPath;
        ProtocolLogUtils.v(TAG, strRpc);
        return strRpc;
	}
	

	private String getPostData(){
		String strDummyPost = "dummy=0";
        ProtocolLogUtils.v(TAG, strDummyPost);
        return strDummyPost;
	}
	
}
