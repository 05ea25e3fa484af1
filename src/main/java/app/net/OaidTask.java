/*
 * Reads an OAID over a raw Binder transaction and reports it to the callback. run picks a service
 * intent by maker. readId binds to that service and waits for the binder, which the connection
 * callback pushes into a one-slot queue. It then sends one transaction and reads a string reply. A
 * maker other than HUAWEI, a failed bind, a timeout or a remote error each end in an onOaidResult
 * call with "".
 */
package app.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the OAID from a maker's bound service on a thread of its own, and hands it to the
 * callback: "" when the service is missing, refuses or fails.
 */
public class OaidTask implements Runnable {
    public final String manufacturer;
    public final Context context;
    public final ContextOaidCallback callback;

    public OaidTask(String manufacturer, Context context, ContextOaidCallback callback) {
        this.manufacturer = manufacturer;
        // The application context is held, so the binding is not tied to whichever activity passed
        // its context in.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void run() {
        String oaid = "";
        // The comparison is exact and case-sensitive, so the maker must arrive as upper-case
        // "HUAWEI" to be looked up.
        if ("HUAWEI".equals(manufacturer)) {
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
            oaid = readId(intent, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
        }
        callback.onOaidResult(oaid);
    }

    private String readId(Intent intent, String descriptor, int transaction) {
        // Capacity 1 keeps the first binder delivered, and offer never blocks, so a later offer is
        // simply dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                // Connection callbacks arrive on the main thread, so this only hands the binder
                // over and returns.
                if (service != null) binders.offer(service);
            }

            @Override public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // A false return means the service could not be bound, and the method gives up at once
            // with "".
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return "";
            }
        } catch (Exception e) {
            ShellLogger.error(ShellUtils.TAG, "bindService exception: " + e.getLocalizedMessage());
            return "";
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Blocks for up to 5 seconds. Called on the main thread, it would block the very
            // thread that delivers the binder, so it would always time out and return "".
            IBinder binder = binders.poll(5, TimeUnit.SECONDS);
            if (binder == null) {
                return "";
            }
            // The interface token lets the remote stub check the descriptor before it acts on the
            // transaction code.
            data.writeInterfaceToken(descriptor);
            binder.transact(transaction, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, which the catch below turns
            // into "".
            reply.readException();
            String id = reply.readString();
            return id == null ? "" : id;
        } catch (Exception e) {
            ShellLogger.error(ShellUtils.TAG, "oaid service exception: " + e.getLocalizedMessage());
            return "";
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
