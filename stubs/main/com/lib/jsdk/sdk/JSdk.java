// Stand-in for the ad and first-open reporting SDK, which no registry serves. It contacts no
// server: register only records which app registered and reports success.
package com.lib.jsdk.sdk;

import android.content.Context;

import com.lib.jsdk.callback.OnRegisterListner;

public class JSdk {
    public static String registeredApp;

    public void register(Context context, boolean debug, String email, String appName, String url, OnRegisterListner listener) {
        registeredApp = appName;
        listener.onSuccess();
    }
}
