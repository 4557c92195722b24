package com.events;

/**
 * The player reached the end of the stream: the guide moves to the next programme.
 */
public class EpgRefreshEvent {
}
