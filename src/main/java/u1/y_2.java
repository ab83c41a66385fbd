package u1;

import com.google.android.gms.common.api.Status;

/**
 * A status object used to notify callers when a service connection is lost.
 */
public final class y_2 {
  /**
   * Uses code 8, the same code j_2.e gives to binder failures.
   */
  public static final Status a = new Status("The connection to Google Play services was lost", 8);
}
