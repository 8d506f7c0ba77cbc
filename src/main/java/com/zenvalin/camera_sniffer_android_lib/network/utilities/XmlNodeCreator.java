package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator exposed as XmlNode.CREATOR, built on XmlNode's Parcel constructor.
 */
final class XmlNodeCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return new XmlNode(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new XmlNode[size];
    }
}
