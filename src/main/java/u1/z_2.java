package u1;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * A task based operation that reports back to a {@link h2.g_2}.
 */
public abstract class z_2<T> extends t_2 {
  public final h2.g_2<T> a;

  /**
   * @param callback The callback that receives results when this operation completes.
   */
  public z_2(h2.g_2 callback) {
    super(4);
    this.a = callback;
  }

  /**
   * Actually perform the operation with the client.
   *
   * @param client The supertype client.
   */
  public abstract void g(b_2.a_2<?> client) throws RemoteException;

  @Override
  public final void c(b_2.a_2<?> client) throws DeadObjectException {
    // DeadObjectException must be caught before RemoteException, its supertype. It is reported and
    // rethrown; other remote errors are reported and swallowed.
    try {
      g(client);
    } catch (DeadObjectException e) {
      a(j_2.e(e));
      throw e;
    } catch (RemoteException e) {
      a(j_2.e(e));
    } catch (RuntimeException e) {
      // Runtime exceptions reach the callback as they are, without a Status wrapper.
      b(e);
    }
  }

  @Override
  public final void a(Status status) {
    // Failures reach the callback as a t1.b_2 built from the status.
    a.a(new t1.b_2(status));
  }

  @Override
  public final void b(RuntimeException e) {
    a.a(e);
  }
}
