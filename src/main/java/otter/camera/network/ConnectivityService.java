/*
 * Process-wide hub that relays network up and down changes to listeners. NetworkChangeReceiver
 * calls notifyNetworkStatus, which forwards the event only to the most recently added listener.
 * The latest registrant therefore hears every change, and earlier ones hear nothing until the
 * later ones are removed.
 */
package otter.camera.network;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityService {

    /**
     * Lazily created single instance; see getDefault.
     */
    private static ConnectivityService connectivityService;
    private List<IConnectivityServiceListener> iConnectivityServiceListeners = new ArrayList<IConnectivityServiceListener>();

    private ConnectivityService() {

    }

    /**
     * Appends to the end and keeps duplicates, so a listener added twice needs two removals before
     * an earlier listener becomes last again.
     */
    public void addConnectivityServiceListener(IConnectivityServiceListener listener) {
        iConnectivityServiceListeners.add(listener);
    }

    public void removeConnectivityServiceListener(IConnectivityServiceListener listener) {
        iConnectivityServiceListeners.remove(listener);
    }

    public static ConnectivityService getDefault() {
        if (connectivityService == null) {
            connectivityService = new ConnectivityService();
        }
        return connectivityService;
    }

    /**
     * Package-private, so only classes in this package, such as NetworkChangeReceiver, can push a
     * status.
     */
    void notifyNetworkStatus(boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            nwConnected();
        } else {
            nwDisConnected();
        }
    }

    private void nwConnected() {
        if (iConnectivityServiceListeners != null && !iConnectivityServiceListeners.isEmpty()) {
            // Only the last element is notified: with listeners A then B added, only B hears of
            // the change until B is removed.
            iConnectivityServiceListeners.get(iConnectivityServiceListeners.size() - 1).onNetworkConnected();
        }
    }

    private void nwDisConnected() {
        if (iConnectivityServiceListeners != null && !iConnectivityServiceListeners.isEmpty()) {
            iConnectivityServiceListeners.get(iConnectivityServiceListeners.size() - 1).onNetworkDisconnected();
        }
    }

    public void clearListeners() {
        if (iConnectivityServiceListeners != null && !iConnectivityServiceListeners.isEmpty()) {
            iConnectivityServiceListeners.clear();
        }
    }

}
