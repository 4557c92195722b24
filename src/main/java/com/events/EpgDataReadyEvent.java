package com.events;

/**
 * The player became ready for the first time after a stream was loaded.
 */
public class EpgDataReadyEvent {
}
