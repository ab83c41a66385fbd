package u1;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.api.Status;

/**
 * An operation run against a connected client, with separate hooks for a failure status and for
 * runtime exceptions.
 */
public abstract class j_2 {
  /** Perform this operation with the connected client. */
  public abstract void c(b_2.a_2<?> client) throws DeadObjectException;

  /**
   * Handle the case where this operation failed to complete.
   *
   * @param status A failure status, which may contain details about the failure.
   */
  public abstract void a(Status status);

  /**
   * Handle the case where this operation threw a runtime exception.
   *
   * @param e The exception that was thrown.
   */
  public abstract void b(RuntimeException e);

  
  public abstract void d(g_2 results, boolean succeeded);

  /**
   * Turns a binder failure into a Status with code 8. For example, a too-large transaction gives
   * "TransactionTooLargeException: " followed by the message.
   */
  public static Status e(RemoteException e) {
	    StringBuilder local = new StringBuilder();
	    if (e instanceof TransactionTooLargeException) {
	      local.append("TransactionTooLargeException: ");
	    }
	    // A null message is appended as the text "null".
	    local.append(e.getLocalizedMessage());
	    return new Status(local.toString(), 8);
	  }
}
