package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator exposed as ApiResponse.CREATOR, built on ApiResponse's Parcel constructor.
 */
final class ApiResponseCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return new ApiResponse(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new ApiResponse[size];
    }
}
