/*
 * Drives a two-step sign-in form. showStep swaps which field wrapper is visible, retitles the step
 * and points the keyboard at the active field. onContinue validates the active field and either
 * advances or calls signIn on the view model. Results come back through two LiveData observers set
 * in onActivityCreated: an error message is written under the form, and a sign-in launches the
 * splash activity and finishes this one. passwordStep is the only step state, and Back consults it
 * through hasInnerNavigation.
 */
package com.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.model.AssetVod;
import com.model.CarouselElement;
import com.obrora.Keyboard;
import com.olatv.tv.R;
import com.view.activities.SplashScreenActivity;
import com.viewmodel.SplashViewModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Signing in, in two steps with the on-screen keyboard: the user name, then the password. An empty
 * field is refused, a refused sign-in shows the server's message, and a sign-in starts the app
 * again from the splash screen (with the asset that led here, if any).
 */
public class LoginFragment extends BaseFragment {
    private EditText userName;
    private EditText password;
    private View userNameWrapper;
    private View passwordWrapper;
    private TextView stepTitle;
    private TextView error;
    private Keyboard keyboard;
    /**
     * False on the user name step, true on the password step; only showStep writes it.
     */
    private boolean passwordStep;
    private SplashViewModel viewModel;

    public static LoginFragment newInstance(boolean fromSettings) {
        LoginFragment fragment = new LoginFragment();
        // The arguments bundle always exists, so newInstanceForAsset and restartApp can add to it
        // and read it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static LoginFragment newInstanceForAsset(boolean fromSettings, AssetVod asset, CarouselElement element) {
        LoginFragment fragment = newInstance(fromSettings);
        // These are the keys restartApp looks for and copies into the splash intent.
        fragment.getArguments().putSerializable("asset_title_extra", asset);
        fragment.getArguments().putSerializable("carousel_element_extra", element);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        userName = view.findViewById(R.id.user_name);
        password = view.findViewById(R.id.password);
        userNameWrapper = view.findViewById(R.id.user_name_wrapper);
        passwordWrapper = view.findViewById(R.id.password_wrapper);
        stepTitle = view.findViewById(R.id.login_step_title);
        error = view.findViewById(R.id.login_error);
        keyboard = view.findViewById(R.id.kb);
        view.findViewById(R.id.continue_button).setOnClickListener(v -> onContinue());
        TextView.OnEditorActionListener done = (field, actionId, event) -> {
            // Other editor actions return false so the field handles them as usual.
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            onContinue();
            return true;
        };
        userName.setOnEditorActionListener(done);
        password.setOnEditorActionListener(done);
        // Runs last, after every view is found, since showStep uses all of them.
        showStep(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SplashViewModel.class);
        viewModel.getSignInError().observe(this, message -> error.setText(message));
        // The emitted value is not read; any emission restarts.
        viewModel.getSignedIn().observe(this, signedIn -> restartApp());
    }

    private void showStep(boolean passwordStep) {
        this.passwordStep = passwordStep;
        EditText field = passwordStep ? password : userName;
        userNameWrapper.setVisibility(passwordStep ? View.GONE : View.VISIBLE);
        passwordWrapper.setVisibility(passwordStep ? View.VISIBLE : View.GONE);
        stepTitle.setText(passwordStep ? R.string.login_password : R.string.login_user_name);
        error.setText("");
        // The keyboard is attached again, to the single visible field, on each step change; the
        // field callback does nothing.
        keyboard.attachToFields(field, new ArrayList<>(Collections.singletonList(field)), f -> { });
    }

    private void onContinue() {
        EditText field = passwordStep ? password : userName;
        // Trimmed, so a field holding only spaces counts as empty.
        if (field.getText().toString().trim().isEmpty()) {
            error.setText(passwordStep ? R.string.login_empty_password : R.string.login_empty_user_name);
        } else if (!passwordStep) {
            showStep(true);
        } else {
            error.setText("");
            // The user name is sent trimmed, the password exactly as typed.
            viewModel.signIn(userName.getText().toString().trim(), password.getText().toString());
        }
    }

    private void restartApp() {
        Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
        // Both extras are copied only when an asset was passed; the element may still be null.
        if (getArguments().containsKey("asset_title_extra")) {
            intent.putExtra("asset_title_extra", getArguments().getSerializable("asset_title_extra"));
            intent.putExtra("carousel_element_extra", getArguments().getSerializable("carousel_element_extra"));
        }
        startActivity(intent);
        // Finishing the host activity keeps Back from returning to the sign-in screen.
        getActivity().finish();
    }

    /**
     * True on the password step, which Back leaves for the user name.
     */
    public boolean hasInnerNavigation() {
        return passwordStep;
    }

    public void navigateBack() {
        // The typed user name stays in its field, since showStep clears only the error.
        showStep(false);
    }
}
