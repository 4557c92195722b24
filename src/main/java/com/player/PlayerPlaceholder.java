/*
 * Declares an empty public class with no fields or methods.
 */
package com.player;

public class PlayerPlaceholder {
}
