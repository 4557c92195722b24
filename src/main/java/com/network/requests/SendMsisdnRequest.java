/*
 * Serializable request carrying a phone number (MSISDN), optionally with a partner name and a
 * country.
 */
package com.network.requests;

import android.content.Context;

import com.olatv.tv.R;

import java.io.Serializable;

public class SendMsisdnRequest implements Serializable {
    private String msisdn;
    private String partnerName;
    private String country;

	public SendMsisdnRequest(String msisdn, String partnerName, String country) {
		this.msisdn = msisdn;
		this.partnerName = partnerName;
		this.country = country;
	}

    /**
     * Prepends the mobile_phone_code string resource to the number; partnerName and country stay
     * null.
     */
    public SendMsisdnRequest(String msisdn, Context context) {
        this.msisdn = context.getResources().getString(R.string.mobile_phone_code) + msisdn;
    }
}
