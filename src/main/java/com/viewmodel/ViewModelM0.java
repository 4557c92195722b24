package com.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import com.di.AppComponentHolder;
import com.service.ServiceManager;
import com.utils.DataSource;

/**
 * A view model that receives the ServiceManager, DataSource of the application graph when it is made.
 */
public class ViewModelM0 extends AndroidViewModel {
    ServiceManager serviceManager;
    DataSource dataSource;

    public ViewModelM0(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectViewModelM0(this);
    }
}
