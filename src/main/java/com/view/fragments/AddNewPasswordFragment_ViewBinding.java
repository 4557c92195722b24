/*
 * Binds the views of AddNewPasswordFragment. The constructor finds each required view by id in the
 * inflated layout and stores it in the matching package-visible field, and unbind sets those
 * fields back to null. The findRequired helpers throw when a view is missing or has another type,
 * naming the quoted field in the message. The fragment receives this object from ButterKnife.bind
 * and calls unbind from onDestroy.
 */
package com.view.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.olatv.tv.R;
import com.obrora.Keyboard;

public class AddNewPasswordFragment_ViewBinding implements Unbinder {
  private AddNewPasswordFragment target;

  public AddNewPasswordFragment_ViewBinding(AddNewPasswordFragment target, View source) {
    this.target = target;

    // Looked up without a type check because the field is a plain View.
    target.loadingView = Utils.findRequiredView(source, R.id.progress_bar, "field 'loadingView'");
    target.oldPasswordTextInput = Utils.findRequiredViewAsType(source, R.id.oldPassword, "field 'oldPasswordTextInput'", EditText.class);
    target.passwordTextInput = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordTextInput'", EditText.class);
    target.repeatPasswordTextInput = Utils.findRequiredViewAsType(source, R.id.repeatePassword, "field 'repeatPasswordTextInput'", EditText.class);
    target.oldPasswordErrorLayout = Utils.findRequiredViewAsType(source, R.id.old_password_error_layout, "field 'oldPasswordErrorLayout'", RelativeLayout.class);
    target.passwordErrorLayout = Utils.findRequiredViewAsType(source, R.id.password_error_layout, "field 'passwordErrorLayout'", RelativeLayout.class);
    target.repeatPasswordErrorLayout = Utils.findRequiredViewAsType(source, R.id.repeat_password_error_layout, "field 'repeatPasswordErrorLayout'", RelativeLayout.class);
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.continue_button, "field 'continueButton'", Button.class);
    target.keyboard = Utils.findRequiredViewAsType(source, R.id.kb, "field 'keyboard'", Keyboard.class);
    target.form = Utils.findRequiredViewAsType(source, R.id.email_login_form, "field 'form'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddNewPasswordFragment target = this.target;
    // The target is cleared before the fields, so any later unbind call fails here instead of
    // silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's hold on the view hierarchy while the fragment object
    // lives on.
    target.loadingView = null;
    target.oldPasswordTextInput = null;
    target.passwordTextInput = null;
    target.repeatPasswordTextInput = null;
    target.oldPasswordErrorLayout = null;
    target.passwordErrorLayout = null;
    target.repeatPasswordErrorLayout = null;
    target.continueButton = null;
    target.keyboard = null;
    target.form = null;
  }
}
