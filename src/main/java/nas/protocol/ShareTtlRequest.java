package nas.protocol;

import android.util.Log;

public final class ShareTtlRequest extends NasCommand
{
    public String path;
    public int ttl;
    public boolean redirect;

    @Deprecated
    public ShareTtlRequest()
    {
        this.rootPath = "/share";

        // The lifetime is fixed at 86400 seconds, one day, and redirect starts off.
        this.ttl = 86400;//秒数オプション 1日固定
        Log.e("TTL", Integer.toString(ttl));
        this.redirect = false;
    }
}
