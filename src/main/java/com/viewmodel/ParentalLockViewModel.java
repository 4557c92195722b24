package com.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.di.AppComponentHolder;
import com.google.gson.Gson;
import com.model.FavoriteChannelList;
import com.model.PinCheckModel;
import com.model.PinModel;
import com.service.ServiceManager;
import com.service.api.ApiService;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;

/**
 * The parental lock: which channels are locked (kept on the device), which of them the PIN has
 * opened for a while (UNLOCK_DURATION), and the PIN check on the server. Openings outlive the
 * screen that made them.
 */
public class ParentalLockViewModel extends ViewModel {
    public static final long UNLOCK_DURATION = 60 * 60 * 1000L;
    private static final Map<Integer, Long> unlockedUntil = new HashMap<>();

    ServiceManager serviceManager;
    private boolean locked;

    public ParentalLockViewModel() {
        AppComponentHolder.getComponent().injectParentalLockViewModel(this);
    }

    public Call<Void> verifyPin(String pin) {
        return serviceManager.createService(ApiService.class).checkPin(new PinCheckModel(pin));
    }

    /**
     * Replaces the PIN; the server refuses a wrong current PIN.
     */
    public Call<Void> changePin(String oldPin, String newPin) {
        return serviceManager.createService(ApiService.class).updatePin(new PinModel(oldPin, newPin));
    }

    public void unlockChannel(int channelId, Date until) {
        unlockedUntil.put(channelId, until.getTime());
    }

    public boolean isUnlocked(Integer channelId) {
        Long until = unlockedUntil.get(channelId);
        return until != null && until > System.currentTimeMillis();
    }

    /**
     * Forgets the openings that have run out.
     */
    public void refresh() {
        for (Iterator<Long> it = unlockedUntil.values().iterator(); it.hasNext(); ) {
            if (it.next() <= System.currentTimeMillis()) it.remove();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public FavoriteChannelList getLockedChannels(Context context) {
        return new Gson().fromJson(preferences(context).getString("locked_channels", null), FavoriteChannelList.class);
    }

    public void saveLockedChannels(Context context, FavoriteChannelList list) {
        preferences(context).edit().putString("locked_channels", new Gson().toJson(list)).apply();
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("parental_lock", Context.MODE_PRIVATE);
    }
}
