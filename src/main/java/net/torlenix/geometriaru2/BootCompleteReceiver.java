/*
 * Starts the background service when this receiver gets a broadcast.
 */
package net.torlenix.geometriaru2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctxt, Intent intent) {
        Intent startServiceIntent = new Intent(ctxt, GeometriaService.class);
        // The service is only started on API level 8 (FROYO) or higher; older versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            ctxt.startService(startServiceIntent);
    }
}
