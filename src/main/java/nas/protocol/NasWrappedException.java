/*
 * A checked exception that only wraps another exception as its cause.
 */
package nas.protocol;

public final class NasWrappedException extends Exception
{
    public NasWrappedException(Exception e)
    {
        super(e);
    }
}
