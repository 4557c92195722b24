/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry). It serves no ads: an ad
 * request completes at once, on the UI thread, successfully and with no slots, so the player
 * goes straight to its content.
 */
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;

public class AdManager implements IAdManager {
    private int networkId;

    public static IAdManager getInstance(Context context) {
        return new AdManager();
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }

    private static class AdContext implements IAdContext {
        private final IConstants constants = new IConstants() {};
        private final Map<String, List<IEventListener>> listeners = new HashMap<>();

        /**
         * The activity and display base are ignored, since this stub never shows an ad.
         */
        @Override
        public void setActivity(Activity activity) {
        }

        @Override
        public void registerVideoDisplayBase(ViewGroup base) {
        }

        @Override
        public IConstants getConstants() {
            return constants;
        }

        @Override
        public void addEventListener(String type, IEventListener listener) {
            if (!listeners.containsKey(type)) listeners.put(type, new ArrayList<>());
            listeners.get(type).add(listener);
        }

        /**
         * The configuration and timeout are ignored and nothing is sent, whereas the SDK sends the
         * request to its ad server; here every request completes as a success with no slots.
         */
        @Override
        public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
            final Map<String, Object> data = new HashMap<>();
            data.put(constants.INFO_KEY_SUCCESS(), "true");
            final IEvent event = new IEvent() {
                public String getType() { return constants.EVENT_REQUEST_COMPLETE(); }
                public Map<String, Object> getData() { return data; }
            };
            new Handler(Looper.getMainLooper()).post(() -> {
                List<IEventListener> registered = listeners.get(event.getType());
                if (registered == null) return;
                for (IEventListener listener : new ArrayList<>(registered)) listener.run(event);
            });
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            return null;
        }

        @Override
        public List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) {
            return new ArrayList<>();
        }

        @Override
        public void setActivityState(IConstants.ActivityState state) {
        }

        @Override
        public void setVideoState(IConstants.VideoState state) {
        }
    }
}
