/*
 * Only sets the command path "/search" and clears sessionId and token to null; targetPath and
 * query start out null.
 */
package nas.protocol;

public final class SearchRequest extends NasCommand
{
    public String targetPath;
    public String query;

    @Deprecated
    public SearchRequest()
    {
        this.rootPath = "/search";
        this.sessionId = null;
        this.token = null;
    }
}
