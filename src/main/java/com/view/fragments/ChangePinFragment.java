/*
 * Reads the current and new parental PIN through the on-screen keyboard and checks locally that
 * the new PIN is exactly four digits. It then passes both to the parental-lock view model's
 * changePin. The returned Retrofit call runs asynchronously. Its callback either toasts and asks
 * MainActivity to swap in SettingsFragment, or writes an error into the message line. The three
 * view fields are set in onCreateView and read only later by submit and the callback.
 */
package com.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.di.AppComponentHolder;
import com.obrora.Keyboard;
import com.olatv.tv.R;
import com.utils.ToastHelper;
import com.view.activities.MainActivity;
import com.viewmodel.ParentalLockViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the parental PIN: the current PIN, then the new one (four digits). The server refuses a
 * wrong current PIN; a change returns to Settings.
 */
public class ChangePinFragment extends BaseFragment {
    private EditText oldPin;
    private EditText newPin;
    private TextView message;

    public static ChangePinFragment newInstance() {
        return new ChangePinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppComponentHolder.getComponent().injectChangePinFragment(this);
        View view = inflater.inflate(R.layout.fragment_change_pin, container, false);
        oldPin = view.findViewById(R.id.old_pin);
        newPin = view.findViewById(R.id.new_pin);
        message = view.findViewById(R.id.pin_message);
        view.findViewById(R.id.continue_button).setOnClickListener(v -> submit());
        Keyboard keyboard = view.findViewById(R.id.kb);
        // Both PIN fields go to the keyboard, which starts on the old PIN; the field callback does
        // nothing.
        keyboard.attachToFields(oldPin, new ArrayList<>(Arrays.asList(oldPin, newPin)), field -> { });
        return view;
    }

    private void submit() {
        // matches needs the whole text to fit, so 0420 passes while 123 or 12345 fail; the old PIN
        // is not checked here.
        if (!newPin.getText().toString().matches("\\d{4}")) {
            message.setText(R.string.pin_must_have_four_digits);
            return;
        }
        ViewModelProviders.of(this).get(ParentalLockViewModel.class)
                .changePin(oldPin.getText().toString(), newPin.getText().toString())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The reply can arrive after the fragment has left its activity, when
                        // getString and getActivity would fail, so it is dropped.
                        if (!isAdded()) return;
                        if (response.isSuccessful()) {
                            ToastHelper.show(getContext(), getString(R.string.pin_changed));
                            ((MainActivity) getActivity()).replaceFragment(SettingsFragment.newInstance(), "SettingsFragment");
                        } else {
                            // Any unsuccessful HTTP status is shown as a wrong PIN.
                            message.setText(R.string.fragment_login_wrong_pin);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (isAdded()) message.setText(R.string.connection_error);
                    }
                });
    }
}
