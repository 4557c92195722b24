package com.network.requests;

import java.io.Serializable;

/**
 * Body of the partner creation during registration.
 */
public class CreatePartnerRequest implements Serializable {
}
