/*
 * Holds three final values: an a0_2 call kept as its j_2 supertype, an int request id and a t1.c_2
 * options object.
 */
package u1;

public final class r_2
{
	public final j_2 a;
	public final int b;
    public final t1.c_2<?> c;

	
	public r_2(final a0_2 apiCall, final int requestId, final t1.c_2 options) {
		this.a = apiCall;
        this.b = requestId;
        this.c = options;
    }
}
