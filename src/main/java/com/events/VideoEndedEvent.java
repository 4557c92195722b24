package com.events;

/**
 * The player reached the end of the content.
 */
public class VideoEndedEvent {
}
