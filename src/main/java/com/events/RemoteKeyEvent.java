package com.events;

/**
 * A remote-control key the main screen did not handle itself.
 */
public class RemoteKeyEvent {
    private final int keyCode;

    public RemoteKeyEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
