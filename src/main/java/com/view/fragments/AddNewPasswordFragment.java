/*
 * Collects an old password, a new password and its repetition, validates them, and hands the
 * result to a view model. When hosted by LoginActivity it calls setNewPassword with the new
 * password alone; anywhere else it calls changePassword with the old and new passwords. onCreate
 * obtains the PasswordViewModel, onCreateView binds the views and wires the listeners and the
 * on-screen keyboard, and onActivityCreated subscribes to the loading, success, finish and error
 * LiveData. A successful change shows a non-cancelable dialog whose OK button opens the splash
 * screen, while a finished new-password flow just closes the hosting activity.
 */
package com.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.di.AppComponentHolder;
import com.olatv.tv.R;
import com.utils.ErrorDialogs;
import com.utils.InputValidator;
import com.view.activities.LoginActivity;
import com.view.activities.SplashScreenActivity;
import com.viewmodel.NewPasswordViewModel;
import com.viewmodel.PasswordViewModel;
import com.obrora.Keyboard;

import java.util.ArrayList;

import retrofit2.Response;

public class AddNewPasswordFragment extends BaseFragment implements View.OnClickListener  {

    @BindView(R.id.progress_bar)
    View loadingView;
    @BindView(R.id.oldPassword)
    EditText oldPasswordTextInput;
    @BindView(R.id.password)
    EditText passwordTextInput;
    @BindView(R.id.repeatePassword)
    EditText repeatPasswordTextInput;
    @BindView(R.id.old_password_error_layout)
    RelativeLayout oldPasswordErrorLayout;
    @BindView(R.id.password_error_layout)
    RelativeLayout passwordErrorLayout;
    @BindView(R.id.repeat_password_error_layout)
    RelativeLayout repeatPasswordErrorLayout;
    @BindView(R.id.continue_button)
    Button continueButton;
    @BindView(R.id.kb)
    Keyboard keyboard;
    @BindView(R.id.email_login_form)
    RelativeLayout form;

    private Unbinder unbinder;
    /**
     * Scoped to this fragment through ViewModelProviders.of(this); its loading and passwordChanged
     * streams drive the progress view and the success dialog.
     */
    private PasswordViewModel passwordViewModel;
    /**
     * Assigned only in onActivityCreated, unlike passwordViewModel, which onCreate creates.
     */
    private NewPasswordViewModel newPasswordViewModel;

    /**
     * Only the continue button and the new and repeat fields get listeners, so editing the
     * old-password field never hides its error layout.
     */
    private void initListeners() {
        continueButton.setOnClickListener(this);
        setupRepeatPasswordInput();
        setupPasswordInput();
    }

    private void observeLoading(Boolean isLoading) {
        // Anything other than Boolean.TRUE, including null, hides the progress view.
        showLoading(isLoading == Boolean.TRUE);
    }

    private void observeSuccess(Boolean successful) {
        // Only a true value opens the dialog; false or null does nothing.
        if (successful == Boolean.TRUE) {
            showSuccessDialog();
        }
    }

    private void observeFinish(Boolean finish) {
        if (finish == Boolean.TRUE) {
            // Closes the whole hosting activity once the new-password flow reports it is done.
            getActivity().finish();
        }
    }

    private void showError(Response error) {
        // The error dialog is skipped whenever getActivity() returns null.
        if (getActivity() != null) {
            ErrorDialogs.showErrorDialog(getActivity(), error, null);
        }
    }

    /**
     * The intent is built from getActivity() before the captured activity is finished.
     */
    private void navigateToSplash(Activity activity, DialogInterface dialog, int which) {
        // Dismisses the dialog, opens SplashScreenActivity and then finishes the activity captured
        // when the dialog was built, so this screen is not left behind the splash screen.
        dialog.dismiss();
        startActivity(new Intent(getActivity(), SplashScreenActivity.class));
        activity.finish();
    }

    public static AddNewPasswordFragment newInstance() {
        return new AddNewPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so onActivityCreated can attach observers to it.
        passwordViewModel = ViewModelProviders.of(this).get(PasswordViewModel.class);
        // Registers this fragment with the app's dependency-injection component after the view
        // model has been obtained.
        AppComponentHolder.getComponent().injectAddNewPasswordFragment(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_new_password, container, false);
        // Binding must come before initListeners, which sets listeners on the bound fields.
        unbinder = ButterKnife.bind(this, view);
        initListeners();
        hideKeyboard(form);
        ArrayList fields = new ArrayList<>();
        fields.add(oldPasswordTextInput);
        fields.add(passwordTextInput);
        fields.add(repeatPasswordTextInput);
        // The custom Keyboard is attached to all three password fields; the callback passed last
        // ignores its argument.
        keyboard.attachToFields(oldPasswordTextInput, fields, inputField -> { });
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears every bound view reference; the binding throws IllegalStateException if this runs
        // twice.
        unbinder.unbind();
        super.onDestroy();
    }

    private void showLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.continue_button) {
            // The checks short-circuit in order: new password, old password, then the match, so
            // validation stops at the first failure and later error layouts are not updated.
            if (InputValidator.validatePassword(passwordTextInput, passwordErrorLayout) &&
                InputValidator.validatePassword(oldPasswordTextInput, oldPasswordErrorLayout) &&
                InputValidator.validatePasswordsMatch(passwordTextInput, repeatPasswordTextInput, repeatPasswordErrorLayout)) {

                // The host activity picks the request, so the same form serves both the login flow
                // and a signed-in password change.
                if (getActivity() instanceof LoginActivity) {
                    newPasswordViewModel.setNewPassword(String.valueOf(passwordTextInput.getText()));
                } else {
                    passwordViewModel.changePassword(String.valueOf(oldPasswordTextInput.getText()), String.valueOf(passwordTextInput.getText()));
                }
            }
        }
    }

    private void setupPasswordInput() {
        passwordTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the new-password field only validates and shows the error without
                // submitting; returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputValidator.validatePassword(passwordTextInput, passwordErrorLayout);
                    return true;
                }
                return false;
            }
        });

        passwordTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error; INVISIBLE keeps the layout's space, so the form does
                // not shift.
                passwordErrorLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setupRepeatPasswordInput() {
        repeatPasswordTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done here submits like the continue button, but it checks only the new
                    // password and the match, not the old password.
                    if (InputValidator.validatePassword(passwordTextInput, passwordErrorLayout) &&
                            InputValidator.validatePasswordsMatch(passwordTextInput, repeatPasswordTextInput, repeatPasswordErrorLayout)) {

                        if (getActivity() instanceof LoginActivity) {
                            newPasswordViewModel.setNewPassword(String.valueOf(passwordTextInput.getText()));
                        } else {
                            passwordViewModel.changePassword(String.valueOf(oldPasswordTextInput.getText()), String.valueOf(passwordTextInput.getText()));
                        }

                    }
                    // The action is consumed whether or not validation passed.
                    return true;
                }
                return false;
            }
        });

        repeatPasswordTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the repeat field hides the mismatch error.
                repeatPasswordErrorLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void showSuccessDialog() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the OK button is the only way out of the dialog.
        builder.setCancelable(false);
        builder.setTitle(R.string.empty);
        builder.setMessage(R.string.fragment_add_new_password_success_message);
        // The activity captured above is passed on so the listener finishes that same activity.
        builder.setNeutralButton(R.string.ok, (dialog, which) -> navigateToSplash(activity, dialog, which));
        builder.show();
    }

    @Override
    public boolean consumesBackPress() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both observers use this fragment as lifecycle owner, so updates arrive only while it is
        // started.
        passwordViewModel.getLoading().observe(this, this::observeLoading);
        passwordViewModel.getPasswordChanged().observe(this, this::observeSuccess);

        // Errors are observed only on NewPasswordViewModel, so only its failures reach showError.
        newPasswordViewModel = ViewModelProviders.of(this).get(NewPasswordViewModel.class);
        newPasswordViewModel.getFinished().observe(this, this::observeFinish);
        newPasswordViewModel.getError().observe(this, this::showError);
    }
}
