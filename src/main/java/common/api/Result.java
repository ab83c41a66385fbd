/*
 * Contract for any result object that can report its Status.
 */
package common.api;

import com.google.android.gms.common.api.Status;

public interface Result
{

    Status getStatus();
}
