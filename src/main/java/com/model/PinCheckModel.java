package com.model;

/**
 * Body of the PIN check: the PIN typed.
 */
public class PinCheckModel {
    private final String pin;

    public PinCheckModel(String pin) {
        this.pin = pin;
    }
}
