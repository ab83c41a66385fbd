package nas.protocol;

import android.util.Log;

import w3.ApiResponse;

public final class MoveRequest extends NasCommand
{
    public String source;
    public String destination;

    /**
     * Performs the move command.
     *
     * @return The result of the move command.
     */
    public final ApiResponse execute()
    {
        String strRpc = (this.rootPath == null ? "/rpc" : "/rpc" + this.rootPath);

        Log.v("NasProtocolMv", strRpc);

        String strData = "src=" + source + "&dst=" + destination;
        Log.d("NasProtocolMv", strData);
        NasResponse result = this.postFormRetry(strRpc, strData);

        return new ApiResponse(result.code, result, result.body);
    }

    @Deprecated
    public MoveRequest()
    {
        this.rootPath = "/mv";
        this.source = "";
        this.destination = "";
    }
}
