/*
 * Only sets the command path "/rm"; the path field starts out null.
 */
package nas.protocol;

public final class RemoveRequest extends NasCommand
{
    public String path;

    @Deprecated
    public RemoveRequest()
    {
        this.rootPath = "/rm";
    }
}
