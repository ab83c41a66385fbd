/*
 * Only sets the command path "/purge"; the path field starts out null.
 */
package nas.protocol;

public final class PurgeRequest extends NasCommand
{
    public String path;

    @Deprecated
    public PurgeRequest()
    {
        this.rootPath = "/purge";
    }
}
