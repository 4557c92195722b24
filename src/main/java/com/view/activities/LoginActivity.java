/*
 * Login screen that hosts a LoginFragment, built for a specific asset when the intent carries
 * asset and carousel extras and plain otherwise. Back first lets the fragment step back through
 * its own screens, and only when it has none left offers to exit the app through a dialog. Digit
 * keys are swallowed so they never reach the default key handling.
 */
package com.view.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.utils.AppConfig;
import com.utils.DialogHelper;
import com.utils.LocaleHelper;
import com.model.AssetVod;
import com.model.CarouselElement;
import com.olatv.tv.R;
import com.view.fragments.LoginFragment;

public class LoginActivity extends FocusAwareActivity {

    private LoginFragment loginFragment;
    private AssetVod assetVod;
    private CarouselElement carouselElement;

    @Override
    public void onBackPressed() {
        // Inner fragment navigation takes priority; the exit dialog appears only at the fragment's
        // first screen.
        if (loginFragment.hasInnerNavigation()) {
            loginFragment.navigateBack();
        }
        else{
            DialogHelper.showDialog(this,
                false,
                R.string.dialog_exit_title,
                R.string.dialog_exit_message,
                R.string.dialog_exit_button_ok,
                (dialog, which) -> {
                    // System.exit ends the whole process, not only this activity.
                    System.exit(0);
                    this.finish();
                },
                R.string.dialog_exit_button_cancel,
                (dialog, which) -> { }
                );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The configured language, as attachBaseContext has already applied it.
        LocaleHelper.setLocale(getBaseContext(), AppConfig.getLanguage());

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Both extras are read only when asset_title_extra is present; carousel_element_extra
            // may then still be absent, which gives a null carouselElement.
            if( extras.containsKey("asset_title_extra") ){
                assetVod = (AssetVod) getIntent().getExtras().getSerializable("asset_title_extra");
                // The asset's metadata content is cleared before the asset reaches the fragment,
                // so the fragment receives the asset without it.
                assetVod.getMetadata().setContent(null);
                carouselElement = (CarouselElement) getIntent().getExtras().getSerializable("carousel_element_extra");
            }
        }
        if (assetVod != null)
            loginFragment = LoginFragment.newInstanceForAsset(false,assetVod,carouselElement);
        else
            loginFragment = LoginFragment.newInstance(false);
        // Not added to the back stack, so the back key always reaches onBackPressed above instead
        // of popping the fragment.
        replaceFragment(R.id.login_container, loginFragment, "LoginFragment", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //If typed keyboard key is a digit, consume its event. Otherwise leave it up to the OS
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
