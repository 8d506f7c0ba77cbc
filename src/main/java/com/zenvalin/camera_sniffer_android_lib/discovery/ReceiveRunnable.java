/*
 * Runs the receive loop for a CameraSniffer. It holds a Wi-Fi multicast lock, opens a
 * MulticastSocket on the sniffer's port and blocks for datagrams while sniffer.running is true.
 * Each datagram is parsed with PanasonicInformParser. When the name, address, model, port and
 * payload are all present, a CameraDevice with a normalized model and a hardware-address string
 * goes to sniffer.listener. Then a receiver from sniffer.createReceiver for the sender's address
 * is posted to sniffer.handler. The socket is closed and the lock released when the loop ends.
 */
package com.zenvalin.camera_sniffer_android_lib.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenvalin.camera_wizard.CameraDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

class ReceiveRunnable implements Runnable {
    /**
     * The context, lock tag, port, running flag, listener and handler are all read from this
     * sniffer.
     */
    final CameraSniffer sniffer;

    ReceiveRunnable(CameraSniffer sniffer) {
        this.sniffer = sniffer;
    }

    @Override
    public void run() {
        WifiManager wm = (WifiManager) sniffer.context.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock mcl = null;
        if (wm!=null)
        {
            // Without this lock, Wi-Fi may filter out incoming multicast packets. It is held until
            // this run returns.
            mcl = wm.createMulticastLock(sniffer.lockTag);
            mcl.acquire();
        }

        // One buffer and one packet are reused for every receive.
        byte[] buf = new byte[CameraSniffer.BUFFER_SIZE];
        DatagramPacket pkt = new DatagramPacket(buf, buf.length);

        MulticastSocket sck;
        try {
            sck = new MulticastSocket(sniffer.port);
        } catch (IOException e) {
            Log.d(CameraSniffer.TAG, "Impossible to create a new MulticastSocket on port " + sniffer.port);
            e.printStackTrace();
            // The lock is released here because the cleanup after the loop is never reached on
            // this path.
            if (mcl != null) mcl.release();
            return;
        }

        while (sniffer.running) {
            // Receive message
            try {
                // receive blocks until a datagram arrives. If it fails, the loop checks the
                // running flag again instead of ending the thread.
                sck.receive(pkt);
            } catch (IOException e) {
                Log.d(CameraSniffer.TAG, "There was a problem receiving the incoming message.");
                e.printStackTrace();
                continue;
            }

            // Check if listener is still running
            if (!sniffer.running) break;
            PanasonicInformParser parser;
            byte[] recv = pkt.getData();
            // Scan up to the first zero byte; the position is not used afterwards
            int offset = 0;
            while (offset < recv.length && recv[offset] != 0) {
                offset++;
            }

            // Decode the received bytes as UTF-8
            byte[] bytes = pkt.getData();
            Reader decoder = new InputStreamReader(new ByteArrayInputStream(bytes), Charset.forName("UTF-8"));

            StringBuilder sb = new StringBuilder();
            try {
                int r;
                while ((r = decoder.read()) != -1) {
                    sb.append((char) r);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // A missing record surfaces as a MessageException from the getters below. It is
                // caught at the end, so one bad datagram does not stop the loop.
                parser = new PanasonicInformParser(pkt);

                if (parser != null) {
                    if (parser.getPayload() != null) {
                        // These getters throw instead of returning null, so a datagram without
                        // CAMERA_NAME or IPV4_ADDRESS goes straight to the catch and no device is
                        // reported.
                        if (parser.getCameraName() != null && parser.getIpAddress() != null && parser.getPayload() != null) {
                            parser.getCameraName();
                            InetAddress target = parser.getIpAddress();
                            String model = parser.getModelName();
                            // A missing MODEL_NAME, or a port record shorter than two bytes, also
                            // throws here before any device is built.
                            String port = String.valueOf(parser.getPort());

                            // Six payload bytes give 17 characters, e.g. 0A 1B 2C 3D 4E 5F gives
                            // "0a:1b:2c:3d:4e:5f". %02x prints a negative byte as its unsigned
                            // value.
                            StringBuilder macBuffer = new StringBuilder(18);
                            for (byte b : parser.getPayload()) {
                                if (macBuffer.length() > 0) {
                                    macBuffer.append(':');
                                }
                                macBuffer.append(String.format("%02x", b));
                            }

                            // Every occurrence of the brand word is removed, not only a leading
                            // one, which often leaves a leading space.
                            if (model.contains("PANASONIC")) {
                                model = model.replace("PANASONIC", "");
                            }

                            // Worked trace: " VT10CE" loses the CE here to become " VT10", then
                            // gets "BL-" below, and space removal gives "BL-VT10".
                            if (model.endsWith("CE")) {
                                model = model.substring(0, model.length() - 2);
                            }

                            // Prefixes are chosen before spaces are removed, so the WV- check
                            // skips a leading space. SC384 becomes WV-SC384.
                            if (model.contains("VT") || model.contains("VP")) {
                                // The VT/VP test is checked first, so a model that contains VP and
                                // also starts with S gets BL-.
                                model = "BL-" + model;
                            } else if (model.trim().startsWith("S")) {
                                model = "WV-" + model;
                            }

                            model = model.replace(" ", "");

                            // No device is built when no listener is set.
                            if (macBuffer != null && target.getHostAddress() != null && sniffer.listener != null) {
                                // The port is passed as decimal text, e.g. "8080".
                                CameraDevice device = new CameraDevice("PANASONIC", model, target.getHostAddress(), macBuffer.toString(), port);
                                sniffer.listener.onDeviceFound(device);
                            }
                        }
                    } else {
                        break;
                    }
                }

            } catch (MessageException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Post the receiver for the sender's address
            String ip = pkt.getAddress().toString();

            // This runs after each parse attempt, whether or not a device was reported, because
            // the catches above absorb all exceptions.
            sniffer.handler.post(sniffer.createReceiver(ip));
        }
        // Reached once running is false. Closing the socket and releasing the lock here ends this
        // receiver's hold on both.
        sck.close();
        if (mcl != null) mcl.release();
    }
}
