// Stand-in for the ConsentSDK ad consent library: the user is outside the EEA and no consent form shows.
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEea);
    }

    public static boolean isUserLocationWithinEea(Context context) {
        // This always returns false here, while the library's answer depends on where the user is,
        // so callers never take the EEA path.
        return false;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public void checkConsent(ConsentCallback callback) {
        callback.onResult(false);
    }

    public static class Builder {
        public static Dialog dialog;

        public Builder(Context context) {
            dialog = new Dialog(context);
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK();
        }
    }
}
