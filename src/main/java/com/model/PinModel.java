package com.model;

/**
 * Body of a PIN change: the current PIN and the new one.
 */
public class PinModel {
    private final String oldPin;
    private final String newPin;

    public PinModel(String oldPin, String newPin) {
        this.oldPin = oldPin;
        this.newPin = newPin;
    }
}
