package nas.protocol;

/**
 * Only sets the command path "/share", with ttl 0.
 */
public final class ShareRequest extends NasCommand
{
    public int ttl;
    public String target;

    @Deprecated
    public ShareRequest()
    {
        this.rootPath = "/share";
        this.ttl = 0;
    }
}
