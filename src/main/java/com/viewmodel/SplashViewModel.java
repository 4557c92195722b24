/*
 * Decides the first screen after launch and performs sign-in. start, the login screen's signIn and
 * the web callback loginWithUrl end in one of several places: autoLoginFailed, signedIn or
 * signInError, or proceed. proceed sends a login that must change password to
 * shouldChangePassword, and every other login through a customer fetch to loadDashboards.
 * loadDashboards publishes the dashboard list, with the first dashboard's elements, as
 * dashboardData. The session lives in dataSource and the saved credentials in AppConfig, and each
 * path that signs in stores the new login in dataSource.
 */
package com.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.di.AppComponentHolder;
import com.model.DashboardElement;
import com.model.PublicDashboard;
import com.model.dashboard.DashboardData;
import com.network.responses.CustomerResponse;
import com.network.responses.login.LoginResponse;
import com.olatv.tv.R;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.services.settings.Settings;
import com.utils.AppConfig;
import com.utils.DataSource;
import com.utils.ErrorDialogs;
import com.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Where the app goes at start. A stored session that the server still knows, or else the saved
 * credentials, lead on: to the password change when the server asks for one, otherwise to the
 * main screen with the dashboards loaded. Without either, sign-in is needed (auto-login failed).
 * The login screen signs in through here too.
 */
public class SplashViewModel extends AndroidViewModel {
    ServiceManager serviceManager;
    DataSource dataSource;
    Settings settings;
    private final MutableLiveData<DashboardData> dashboardData = new MutableLiveData<>();
    /**
     * Set to true on each dead end of start-up: no saved credentials, a failed session check, a
     * failed credential or web sign-in, or a failed dashboard list.
     */
    private final MutableLiveData<Boolean> autoLoginFailed = new MutableLiveData<>();
    /**
     * A Void LiveData: observers react to the setValue(null) itself, not to any value.
     */
    private final MutableLiveData<Void> shouldChangePassword = new MutableLiveData<>();
    private final MutableLiveData<Void> showWebLogin = new MutableLiveData<>();
    private final MutableLiveData<Boolean> signedIn = new MutableLiveData<>();
    private final MutableLiveData<String> signInError = new MutableLiveData<>();

    public SplashViewModel(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectSplashViewModel(this);
    }

    private ApiService api() {
        return serviceManager.createService(ApiService.class);
    }

    /**
     * With autoLogin the saved credentials sign in again even when a session is stored.
     */
    public void start(boolean autoLogin) {
        // With no stored login there is no session to check, so this goes straight to the saved
        // credentials, as autoLogin also forces.
        if (autoLogin || dataSource.getLogin() == null) {
            signInAgain();
            return;
        }
        // getCustomer serves as a check that the stored session still works on the server.
        api().getCustomer().enqueue(new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    proceed(dataSource.getLogin());
                } else {
                    // An error status or empty body means the session is no longer accepted, so
                    // the saved credentials are tried instead.
                    signInAgain();
                }
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
                // A network failure does not fall back to the saved credentials; start-up ends
                // here.
                autoLoginFailed.setValue(true);
            }
        });
    }

    private void signInAgain() {
        // All three saved values must be present; if any is missing, nothing is sent.
        if (AppConfig.getTenantId() == null || AppConfig.getUserName() == null || AppConfig.getPassword() == null) {
            autoLoginFailed.setValue(true);
            return;
        }
        // The login result is handed to the main looper because setValue must run there; the error
        // path uses postValue, which is allowed from any thread.
        Handler main = new Handler(Looper.getMainLooper());
        settings.login(Integer.parseInt(AppConfig.getTenantId()), AppConfig.getUserName(), response -> main.post(() -> {
            // The raw response body is cast to LoginResponse and stored as the session before
            // proceed uses it; Integer.parseInt above throws NumberFormatException for a
            // non-numeric saved tenant id.
            LoginResponse login = (LoginResponse) response.body();
            dataSource.setLogin(login);
            proceed(login);
        }), error -> autoLoginFailed.postValue(true));
    }

    /**
     * Signs in from the login screen; the credentials are saved for later starts.
     */
    public void signIn(String userName, String password) {
        // The tenant comes from LocaleHelper here, while signInAgain uses the tenant saved in
        // AppConfig.
        int tenantId = LocaleHelper.getTenantId(getApplication());
        api().login(tenantId, userName, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Credentials are saved only after the server accepts them, so a failed
                    // attempt leaves the saved ones untouched.
                    AppConfig.setCredentials(tenantId, userName, password);
                    dataSource.setLogin(response.body());
                    // Unlike the other paths, this does not call proceed; it only reports success
                    // through signedIn.
                    signedIn.setValue(true);
                } else {
                    String message = ErrorDialogs.getServerMessage(response);
                    // Uses the server message when ErrorDialogs finds one, else the generic error
                    // text; a network failure gets the connection error text instead.
                    signInError.setValue(message != null ? message : getApplication().getString(R.string.generic_error));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                signInError.setValue(getApplication().getString(R.string.connection_error));
            }
        });
    }

    /**
     * Completes a web sign-in at the callback address.
     */
    public void loginWithUrl(String url) {
        api().loginByUrl(url).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    dataSource.setLogin(response.body());
                    proceed(response.body());
                } else {
                    // A rejected or empty web sign-in gives the same signal as any failed
                    // start-up.
                    autoLoginFailed.setValue(true);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                autoLoginFailed.setValue(true);
            }
        });
    }

    private void proceed(LoginResponse login) {
        // A login that must change password stops here, and no customer or dashboards are loaded.
        if (login.isMustChangePassword()) {
            shouldChangePassword.setValue(null);
        } else {
            api().getCustomer().enqueue(new Callback<CustomerResponse>() {
                @Override
                public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                    // The customer is stored when present, and dashboards load whether or not the
                    // customer call succeeded, so a customer error never blocks start-up.
                    if (response.body() != null) dataSource.setCustomer(response.body());
                    loadDashboards();
                }

                @Override
                public void onFailure(Call<CustomerResponse> call, Throwable t) {
                    loadDashboards();
                }
            });
        }
    }

    /**
     * The drawer's dashboards and the rows of the first one.
     */
    private void loadDashboards() {
        // Uses the account's tenant when the session has an account, else the tenant for the
        // device locale.
        int tenantId = dataSource.getAccount() != null ? dataSource.getAccount().getTenantId() : LocaleHelper.getTenantId(getApplication());
        api().getDashboardByCountry(getApplication().getString(R.string.country_code), tenantId).enqueue(new Callback<List<PublicDashboard>>() {
            @Override
            public void onResponse(Call<List<PublicDashboard>> call, Response<List<PublicDashboard>> response) {
                ArrayList<PublicDashboard> dashboards = response.body() == null ? new ArrayList<>() : new ArrayList<>(response.body());
                // With no dashboards, or a first one without an elements address, the data is
                // published at once with no elements and the second request is skipped.
                if (dashboards.isEmpty() || dashboards.get(0).getElementsUrl() == null) {
                    dashboardData.setValue(new DashboardData(dashboards, new ArrayList<>()));
                    return;
                }
                // Only the first dashboard's elements are fetched; the others stay as plain list
                // entries.
                api().getDashboardElements(dashboards.get(0).getElementsUrl()).enqueue(new Callback<List<DashboardElement>>() {
                    @Override
                    public void onResponse(Call<List<DashboardElement>> call, Response<List<DashboardElement>> response) {
                        dashboardData.setValue(new DashboardData(dashboards,
                                response.body() == null ? new ArrayList<>() : new ArrayList<>(response.body())));
                    }

                    @Override
                    public void onFailure(Call<List<DashboardElement>> call, Throwable t) {
                        // A failed element request still publishes the dashboards with an empty
                        // element list, so start-up completes.
                        dashboardData.setValue(new DashboardData(dashboards, new ArrayList<>()));
                    }
                });
            }

            @Override
            public void onFailure(Call<List<PublicDashboard>> call, Throwable t) {
                // Without the dashboard list, start-up counts as failed.
                autoLoginFailed.setValue(true);
            }
        });
    }

    public MutableLiveData<DashboardData> getDashboardData() {
        return dashboardData;
    }

    public MutableLiveData<Boolean> getAutoLoginFailed() {
        return autoLoginFailed;
    }

    public MutableLiveData<Void> getShouldChangePassword() {
        return shouldChangePassword;
    }

    public MutableLiveData<Void> getShowWebLogin() {
        return showWebLogin;
    }

    public MutableLiveData<Boolean> getSignedIn() {
        return signedIn;
    }

    public MutableLiveData<String> getSignInError() {
        return signInError;
    }
}
