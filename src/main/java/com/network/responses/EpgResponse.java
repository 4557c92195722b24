package com.network.responses;

import java.io.Serializable;

/**
 * A guide page the server describes by URL.
 */
public class EpgResponse implements Serializable {
}
