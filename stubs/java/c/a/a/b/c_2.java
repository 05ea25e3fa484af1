package c.a.a.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the app's obfuscated local broadcast manager: a small working replacement that
 * keeps receivers in-process and delivers broadcasts on the main thread.
 */
public final class c_2 {
    private static c_2 instance;

    public final Context c;
    /* receiver -> its filters */
    public final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> d = new HashMap<>();
    /* action -> its records */
    public final HashMap<String, ArrayList<c_3>> e = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private c_2(Context context) {
        this.c = context;
    }

    public static c_2 a(Context context) {
        synchronized (c_2.class) {
            if (instance == null) {
                instance = new c_2(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Sends the intent to the receivers whose filters match it; false when none does.
     */
    public boolean a(final Intent intent) {
        final ArrayList<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (d) {
            ArrayList<c_3> records = e.get(intent.getAction());
            if (records != null) {
                for (c_3 record : records) {
                    if (record.a.match(intent.getAction(), intent.resolveTypeIfNeeded(c.getContentResolver()),
                            intent.getScheme(), intent.getData(), intent.getCategories(), "c_2") >= 0) {
                        targets.add(record.b);
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(c, intent);
                }
            }
        });
        return true;
    }

    public static final class c_3 {
        public final IntentFilter a;
        public final BroadcastReceiver b;

        public c_3(IntentFilter filter, BroadcastReceiver receiver) {
            this.a = filter;
            this.b = receiver;
        }
    }
}
