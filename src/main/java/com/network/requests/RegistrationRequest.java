package com.network.requests;

import java.io.Serializable;

/**
 * Body of a registration.
 */
public class RegistrationRequest implements Serializable {
}
