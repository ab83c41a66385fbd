package nas.protocol;

import android.util.Log;

public final class ShareTtlRequest extends NasCommand
{
    public String shareTarget;
    public int ttlSeconds;
    public boolean timeLimited;

    @Deprecated
    public ShareTtlRequest()
    {
        this.rootPath = "/share";

        // The lifetime is fixed at 86400 seconds, one day, and timeLimited starts off.
        this.ttlSeconds = 86400;//秒数オプション 1日固定
        Log.e("TTL", Integer.toString(ttlSeconds));
        this.timeLimited = false;
    }
}
