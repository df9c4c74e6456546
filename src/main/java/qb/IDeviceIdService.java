/*
 * Defines a one-method binder interface whose getOaid call returns a string from a remote service,
 * in the usual AIDL shape. Stub is the server side: onTransact answers the interface query with
 * DESCRIPTOR and runs getOaid for TRANSACTION_getOaid. asInterface is the client entry: it returns
 * the in-process Stub when one is attached to the binder, else a Proxy that writes the interface
 * token, transacts, then reads an exception header and the string. Both sides must agree on
 * DESCRIPTOR and the transaction code.
 */
package qb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The binder interface of Samsung's device-id service, in the form AIDL generates. */
public interface IDeviceIdService extends IInterface {

    String getOaid() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceIdService {
        private static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";
        /**
         * The first user transaction code; the Proxy sends it and onTransact matches it, so both
         * sides must use this same value.
         */
        static final int TRANSACTION_getOaid = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy that transacts. */
        public static IDeviceIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Finds the object a Stub attached under DESCRIPTOR in this process, so same-process
            // callers skip parceling altogether.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDeviceIdService) {
                return (IDeviceIdService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getOaid) {
                // Rejects a parcel whose interface token, written by the Proxy's
                // writeInterfaceToken, names a different descriptor.
                data.enforceInterface(DESCRIPTOR);
                String result = getOaid();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDeviceIdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getOaid, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
