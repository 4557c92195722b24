/*
 * Sends the new password in an update request and reports the outcome through two values. finished
 * becomes true on a successful response and false when the request itself fails, and error
 * receives the whole response when the server answers with an error code.
 */
package com.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.di.AppComponentHolder;
import com.network.requests.UpdatePasswordRequest;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.DataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets a new password while signing in (the reset flow): finished on success, the server's
 * refusal otherwise.
 */
public class NewPasswordViewModel extends ViewModel {
    ServiceManager serviceManager;
    DataSource dataSource;
    private final MutableLiveData<Boolean> finished = new MutableLiveData<>();
    /**
     * Holds the raw Retrofit response so an observer can read its status code and error body.
     */
    private final MutableLiveData<Response> error = new MutableLiveData<>();

    public NewPasswordViewModel() {
        AppComponentHolder.getComponent().injectNewPasswordViewModel(this);
    }

    public void setNewPassword(String password) {
        serviceManager.createService(ApiService.class).resetPassword(new UpdatePasswordRequest(null, password))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // A non-2xx answer leaves finished unchanged and sets only error.
                        if (response.isSuccessful()) finished.setValue(true);
                        else error.setValue(response);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A network failure sets finished to false rather than error, so observers
                        // of error do not see it.
                        finished.setValue(false);
                    }
                });
    }

    public MutableLiveData<Boolean> getFinished() {
        return finished;
    }

    public MutableLiveData<Response> getError() {
        return error;
    }
}
