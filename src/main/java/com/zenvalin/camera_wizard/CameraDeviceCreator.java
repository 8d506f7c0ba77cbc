/*
 * Rebuilds CameraDevice objects from a Parcel during Android unmarshalling. The untyped Creator
 * methods delegate to typed helpers, and new arrays hold null in every slot until they are filled.
 */
package com.zenvalin.camera_wizard;

import android.os.Parcel;
import android.os.Parcelable;

final class CameraDeviceCreator implements Parcelable.Creator {
    public CameraDevice readDevice(Parcel in) {
        return new CameraDevice(in);
    }

    public CameraDevice[] newDeviceArray(int size) {
        return new CameraDevice[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readDevice(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newDeviceArray(size);
    }
}
