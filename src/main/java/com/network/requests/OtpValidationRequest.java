package com.network.requests;

import java.io.Serializable;

/**
 * Body checking a one-time code.
 */
public class OtpValidationRequest implements Serializable {
}
