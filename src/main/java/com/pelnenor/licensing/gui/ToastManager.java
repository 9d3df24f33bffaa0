/*
 * Shows long toasts at the bottom of the screen, but drops a message whose identical text was
 * shown less than four seconds earlier. Both synchronized show methods share the static map of
 * last-shown times. The resource-ID overload resolves to text first, so both overloads are
 * deduplicated together.
 */
package com.pelnenor.licensing.gui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

final class ToastManager {

    private ToastManager() {
    }

    private static final int DURATION = 1000 * 4;

    private static final Map<Object, Long> sLastShown = new HashMap<>();

    private static boolean isRecent(Object obj) {
        Long last = sLastShown.get(obj);
        if (last == null) {
            return false;
        }

        long now = System.currentTimeMillis();

        // Example: shown at 10000 ms, a repeat at 14000 is still recent, but one at 14001 is not.
        return last + DURATION < now ? false : true;
    }

    public static synchronized void show(Context context, int resId) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        show(context, context.getString(resId));
    }

    public static synchronized void show(Context context, String msg) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        if (isRecent(msg)) {
            return;
        }

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 10, 10);
        toast.show();

        // Recorded only after showing, so suppressed calls do not extend the window.
        sLastShown.put(msg, System.currentTimeMillis());
    }
}
