/*
 * Stand-in for Mux Data (com.mux.stats.sdk), which is not served here: only what the app's player
 * (PlayerSessionManager) calls. The customer data describes the monitored view.
 */
package com.mux.stats.sdk.core.model;

/** Who watches: the device's name and category. */
public class CustomerViewerData {

    private String muxViewerDeviceName;

    public void setMuxViewerDeviceName(String muxViewerDeviceName) {
        this.muxViewerDeviceName = muxViewerDeviceName;
    }

    private String muxViewerDeviceCategory;

    public void setMuxViewerDeviceCategory(String muxViewerDeviceCategory) {
        this.muxViewerDeviceCategory = muxViewerDeviceCategory;
    }

}
