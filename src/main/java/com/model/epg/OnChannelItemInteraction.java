package com.model.epg;

/**
 * Callbacks from the programme guide to its host.
 */
public interface OnChannelItemInteraction<T> {
    void onChannelItemSelected(T item, int position);

    void onDateSet(long time);
}
