package com.network.responses;

import java.io.Serializable;

/**
 * Answer to a device provisioning.
 */
public class AutoProvisionResponse implements Serializable {
}
