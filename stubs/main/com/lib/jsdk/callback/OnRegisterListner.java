// Stand-in for the callback of the ad and first-open reporting SDK, which no registry serves.
package com.lib.jsdk.callback;

public interface OnRegisterListner {
    void onSuccess();
}
