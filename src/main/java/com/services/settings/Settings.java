package com.services.settings;

import androidx.core.util.Consumer;

import com.di.AppComponentHolder;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.AppConfig;
import com.utils.AppLog;
import com.network.responses.login.LoginResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in again with the saved credentials when the session has expired. The callbacks run on
 * OkHttp's thread.
 */
public class Settings {
    ServiceManager serviceManager;

    public Settings() {
        AppComponentHolder.getComponent().injectSettings(this);
    }

    /**
     * Signs the saved user of the tenant in again; a refused sign-in reaches onError.
     */
    public void login(int tenantId, String userName, Consumer<Response> onSuccess, Consumer<Throwable> onError) {
        serviceManager.createService(ApiService.class).login(tenantId, userName, AppConfig.getPassword())
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            onSuccess.accept(response);
                        } else {
                            onError.accept(new IOException("Login refused with " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        onError.accept(t);
                    }
                });
    }

    /**
     * Renews the session of a signed-in user (user type 1) on the given server; a guest has
     * nothing to renew.
     */
    public void refreshSession(int userType, String vmsServer, Consumer<Response> onSuccess, Consumer<Throwable> onError) {
        if (userType == 0 || AppConfig.getTenantId() == null || AppConfig.getUserName() == null) {
            onError.accept(new IllegalStateException("No saved credentials"));
            return;
        }
        AppLog.log("Settings", "Renewing the session on " + vmsServer);
        login(Integer.parseInt(AppConfig.getTenantId()), AppConfig.getUserName(), onSuccess, onError);
    }
}
