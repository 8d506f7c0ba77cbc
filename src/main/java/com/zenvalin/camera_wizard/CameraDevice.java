/*
 * Holds a camera's network and identity details and lets Android pass it between components as a
 * Parcelable. Only brand, model, ip, mac and port travel through a Parcel, in that fixed order, so
 * every other field is left at its default after unparceling. A static helper reads a whole
 * InputStream into a byte array.
 */
package com.zenvalin.camera_wizard;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CameraDevice implements Parcelable {

    public static final String TAG = "Camera";
    public String _ip;
    public String _port;
    public String _mac;
    public String _serverIp;
    public String _brand;
    public String _model;
    public String _userId;
    public String _sessionId;
    public String _serverHttpsPort;
    public String _pnpUrl;
    public Integer _zoneId;
    protected String _zoneName;
    protected String _cameraName;
    protected String _cameraUserName;
    protected String _cameraPassword;
    public int _numChannels;
    protected String _serverHttpPort;
    /**
     * Android finds this creator by the exact field name CREATOR when it unparcels a CameraDevice,
     * so the name must not change.
     */
    public static final Parcelable.Creator CREATOR = new CameraDeviceCreator();

    public CameraDevice(String brand, String model, String ip, String mac, String port) {
        super();
        _brand = brand;
        _model = model;
        _ip = ip;
        _mac = mac;
        _port = port;
    }

    /**
     * Reads the strings in the same order that writeToParcel writes them. Changing either order
     * without the other puts values in the wrong fields, for example the ip into _model.
     */
    public CameraDevice(Parcel parcel) {
        _brand = parcel.readString();
        _model = parcel.readString();
        _ip = parcel.readString();
        _mac = parcel.readString();
        _port = parcel.readString();
    }

    /**
     * Copies the stream in chunks of 65535 bytes until read returns -1. It returns null when the
     * stream is null or when any read fails, after printing the stack trace, so callers must check
     * for null.
     */
    public static byte[] getBytesFromInputStream(InputStream is) {
        if(is != null) {
            try {
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                int bufferSize = 65535;
                byte[] buffer = new byte[bufferSize];

                int len;
                while ((len = is.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
                byteBuffer.flush();

                return byteBuffer.toByteArray();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_brand);
        out.writeString(_model);
        out.writeString(_ip);
        out.writeString(_mac);
        out.writeString(_port);
    }
}
