// Replacement for the Nest Android SDK (com.nestapi.lib), written for this app; not the SDK itself.
package com.nestapi.lib;

import android.os.Parcel;
import android.os.Parcelable;

/** Holder for the types the app uses; only {@link AccessToken} is needed. */
public final class API {
    private API() {}

    /** OAuth access token returned by {@link AuthActivity} in its result intent. */
    public static final class AccessToken implements Parcelable {
        private final String token;
        private final long expiresIn;

        public AccessToken(String token, long expiresIn) { this.token = token; this.expiresIn = expiresIn; }
        public String getToken() { return token; }

        /** Lifetime in seconds as sent by the server ({@code expires_in}); 0 when it sent none. */
        public long getExpiresIn() { return expiresIn; }

        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel out, int flags) { out.writeString(token); out.writeLong(expiresIn); }

        public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
            @Override public AccessToken createFromParcel(Parcel in) { return new AccessToken(in.readString(), in.readLong()); }
            @Override public AccessToken[] newArray(int size) { return new AccessToken[size]; }
        };
    }
}
