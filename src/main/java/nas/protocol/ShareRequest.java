package nas.protocol;

/**
 * Only sets the command path "/share", with share mode 0.
 */
public final class ShareRequest extends NasCommand
{
    public int shareMode;
    public String target;

    @Deprecated
    public ShareRequest()
    {
        this.rootPath = "/share";
        this.shareMode = 0;
    }
}
