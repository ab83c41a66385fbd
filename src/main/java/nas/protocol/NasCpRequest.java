package nas.protocol;

/**
 * Request under /cp; query and token2 start as empty strings, not null.
 */
public final class NasCpRequest extends NasCommand
{
    public String query;
    public String token2;

    @Deprecated
    public NasCpRequest()
    {
        rootPath = "/cp";
        query = "";
        token2 = "";
    }

}
