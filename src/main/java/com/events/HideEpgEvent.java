package com.events;

/**
 * EventBus message without data.
 */
public class HideEpgEvent {
}
