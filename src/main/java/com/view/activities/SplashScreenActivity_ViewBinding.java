/*
 * View binder for SplashScreenActivity in ButterKnife's Unbinder form. The constructor finds each
 * required view by id under source, casts it and stores it in the activity's package-visible
 * field; findRequiredViewAsType throws if an id is missing or has the wrong type. unbind nulls
 * those fields.
 */
package com.view.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.olatv.tv.R;

public class SplashScreenActivity_ViewBinding implements Unbinder {
  private SplashScreenActivity target;

  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logo'", ImageView.class);
    target.splashAppVersion = Utils.findRequiredViewAsType(source, R.id.splash_app_version, "field 'splashAppVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashScreenActivity target = this.target;
    // Calling unbind twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.logo = null;
    target.splashAppVersion = null;
  }
}
