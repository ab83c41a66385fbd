package nas.protocol;

/**
 * Request under /cp; src and dst start as empty strings, not null.
 */
public final class NasCpRequest extends NasCommand
{
    public String src;
    public String dst;

    @Deprecated
    public NasCpRequest()
    {
        rootPath = "/cp";
        src = "";
        dst = "";
    }

}
