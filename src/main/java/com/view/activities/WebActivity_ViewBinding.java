/*
 * View binder for WebActivity in ButterKnife's Unbinder form. The constructor finds the required
 * WebView by id under source and stores it in the activity's field; unbind nulls it and throws if
 * called again.
 */
package com.view.activities;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.olatv.tv.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  public WebActivity_ViewBinding(WebActivity target, View source) {
    this.target = target;

    target.webViewOrders = Utils.findRequiredViewAsType(source, R.id.webViewOrders, "field 'webViewOrders'", WebView.class);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewOrders = null;
  }
}
