package u1;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracks pending calls in two weakly keyed maps. The Boolean value picks which entries a sweep
 * with a false first argument reaches.
 */
public final class g_2
{
    // Keys are held weakly so that they can be collected once nothing else refers to them.
    public final Map<BasePendingResult<?>, Boolean> a = Collections.synchronizedMap(new WeakHashMap<>());
    public final Map<h2.g_2<?>, Boolean> b = Collections.synchronizedMap(new WeakHashMap<>());
	
	/**
	 * Fails tracked calls with the given status. A true first argument reaches every entry; false
	 * reaches only entries whose value is true.
	 */
	public final void a(boolean onlyApi, Status status) 
	{
		Map<BasePendingResult<?>, Boolean> baseHashMap;
        Map<h2.g_2<?>, Boolean> taskApiCallHashMap;
        // Copying under the map's own lock gives a stable snapshot, so the loops below do not
        // iterate the live maps while entries are added or collected.
        synchronized (a) {
            // Synchronize on the map because the backing map is wrapped in a synchronizedMap.
            baseHashMap = new HashMap<>(a);
        }
        synchronized (b) {
            // Synchronize on the map because the backing map is wrapped in a synchronizedMap.
            taskApiCallHashMap = new HashMap<>(b);
        }

        for (Map.Entry<BasePendingResult<?>, Boolean> entry : baseHashMap.entrySet()) {
            if (onlyApi || entry.getValue()) {
                BasePendingResult basePendingResult = entry.getKey();
                // Synchronize on the result's lock because it can be touched by another thread.
                synchronized (basePendingResult.a) {
                    if (!basePendingResult.b()) {
                        basePendingResult.c(basePendingResult.a());
                        basePendingResult.e = true;
                    }
                }
            }
        }
        for (Map.Entry<h2.g_2<?>, Boolean> entry : taskApiCallHashMap.entrySet()) {
            if (onlyApi || entry.getValue()) {
                h2.g_2<?> pair = entry.getKey();
                // Each task callback gets its own exception object wrapping the same status.
                t1.b_2 apiException = new t1.b_2(status);
                pair.a(apiException);
            }
        }
		
	}

}
