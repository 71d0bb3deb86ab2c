/*
 * Checks reachability by resolving a host name on a new background thread. It reports true or
 * false to an OnPingListener, posting the result through the caller's Handler so the listener runs
 * on that Handler's thread. The two methods differ only in the host they resolve and in their log
 * text.
 */
package otter.camera.network;

import android.os.Handler;

import java.net.InetAddress;
import java.net.UnknownHostException;

import otter.camera.util.AppLog;

public class PingChecker {


    /**
     * Starts a new thread on each call. The caller supplies a Handler bound to the thread that
     * should receive pingStatus.
     */
    public static void pingSSServer(final OnPingListener listener, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isConnected = false;
                    // InetAddress.equals given a String returns false, so this test passes
                    // whenever getByName returns. Resolving the name, not contacting the host, is
                    // what yields true.
                    if (!InetAddress.getByName("status-host.example").equals("")) {
                        isConnected = true;
                    }
                    final boolean finalIsConnected = isConnected;
                    AppLog.e("PingChecker#pingSSServer->" + finalIsConnected);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.pingStatus(finalIsConnected);
                        }
                    });
                } catch (UnknownHostException e) {
                    // A failed lookup is reported through handler too.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.pingStatus(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same flow as pingSSServer, resolving google.com instead.
     */
    public static void pingGoogleServer(final OnPingListener listener, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isConnected = false;
                    if (!InetAddress.getByName("google.com").equals("")) {
                        isConnected = true;
                    }
                    final boolean finalIsConnected = isConnected;
                    AppLog.e("PingChecker#pingGoogleServer->" + finalIsConnected);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.pingStatus(finalIsConnected);
                        }
                    });
                } catch (UnknownHostException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.pingStatus(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Receives the outcome once per ping, on the Handler's thread.
     */
    public interface OnPingListener {
        void pingStatus(boolean isConnected);
    }
}
