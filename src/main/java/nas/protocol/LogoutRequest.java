/*
 * Only sets the command path "/logout" for later use by NasCommand.
 */
package nas.protocol;

public final class LogoutRequest extends NasCommand
{
    @Deprecated
    public LogoutRequest()
    {
        this.rootPath = "/logout";
    }
}
