/*
 * Stand-in for the Gemius stream-measurement player type. The app only casts a saved state to
 * it on a path that never runs (no Gemius player is ever set).
 */
package com.gemius.sdk.stream;

import java.io.Serializable;

public class Player implements Serializable {
}
