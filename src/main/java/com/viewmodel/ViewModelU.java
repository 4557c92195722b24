package com.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import com.di.AppComponentHolder;
import com.service.ServiceManager;
import com.services.settings.Settings;
import com.utils.DataSource;

/**
 * A view model that receives the ServiceManager, DataSource, Settings of the application graph when it is made.
 */
public class ViewModelU extends AndroidViewModel {
    ServiceManager serviceManager;
    DataSource dataSource;
    Settings settings;

    public ViewModelU(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectViewModelU(this);
    }
}
