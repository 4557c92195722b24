/*
 * Serializable payload pairing the fixed type STB with the configured device UUID.
 */
package com.network.requests;

import com.utils.AppConfig;

import java.io.Serializable;

public class DeviceRequest implements Serializable {

	String type = "STB";
	String uuid = AppConfig.getDeviceUuid();

}
