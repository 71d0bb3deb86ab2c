/*
 * Callback pair that ConnectivityService uses to tell its newest listener the network came up or
 * went down.
 */
package otter.camera.network;

public interface IConnectivityServiceListener {

    void onNetworkConnected();

    void onNetworkDisconnected();

}
