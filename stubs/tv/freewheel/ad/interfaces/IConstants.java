/* Stand-in for the FreeWheel ad SDK: see tv.freewheel.ad.AdManager. */
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum TimePositionClass {PREROLL, MIDROLL, POSTROLL, OVERLAY, DISPLAY, PAUSE_MIDROLL}

    enum ActivityState {STARTED, RESUMED, PAUSED, STOPPED, DESTROYED}

    enum VideoState {COMPLETED}

    enum IdType {CUSTOM, FREEWHEEL}

    enum VideoAssetDurationType {EXACT}

    enum VideoAssetAutoPlayType {ATTENDED}

    default String INFO_KEY_SUCCESS() { return "success"; }

    default String INFO_KEY_SLOT_CUSTOM_ID() { return "customId"; }

    default String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }

    default String EVENT_SLOT_STARTED() { return "slotStarted"; }

    default String EVENT_SLOT_ENDED() { return "slotEnded"; }

    default String ADUNIT_PREROLL() { return "preroll"; }

    default String ADUNIT_MIDROLL() { return "midroll"; }

    default String ADUNIT_POSTROLL() { return "postroll"; }

    default String ADUNIT_OVERLAY() { return "overlay"; }
}
