/*
 * Stand-in for Mux Data (com.mux.stats.sdk), which is not served here: only what the app's player
 * (PlayerSessionManager) calls. The customer data describes the monitored view.
 */
package com.mux.stats.sdk.core.model;

/** The viewer, player and video data of a monitored view. */
public class CustomerData {

    private CustomerViewerData customerViewerData;

    public void setCustomerViewerData(CustomerViewerData customerViewerData) {
        this.customerViewerData = customerViewerData;
    }

    private CustomerPlayerData customerPlayerData;

    public void setCustomerPlayerData(CustomerPlayerData customerPlayerData) {
        this.customerPlayerData = customerPlayerData;
    }

    private CustomerVideoData customerVideoData;

    public void setCustomerVideoData(CustomerVideoData customerVideoData) {
        this.customerVideoData = customerVideoData;
    }

}
