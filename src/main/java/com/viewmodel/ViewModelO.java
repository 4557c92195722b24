package com.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

/**
 * A view model that receives the ServiceManager, AppDatabase, DataSource of the application graph when it is made.
 */
public class ViewModelO extends AndroidViewModel {
    ServiceManager serviceManager;
    AppDatabase database;
    DataSource dataSource;

    public ViewModelO(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectViewModelO(this);
    }
}
