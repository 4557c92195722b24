/*
 * Opens a web address in whatever app handles a VIEW intent, starting it from the application
 * context, and reports a missing address or a missing handler through errorMessage.
 */
package com.viewmodel;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.di.AppComponentHolder;
import com.olatv.tv.R;
import com.service.ServiceManager;

/**
 * Messages for the main screen, and opening the payment page in the browser.
 */
public class MainViewModel extends AndroidViewModel {
    ServiceManager serviceManager;
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public MainViewModel(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectMainViewModel(this);
    }

    /**
     * A missing address or browser is reported as an error message.
     */
    public void openWebPage(String url) {
        // Nothing is started for a null or empty address; an error message is posted instead.
        if (url == null || url.isEmpty()) {
            errorMessage.setValue("");
            return;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app can handle the address.
            errorMessage.setValue(getApplication().getString(R.string.missing_browser_component));
        }
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }
}
