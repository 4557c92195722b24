/* Stand-in for the FreeWheel ad SDK: see tv.freewheel.ad.AdManager. */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    void setActivity(Activity activity);

    void registerVideoDisplayBase(ViewGroup base);

    IConstants getConstants();

    void addEventListener(String type, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    ISlot getSlotByCustomId(String customId);

    List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass);

    void setActivityState(IConstants.ActivityState state);

    void setVideoState(IConstants.VideoState state);
}
