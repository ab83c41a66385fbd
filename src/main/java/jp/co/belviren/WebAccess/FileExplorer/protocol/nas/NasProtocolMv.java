/*
 * Moves or renames a NAS file or folder by POSTing src and dst fields, each path-encoded by its
 * setter, to the /mv procedure. execute sends once. executeWithRetry builds the URL and body a
 * single time and passes the same strings to every attempt in sendCommandWithRetry. On an error
 * result it replaces the code with mNas's redirect status and restarts the chain once if that
 * status is 200.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;

public class NasProtocolMv extends NasCommand {
    private static String TAG = "NasProtocolMv";

    private String mSrc;
    private String mDst;
    
    /**
     * NasProtocolMvのインスタンスを返します
     */
    synchronized static public NasProtocolMv getInstance() {
        return new NasProtocolMv();
    }
    @Deprecated
    public NasProtocolMv() {
        mProc = "/mv";
        mMethod = NasCommand.HTTP_POST;
        mSrc = "";
        // Empty defaults mean an unset source or destination is posted as an empty field, e.g.
        // "src=&dst=".
        mDst = "";
    }
    
    /**
     * Fromパスのファイルパスまたはフォルダパスをセットします
     * @param path ファイルパスまたはフォルダパス
     */
    public void setSrc(String path) {
    	// The path is encoded here and later placed into the body without URLEncoder, unlike the
    	// login fields.
    	mSrc = FileUtil.encodePath(path);
    	Log.d(TAG, "[setSrc] mSrc = " + mSrc);
    }

    /**
     * Toパスのファイルパスまたはフォルダパスをセットします
     * @param path ファイルパスまたはフォルダパス
     */
    public void setDst(String path) {
    	mDst = FileUtil.encodePath(path);
    	Log.d(TAG, "[setDst] mDst = " + mDst);
    }

    @Override
    public CommandResponse execute() {
        String page = rpc;
    
        // プロシージャ名を連結しURL文字列を生成する
        if (mProc != null)
            page += mProc;
    
        Log.v(TAG, page);
    
        // POSTデータを作成します
        String strPostData = "src=" + mSrc
                           + "&dst=" + mDst;

        Log.d(TAG, strPostData);
        
        return getResponse(sendCommand(page, strPostData));
    }
    
    private String getRpcString(){
    	String page = rpc;
        
        if (mProc != null){
            page += mProc;
        }
        
        ProtocolLogUtils.v(TAG, page);
        
		return page;
	}
	
	private String getPostString(){
		// Builds the same body text as execute so that retried requests match single-shot ones.
		StringBuffer strBuf = new StringBuffer( "src=" );
		strBuf.append( mSrc ).append( "&dst=" ).append( mDst ) ;
		ProtocolLogUtils.v(TAG, strBuf.toString());
		return strBuf.toString();
	}
	
	/**
	 * リトライ付きで mv を実行します
	 */
	public CommandResponse executeWithRetry(int maxRetry) {
		CommandResponse cresponse = null;
		
		String strRpc = getRpcString();
		String strPost = getPostString();
		
		// The URL and body are built once, so every attempt and the post-redirect rerun send
		// identical text.
		cresponse = sendCommandWithRetry(strRpc, strPost, maxRetry, 0);

		if(cresponse.isError()){
			cresponse.mResponseCode = mNas.getRedirectStatus();
			if(cresponse.isHttpOK()){
				cresponse = sendCommandWithRetry(strRpc, strPost, maxRetry, 0);
			}
		}
		return cresponse;
	}
	
	private CommandResponse sendCommandWithRetry(String strRpc, String strPost, int maxRetry, int retryNum){

		if(checkRetry(maxRetry)){
			// When checkRetry stops the chain, the result holds only the previous attempt's code,
			// or 0 before any attempt.
			return new CommandResponse(retryNum);
		}
		
		// This is the inherited two-argument execute, not the no-argument override above, so there
		// is no recursion into execute().
		CommandResponse res = getResponse(execute(strRpc, strPost));
		if (isRetrySendCommand(res.mResponseCode)) {
        	int nextRetry = maxRetry + 1;
        	ProtocolLogUtils.d(TAG, "リトライを実施：" + nextRetry);
        	res = sendCommandWithRetry(strRpc, strPost, nextRetry, res.mResponseCode);
        }
		
		return res;
	}
    
}
