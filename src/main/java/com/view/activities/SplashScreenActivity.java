/*
 * Launch screen that sends the user to one of several next screens, depending on what
 * SplashViewModel reports. After setting the layout, initViewModel injects dependencies, binds
 * views and observes four LiveData streams before starting the view model. Dashboard data opens
 * MainActivity, a failed auto-login opens LoginActivity, and a password-change request opens
 * ShouldChangePasswordActivity. A web-login request overlays a WebView whose login redirect is
 * caught and passed back to the view model as a callback URL. An optional dialog can replace
 * ApiConfig.baseUrl before any of this starts.
 */
package com.view.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ApiConfig;
import com.di.AppComponentHolder;
import com.utils.AppConfig;
import com.utils.DataSource;
import com.utils.FragmentHelper;
import com.model.AssetVod;
import com.model.CarouselElement;
import com.model.dashboard.DashboardData;
import com.olatv.tv.R;
import com.viewmodel.SplashViewModel;

import java.util.ArrayList;
import java.util.Objects;

public class SplashScreenActivity extends FocusAwareActivity {

    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;
    @BindView(R.id.logo_image)
    ImageView logo;
    @BindView(R.id.splash_app_version)
    TextView splashAppVersion;

    private SplashViewModel viewModel;
    private AssetVod assetVod;
    private CarouselElement carouselElement;
    private Bundle extras;
    /**
     * When true, onCreate asks for a base URL before creating the view model; as initialised, the
     * view model starts directly.
     */
    private boolean environmentDialogNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        FragmentHelper.prepare(this);
        extras = getIntent().getExtras();

        if (environmentDialogNeeded) {
            showEnvironmentDialog();
        } else {
            initViewModel();
        }

        // LiveData delivers to the observers only once the activity is at least started, so
        // assetVod and carouselElement are set here before navigateToMain can run.
        if(extras != null){
            if( extras.containsKey("asset_title_extra") ){
                assetVod = (AssetVod) extras.getSerializable("asset_title_extra");
                carouselElement = (CarouselElement) extras.getSerializable("carousel_element_extra");
            }
        }

        // Relies on ButterKnife.bind in initViewModel having bound splashAppVersion; for example,
        // a version name 1.4 is shown as v1.4.
        String versionName = "v" +  DataSource.getVersionName(Objects.requireNonNull(getApplicationContext()));
        splashAppVersion.setText(versionName);
    }

    /**
     * Each observer below reacts to one outcome of viewModel.start; all but the web-login one
     * leave this screen.
     */
    private Observer<DashboardData> dashboardObserver = new Observer<DashboardData>() {
        @Override
        public void onChanged(DashboardData dashboardData) {
            SplashScreenActivity.this.navigateToMain(dashboardData);
        }
    };

    private Observer<Boolean> autoLoginObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean result) {
            SplashScreenActivity.this.onAutoLoginResult(result);
        }
    };

    private Observer<Void> changePasswordObserver = new Observer<Void>() {
        @Override
        public void onChanged(Void unused) {
            Intent intent = new Intent(SplashScreenActivity.this, ShouldChangePasswordActivity.class);
            SplashScreenActivity.this.startActivity(intent);
            // finish removes the splash screen, so back from the next screen does not return here.
            SplashScreenActivity.this.finish();
        }
    };

    private Observer<Void> webObserver = new Observer<Void>() {
        @Override
        public void onChanged(Void unused) {
            // Legacy login loads its page with default WebView settings. The other mode enables
            // JavaScript and removes the "; wv" token that marks WebView in the user agent, so the
            // login page sees a normal browser agent.
            final WebView webView = new WebView(SplashScreenActivity.this);
            if (AppConfig.isLegacyLogin()) {
                webView.loadUrl(ApiConfig.baseUrl + ApiConfig.loginPath);
            } else {
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString().replace("; wv", ""));
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(ApiConfig.baseUrl + ApiConfig.webLoginPath);
            }
            // The WebView fills the whole splash layout and is added on top of the logo and
            // version text.
            mainLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The client is set after loadUrl, and it intercepts the login redirect from then on.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // On the redirect, the WebView hides and the redirect's query is joined to the
                    // callback path with "&". For example, a query code=abc yields baseUrl +
                    // callback path + "&code=abc", which the view model then logs in with.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getUrl().toString().startsWith(ApiConfig.redirectUrl)) {
                        // The web view hides while the callback login runs.
                        webView.setVisibility(View.GONE);
                        if (AppConfig.isLegacyLogin()) {
                            viewModel.loginWithUrl(ApiConfig.baseUrl + ApiConfig.loginCallbackPath + "&" + request.getUrl().getQuery());
                        } else {
                            viewModel.loginWithUrl(ApiConfig.baseUrl + ApiConfig.webLoginCallbackPath + "&" + request.getUrl().getQuery());
                        }
                    }
                    // Returning the default result still lets the hidden WebView load the redirect
                    // URL.
                    return super.shouldOverrideUrlLoading(view, request);
                }

                // Below API 24 the web view calls only this form; from 24 the form above does.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && url.startsWith(ApiConfig.redirectUrl)) {
                        webView.setVisibility(View.GONE);
                        viewModel.loginWithUrl(ApiConfig.baseUrl + (AppConfig.isLegacyLogin() ? ApiConfig.loginCallbackPath : ApiConfig.webLoginCallbackPath) + "&" + Uri.parse(url).getQuery());
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }
    };

    /**
     * Only TRUE leads to the login screen; false or null keeps the splash screen waiting for
     * another outcome.
     */
    private void onAutoLoginResult(Boolean hasFailed){
        if(hasFailed == Boolean.TRUE){
            navigateToLogin();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must submit a base URL. The input
     * overwrites the global ApiConfig.baseUrl, and if initViewModel then throws, the dialog is
     * shown again.
     */
    private void showEnvironmentDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        alert.setView(input);


        alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ApiConfig.baseUrl = input.getText().toString();
                try {
                    initViewModel();
                } catch (Exception e) {
                    showEnvironmentDialog();
                }
            }
        });

        alert.setCancelable(false);
        alert.setTitle("Enter Environment");
        alert.setMessage("Example http://login.streaming.example:8081");
        alert.show();
    }

    private void navigateToLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void navigateToMain(DashboardData data){
        Intent intent = new Intent(this, MainActivity.class);
        // The casts require both lists to be ArrayList instances, which putExtra stores as
        // Serializable values.
        intent.putExtra("public_dashboard_list_extra", (ArrayList) data.getPublicDashboards());
        intent.putExtra("dashboard_elements_list_extra", (ArrayList) data.getDashboardElements());
        // The asset is forwarded only when both it and its carousel element came in with the
        // splash intent.
        if (assetVod != null && carouselElement != null) {
            intent.putExtra("asset_title_extra", assetVod);
            intent.putExtra("carousel_element_extra", carouselElement);
        }
        startActivity(intent);
        finish();
    }

    private void initViewModel() {
        // Injection and view binding happen here rather than in onCreate, so on the dialog path
        // they wait until a URL is submitted.
        AppComponentHolder.getComponent().injectSplashScreenActivity(this);
        ButterKnife.bind(this);

        viewModel = ViewModelProviders.of(this).get(SplashViewModel.class);

        viewModel.getDashboardData().observe(this, dashboardObserver);
        viewModel.getAutoLoginFailed().observe(this, autoLoginObserver);
        viewModel.getShouldChangePassword().observe(this, changePasswordObserver);
        viewModel.getShowWebLogin().observe(this, webObserver);

        // The presence of the key alone turns auto-login on; its value is never read.
        boolean autoLogin = extras != null && extras.containsKey("should_auto_login_extra");
        viewModel.start(autoLogin);
    }
}
