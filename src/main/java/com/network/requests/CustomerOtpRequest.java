package com.network.requests;

import java.io.Serializable;

/**
 * Body asking for a one-time code for a customer.
 */
public class CustomerOtpRequest implements Serializable {
}
