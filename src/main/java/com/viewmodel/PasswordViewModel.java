/*
 * Handles account settings for a signed-in user. Each action asks serviceManager for the API,
 * sends one request, and publishes the outcome through a LiveData field that the screen observes.
 * Values saved on the device live in AppConfig, and the session's login, user and customer live in
 * dataSource. Both fields are filled by the constructor and are used by every request method. No
 * method waits for another: password change, settings updates, customer loading and logout each
 * update dataSource when their answer arrives, and most failures end up as text in errorMessage.
 */
package com.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.di.AppComponentHolder;
import com.model.MdwDictionary;
import com.network.requests.UpdatePasswordRequest;
import com.network.requests.UpdateUserSettingsRequest;
import com.network.responses.CustomerResponse;
import com.network.responses.login.Contact;
import com.network.responses.login.LoginResponse;
import com.network.responses.login.User;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.AppConfig;
import com.utils.DataSource;
import com.utils.ErrorDialogs;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's account settings: password, language, quality and plan (kept on the
 * server and on the device), the subscriptions, the legal documents and logging out.
 */
public class PasswordViewModel extends ViewModel {
    ServiceManager serviceManager;
    DataSource dataSource;
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> passwordChanged = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> authState = new MutableLiveData<>();
    private final MutableLiveData<String> subscriptions = new MutableLiveData<>();
    private final MutableLiveData<Boolean> logoutEvent = new MutableLiveData<>();
    private final MutableLiveData<String> webUrl = new MutableLiveData<>();

    /**
     * Fills serviceManager and dataSource from the app component; every other method dereferences
     * them, so none may run before this.
     */
    public PasswordViewModel() {
        AppComponentHolder.getComponent().injectPasswordViewModel(this);
    }

    /**
     * Asks serviceManager for the API on each use rather than keeping one in a field.
     */
    private ApiService api() {
        return serviceManager.createService(ApiService.class);
    }

    public void changePassword(String oldPassword, String newPassword) {
        // loading goes true here and back to false in both callbacks, so a spinner bound to it
        // stops whether the server answers or the network fails.
        loading.setValue(true);
        api().updatePassword(new UpdatePasswordRequest(oldPassword, newPassword)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                loading.setValue(false);
                if (response.isSuccessful()) {
                    // Saved credentials are rewritten only when a user name is already saved,
                    // keeping the saved tenant and name and swapping in the new password.
                    // Integer.parseInt throws NumberFormatException if the saved tenant id is not
                    // a number.
                    if (AppConfig.getUserName() != null) {
                        AppConfig.setCredentials(Integer.parseInt(AppConfig.getTenantId()), AppConfig.getUserName(), newPassword);
                    }
                    // The stored sign-in still asks for the change; the next start signs in anew.
                    dataSource.clear();
                    passwordChanged.setValue(true);
                } else {
                    // A non-2xx answer becomes the server's message, as ErrorDialogs extracts it
                    // from the response.
                    errorMessage.setValue(ErrorDialogs.getServerMessage(response));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                loading.setValue(false);
                // The throwable's message is shown as it is and may be null.
                errorMessage.setValue(t.getMessage());
            }
        });
    }

    public User getUser() {
        return dataSource.getUser();
    }

    public Contact getContact() {
        return dataSource.getContact();
    }

    /**
     * The app languages to choose from (codes).
     */
    public List<String> getLanguages() {
        return Arrays.asList("en", "es");
    }

    /**
     * Fixed plan codes offered for setPlan, listed in this order.
     */
    public List<String> getPlans() {
        return Arrays.asList("BASIC", "PREMIUM");
    }

    public void setLanguage(String language) {
        // Saved on the device first, so the choice holds even if the server update fails; the
        // request carries only the language, with null for the other two settings.
        AppConfig.setLanguage(language);
        updateSettings(new UpdateUserSettingsRequest(language, null, null));
    }

    public void setQuality(String quality) {
        // Same pattern as setLanguage: AppConfig first, then a request with only the quality set.
        AppConfig.setQuality(quality);
        updateSettings(new UpdateUserSettingsRequest(null, quality, null));
    }

    public void setPlan(String plan) {
        // Unlike language and quality, the plan is not stored in AppConfig; it reaches the device
        // only through the user the server returns.
        updateSettings(new UpdateUserSettingsRequest(null, null, plan));
    }

    /**
     * The server answers with the user as it is now, which becomes the session's user.
     */
    private void updateSettings(UpdateUserSettingsRequest request) {
        User user = dataSource.getUser();
        // With no user in the session there is no id to address, so nothing is sent and no error
        // is published.
        if (user == null) return;
        api().updateUserSettings(user.getId(), request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A returned body replaces the stored login; an error status has no body in
                // Retrofit, so it is dropped without a message.
                if (response.body() != null) dataSource.setLogin(response.body());
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                errorMessage.setValue(t.getMessage());
            }
        });
    }

    /**
     * Reports whether a user is signed in and, for one, each subscription of the customer.
     */
    public void loadSettings() {
        // authState is published first, from the stored session alone, so the screen can switch
        // state before the customer request returns.
        authState.setValue(dataSource.isLoggedIn());
        if (!dataSource.isLoggedIn()) return;
        api().getCustomer().enqueue(new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                if (response.body() == null) return;
                // The customer is stored before its subscriptions are published.
                dataSource.setCustomer(response.body());
                if (response.body().getSubscriptions() == null) return;
                // Each subscription is set in turn, so the field ends up holding the last one; an
                // empty or missing list publishes nothing.
                for (String subscription : response.body().getSubscriptions()) subscriptions.setValue(subscription);
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The web address of a named document.
     */
    public void loadDocument(String name) {
        api().getDictionaryByName(name).enqueue(new Callback<MdwDictionary>() {
            @Override
            public void onResponse(Call<MdwDictionary> call, Response<MdwDictionary> response) {
                // A missing body covers both an error status and an empty success; either goes to
                // errorMessage instead of webUrl.
                if (response.body() != null) webUrl.setValue(response.body().getValue());
                else errorMessage.setValue(ErrorDialogs.getServerMessage(response));
            }

            @Override
            public void onFailure(Call<MdwDictionary> call, Throwable t) {
                errorMessage.setValue(t.getMessage());
            }
        });
    }

    /**
     * Ends the session on the server and forgets it and the saved credentials here.
     */
    public void logout() {
        // Both callbacks run finish, so the local session and saved credentials are dropped even
        // when the server refuses or cannot be reached.
        api().logout().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                finish();
            }

            // The session and credentials are removed before logoutEvent fires, so an observer
            // that reacts by showing sign-in finds nothing left.
            private void finish() {
                dataSource.clear();
                AppConfig.clearCredentials();
                logoutEvent.setValue(true);
            }
        });
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<Boolean> getPasswordChanged() {
        return passwordChanged;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<Boolean> getAuthState() {
        return authState;
    }

    public MutableLiveData<String> getSubscriptions() {
        return subscriptions;
    }

    public MutableLiveData<Boolean> getLogoutEvent() {
        return logoutEvent;
    }

    public MutableLiveData<String> getWebUrl() {
        return webUrl;
    }
}
