/*
 * Deletes a NAS file or folder by POSTing a placeholder body to /rm, with the encoded path
 * appended to the URL. execute sends once. executeWithRetry uses sendCommandWithRetry, which sends
 * through super.execute with the URL from getRpc. On an error result it swaps in mNas's redirect
 * status and reruns the chain once when that status is 200.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;

public class NasProtocolRm extends NasCommand {
    private static String TAG = "NasProtocolRm";
    
    /**
     * This field hides the inherited mPath, so the methods of this class read and write only this
     * one.
     */
    private String mPath;
    
    /**
     * NasProtocolRmのインスタンスを返します
     */
    synchronized static public NasProtocolRm getInstance() {
        return new NasProtocolRm();
    }
    @Deprecated
    public NasProtocolRm() {
        mProc = "/rm";
        mMethod = NasCommand.HTTP_POST;
    }
    
    /**
     * ファイルパスまたはフォルダパスをセットします
     * @param path ファイルパスまたはフォルダパス
     */
    public void setPath(String path) {
    	// The path is encoded once here and appended unchanged by both execute and getRpc.
    	mPath = FileUtil.encodePath(path);
    	Log.d(TAG, "[setPath] mPath = " + mPath);
    }

    @Override
    public CommandResponse execute() {
        String page = rpc;
    
        // プロシージャ名を連結しURL文字列を生成する
        if (mProc != null)
            page += mProc;
        if (mPath != null)
            page += mPath;
    
        Log.v(TAG, page);
    
        // The body carries no data; the target is named only in the URL.
        String strDummyPost = "dummy=0";

        Log.d(TAG, strDummyPost);
        	
        return getResponse(sendCommand(page, strDummyPost));
    }

    /**
     * リトライ付きで rm を実行します
     */
    public CommandResponse executeWithRetry(int maxRetry) {
        CommandResponse cresponse = null;
        cresponse = sendCommandWithRetry(maxRetry, 0);
        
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
            // When checkRetry stops the chain, the result holds only the previous attempt's code,
            // or 0 before any attempt.
            return new CommandResponse(retryNum);
        }
        
        // super.execute is the inherited two-argument overload, so each attempt rebuilds the URL
        // and body without calling this class's execute().
        CommandResponse res = getResponse(super.execute(getRpc(), getPostData()));
        if (isRetrySendCommand(res.mResponseCode)) {
            int nextRetry = maxRetry + 1;
            ProtocolLogUtils.d(TAG, "リトライを実施：" + nextRetry);
            res = sendCommandWithRetry(nextRetry, res.mResponseCode);
        }
        
        return res;
    }
    
    /**
     * Builds the same URL as execute, so retried and single-shot deletes target the same path.
     */
    private String getRpc(){
        String strRpc = rpc;
        if (mProc != null)
            strRpc += mProc;
        if (mPath != null)
            strRpc += mPath;
        ProtocolLogUtils.v(TAG, strRpc);
        return strRpc;
    }
    
    
    private String getPostData(){
        String strDummyPost = "dummy=0";
        ProtocolLogUtils.v(TAG, strDummyPost);
        return strDummyPost;
    }
    
}
