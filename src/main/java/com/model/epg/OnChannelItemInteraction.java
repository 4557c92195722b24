package com.model.epg;

/**
 * Callbacks from the programme guide to its host. The guide calls onChannelItemSelected and
 * onDateSet; a host may implement them under the names onItemClicked and onDateChanged.
 */
public interface OnChannelItemInteraction<T> {
    default void onChannelItemSelected(T item, int position) {
        onItemClicked(item, position);
    }

    default void onDateSet(long time) {
        onDateChanged(time);
    }

    default void onItemClicked(T item, int position) {
    }

    default void onDateChanged(long time) {
    }
}
