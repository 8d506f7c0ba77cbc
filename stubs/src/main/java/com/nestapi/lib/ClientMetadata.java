// Replacement for the Nest Android SDK (com.nestapi.lib), written for this app; not the SDK itself.
package com.nestapi.lib;

import android.os.Parcel;
import android.os.Parcelable;

/** OAuth client settings handed to {@link AuthActivity} in its launch intent. */
public final class ClientMetadata implements Parcelable {
    private final String authorizationCodeUrl, accessTokenUrl, grantType, clientID, clientSecret, redirectURL;

    private ClientMetadata(String authorizationCodeUrl, String accessTokenUrl, String grantType,
            String clientID, String clientSecret, String redirectURL) {
        this.authorizationCodeUrl = authorizationCodeUrl; this.accessTokenUrl = accessTokenUrl; this.grantType = grantType;
        this.clientID = clientID; this.clientSecret = clientSecret; this.redirectURL = redirectURL;
    }

    public String getNestApiClientAuthorizationCodeUrl() { return authorizationCodeUrl; }
    public String getNestApiAccessTokenUrl() { return accessTokenUrl; }
    public String getAccessTokenGrantType() { return grantType; }
    public String getClientID() { return clientID; }
    public String getClientSecret() { return clientSecret; }
    public String getRedirectURL() { return redirectURL; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel out, int flags) {
        for (String s : new String[] {authorizationCodeUrl, accessTokenUrl, grantType, clientID, clientSecret, redirectURL}) out.writeString(s);
    }

    public static final Creator<ClientMetadata> CREATOR = new Creator<ClientMetadata>() {
        @Override public ClientMetadata createFromParcel(Parcel in) {
            return new ClientMetadata(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }
        @Override public ClientMetadata[] newArray(int size) { return new ClientMetadata[size]; }
    };

    public static final class Builder {
        private String authorizationCodeUrl, accessTokenUrl, grantType, clientID, clientSecret, redirectURL;

        public Builder setNestApiClientAuthorizationCodeUrl(String url) { authorizationCodeUrl = url; return this; }
        public Builder setNestApiAccessTokenUrl(String url) { accessTokenUrl = url; return this; }
        public Builder setAccessTokenGrantType(String type) { grantType = type; return this; }
        public Builder setClientID(String id) { clientID = id; return this; }
        public Builder setClientSecret(String secret) { clientSecret = secret; return this; }
        public Builder setRedirectURL(String url) { redirectURL = url; return this; }

        public ClientMetadata build() {
            return new ClientMetadata(authorizationCodeUrl, accessTokenUrl, grantType, clientID, clientSecret, redirectURL);
        }
    }
}
