package com.network.requests;

import java.io.Serializable;

/**
 * Body asking for a one-time code by e-mail.
 */
public class EmailOtpRequest implements Serializable {
}
