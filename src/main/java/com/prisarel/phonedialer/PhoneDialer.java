/*
 * A Cordova plugin that calls the number in the first argument, or opens the dial screen when that
 * number is empty. It does so only when the device reports telephony support, and it ignores the
 * action name.
 */
package com.prisarel.phonedialer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhoneDialer extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        try {
            // A device without telephony gets the error "feature", and execute returns false.
            if (isTelephonyFeatureSupported()) {
                String number = args.getString(0);
                if (number != null && number.length() > 0) {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission; a
                    // refusal is caught below.
                    Intent dialIntent = new Intent(Intent.ACTION_CALL);
                    dialIntent.setData(Uri.parse("tel:" + number));
                    this.cordova.getActivity().startActivity(dialIntent);
                    callbackContext.success();
                } else {
                    // With an empty number this branch opens the dial screen and sends no success
                    // callback.
                    Intent dialIntent = new Intent(Intent.ACTION_CALL_BUTTON);
                    this.cordova.getActivity().startActivity(dialIntent);
                }
                result = true;
            } else {
                System.err.println("FEATURE_TELEPHONY isn't supported");
                callbackContext.error("feature");
            }
        } catch (Exception ex) {
            // Any exception, including a missing argument, is reported with its message; result
            // stays false.
            System.err.println("Exception Dialing Phone Number: " + ex.getMessage());
            callbackContext.error("Exception Dialing Phone Number: " + ex.getMessage());
        }
        return result;
    }

    private boolean isTelephonyFeatureSupported() {
        return cordova.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
