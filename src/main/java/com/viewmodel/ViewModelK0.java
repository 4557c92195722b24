package com.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import com.di.AppComponentHolder;
import com.service.ServiceManager;

/**
 * A view model that receives the ServiceManager of the application graph when it is made.
 */
public class ViewModelK0 extends AndroidViewModel {
    ServiceManager serviceManager;

    public ViewModelK0(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectViewModelK0(this);
    }
}
