package com.network.responses;

import java.io.Serializable;

/**
 * Answer to a phone number check.
 */
public class CheckMsisdnResponse implements Serializable {
}
