package com.events;

/**
 * The playing channel is about to change: the drawer closes.
 */
public class ChannelChangeEvent {
}
