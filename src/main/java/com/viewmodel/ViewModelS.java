package com.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import com.di.AppComponentHolder;
import com.service.ServiceManager;

/**
 * A view model that receives the ServiceManager of the application graph when it is made.
 */
public class ViewModelS extends AndroidViewModel {
    ServiceManager serviceManager;

    public ViewModelS(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectViewModelS(this);
    }
}
