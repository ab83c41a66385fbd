/*
 * Moves a remote item by posting "src=…&dst=…" to "/rpc/mv" through postFormRetry(). The resulting
 * NasResponse is wrapped in an ApiResponse.
 */
package nas.protocol;

import android.util.Log;

import api.ApiResponse;

public final class MoveRequest extends NasCommand
{
    public String src;
    public String dst;

    /**
     * Performs the move command.
     *
     * @return The result of the move command.
     */
    public final ApiResponse execute()
    {
        String strRpc = (this.rootPath == null ? "/rpc" : "/rpc" + this.rootPath);

        Log.v("NasProtocolMv", strRpc);

        // With src "/a/x" and dst "/b/x" the body is "src=/a/x&dst=/b/x"; the values are inserted
        // exactly as given.
        String strData = "src=" + src + "&dst=" + dst;
        Log.d("NasProtocolMv", strData);
        NasResponse result = this.postFormRetry(strRpc, strData);

        return new ApiResponse(result.code, result, result.message);
    }

    @Deprecated
    public MoveRequest()
    {
        this.rootPath = "/mv";
        this.src = "";
        this.dst = "";
    }
}
