package com.zenvalin.camera_sniffer_android_lib.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Broadcasts a discovery message on the Wi-Fi network and receives the cameras' inform datagrams
 * on the same port. When no search is possible the listener hears onSearchFinished().
 */
public abstract class CameraSniffer {

    static final String TAG = "CameraSniffer";
    static final int BUFFER_SIZE = 4096;

    final Context context;
    final String lockTag;
    final int port;
    volatile boolean running = true;
    DeviceListener listener;
    final Handler handler = new Handler();

    public CameraSniffer(Context context, String lockTag, int port) {
        this.context = context;
        this.lockTag = lockTag;
        this.port = port;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the task posted for each datagram received from address.
     */
    public abstract Runnable createReceiver(String address);

    /**
     * Sends message in one UDP datagram to the Wi-Fi broadcast address on port.
     */
    public void sendMessage(String message) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm != null ? wm.getDhcpInfo() : null;
        if (dhcp == null || dhcp.ipAddress == 0) {
            Log.d(TAG, "No Wi-Fi address to broadcast to");
            searchFinished();
            return;
        }
        int broadcast = dhcp.ipAddress | ~dhcp.netmask;
        byte[] data = message.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            // DhcpInfo holds addresses in little-endian order.
            InetAddress address = InetAddress.getByAddress(new byte[] {(byte) broadcast,
                    (byte) (broadcast >> 8), (byte) (broadcast >> 16), (byte) (broadcast >> 24)});
            socket.send(new DatagramPacket(data, data.length, address, port));
        } catch (IOException e) {
            Log.d(TAG, "Could not send the discovery message", e);
            searchFinished();
        }
    }

    /**
     * Receives inform messages on this thread until close() is called.
     */
    public void receive() {
        new ReceiveRunnable(this).run();
    }

    public void close() {
        running = false;
    }

    private void searchFinished() {
        if (listener != null) {
            listener.onSearchFinished();
        }
    }
}
