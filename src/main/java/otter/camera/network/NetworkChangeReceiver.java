/*
 * Broadcast receiver that, for each broadcast delivered to it, asks Connectivity whether the
 * device is connected and passes the yes or no answer to the shared ConnectivityService.
 */
package otter.camera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean isNetworkConnected = Connectivity.isConnected(context);

        ConnectivityService.getDefault().notifyNetworkStatus(isNetworkConnected);
    }
}
