/*
 * Reads an OAID string by binding to a device-identifier service in another app package and
 * calling getOaid through its binder interface. getOaid binds and then blocks in takeBinder until
 * the connection callback queues the binder or five seconds pass. It then makes the call and
 * unbinds in finally once the bind has succeeded. A failed bind, a timeout or any exception from
 * the call yields null.
 */
package deviceid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import pa.DeviceIdProvider;

import qb.IDeviceIdService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SamsungOaidProvider implements DeviceIdProvider {
    @Override
    public String getOaid(Context context) {
        ServiceBinder connection = new ServiceBinder();
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            return null;
        try {
            IDeviceIdService service = IDeviceIdService.Stub.asInterface(connection.takeBinder());
            return service.getOaid();
        } catch (Exception ex) {
            return null;
        } finally {
            context.unbindService(connection);
        }
    }

    public static final class ServiceBinder implements ServiceConnection {
        /**
         * The queue hands the binder from the connection callback to the waiting caller, and put
         * does not block on this unbounded queue.
         */
        public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>();
        public boolean taken = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {
                binderQueue.put(iBinder);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        // Waits up to five seconds for the service binder; may only be called once.
        public IBinder takeBinder() throws InterruptedException {
            if (taken)
                throw new IllegalStateException();
            taken = true;
            return binderQueue.poll(5, TimeUnit.SECONDS);
        }
    }
}
