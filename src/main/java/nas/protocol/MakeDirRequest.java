/*
 * Only sets the command path "/mkdir"; the path field starts out null.
 */
package nas.protocol;

public final class MakeDirRequest extends NasCommand
{
    public String path;

    @Deprecated
    public MakeDirRequest()
    {
        this.rootPath = "/mkdir";
    }
}
