package com.network.responses;

/**
 * The web page where a customer buys a subscription, with a one-time token in its address.
 */
public class RedirectTokenResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
