package com.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import com.di.AppComponentHolder;
import com.service.ServiceManager;
import com.utils.DataSource;

/**
 * A view model that receives the ServiceManager, DataSource of the application graph when it is made.
 */
public class ViewModelY extends AndroidViewModel {
    ServiceManager serviceManager;
    DataSource dataSource;

    public ViewModelY(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectViewModelY(this);
    }
}
