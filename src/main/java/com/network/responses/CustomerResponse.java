package com.network.responses;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in customer: the state of the subscription, the plans subscribed to and where to pay.
 */
public class CustomerResponse implements Serializable {

    public static class PaymentInfo implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    private int id;
    private String subscriptionStatus;
    private List<String> subscriptions;
    private PaymentInfo paymentInfo;

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public List<String> getSubscriptions() {
        return subscriptions;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }
}
