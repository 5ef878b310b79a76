package B;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Stand-in for androidx ContextCompat. */
public final class b_2 {
    private b_2() {
    }

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static Intent i(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }
}
