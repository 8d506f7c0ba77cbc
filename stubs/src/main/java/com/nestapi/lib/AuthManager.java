// Replacement for the Nest Android SDK (com.nestapi.lib), written for this app; not the SDK itself.
package com.nestapi.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.nestapi.lib.API.AccessToken;

/** Starts the sign-in activity and reads the token out of its result. */
public final class AuthManager {
    /** Launch-intent extra holding the {@link ClientMetadata}. */
    public static final String EXTRA_CLIENT_METADATA = "com.nestapi.lib.extra.CLIENT_METADATA";
    /** Result-intent extra holding the {@link AccessToken}; absent when the exchange failed. */
    public static final String EXTRA_ACCESS_TOKEN = "com.nestapi.lib.extra.ACCESS_TOKEN";

    private AuthManager() {}

    public static void launchAuthFlow(Activity activity, int requestCode, ClientMetadata metadata) {
        Intent intent = new Intent(activity, AuthActivity.class).putExtra(EXTRA_CLIENT_METADATA, metadata);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean hasAccessToken(Intent data) {
        return getAccessToken(data) != null;
    }

    public static AccessToken getAccessToken(Intent data) {
        return extra(data, EXTRA_ACCESS_TOKEN, AccessToken.class);
    }

    @SuppressWarnings("deprecation") // the typed getParcelableExtra needs API 33; minSdk is 22
    static <T extends Parcelable> T extra(Intent intent, String name, Class<T> type) {
        if (intent == null) return null;
        intent.setExtrasClassLoader(type.getClassLoader());
        Parcelable value = intent.getParcelableExtra(name);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
