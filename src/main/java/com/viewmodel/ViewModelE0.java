package com.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
import com.service.ServiceManager;

/**
 * A view model that receives the ServiceManager, AppDatabase of the application graph when it is made.
 */
public class ViewModelE0 extends AndroidViewModel {
    ServiceManager serviceManager;
    AppDatabase database;

    public ViewModelE0(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectViewModelE0(this);
    }
}
