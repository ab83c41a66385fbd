/*
 * Copies a remote path by POSTing the form text "src=...&dst=..." to rpc + "/cp" and turns the
 * reply into a CommandResponse with getResponse.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocolCp extends NasCommand
{
    private static String TAG = "NasProtocolCp";


    // 指定パスのコピーを作成する コマンド	POST /cp
    // key=src,	パラメータ説明=source path,  必須
    // key=dst,	パラメータ説明=destination path,  必須

    private String mSrc;
    private String mDst;

    public static synchronized NasProtocolCp getInstance() {
        return new NasProtocolCp();
    }

    @Deprecated
    public NasProtocolCp() {
        super();
        mProc = "/cp";
        mMethod = HTTP_POST;
        mSrc = "";
        mDst = "";
    }
    
    public void setSrc(final String src)
    {
        // Paths are encoded when they are set, so the body is built by plain concatenation; values
        // never set stay "" and give "src=&dst=".
        mSrc = FileUtil.encodePath(src);
    }

    public void setDst(final String dst)
    {
        mDst = FileUtil.encodePath(dst);
    }

    @Override
    public CommandResponse execute(Protocol.CookieInfo cookie)
    {
        String strRpc = rpc;

        // URL設定
        if (mProc != null) {
            strRpc += mProc;
        }

        Log.v(TAG, "[strRpc]" + strRpc);

        String strPost = "src=" + mSrc + "&dst=" + mDst;

        Log.d(TAG, "[strPost]" + strPost);

        Response rsp = sendCommand(cookie, strRpc, strPost);
        return getResponse(rsp);
    }
}
