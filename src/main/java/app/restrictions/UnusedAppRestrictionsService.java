/*
 * Binder-side entry point for a remote request for restriction state. A caller sends a transaction
 * carrying a callback binder, and the stub unwraps it and hands it to getRestrictions. No answer
 * is written into the reply parcel; the implementation is expected to report back through the
 * callback instead.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback;

public interface UnusedAppRestrictionsService extends IInterface {

  public abstract class Stub extends Binder implements UnusedAppRestrictionsService {
    /**
     * Interface token that both sides must agree on: it is answered to INTERFACE_TRANSACTION
     * queries and checked against incoming data before any call is dispatched.
     */
    private static final String DESCRIPTOR = "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService";
    static final int TRANSACTION_getRestrictions = 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Unknown codes go to Binder's default handling; handled codes return true so the framework
      // treats the transaction as consumed.
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_getRestrictions:
          // Rejects parcels whose interface token differs from DESCRIPTOR before reading any
          // payload.
          data.enforceInterface(DESCRIPTOR);
          // Wraps the received strong binder as the callback interface, so getRestrictions can
          // call back into the sender's process.
          IUnusedAppRestrictionsBackportCallback callback = IUnusedAppRestrictionsBackportCallback.Stub.asInterface(data.readStrongBinder());
          this.getRestrictions(callback);
          break;
        default:
          return super.onTransact(code, data, reply, flags);
      }
      return true;
    }
  }


  void getRestrictions(IUnusedAppRestrictionsBackportCallback callback);
}
