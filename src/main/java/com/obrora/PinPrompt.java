/*
 * Runs a caller's action behind the user's parental PIN. With PIN checking off the action runs at
 * once; with it on, a dialog with an on-screen keyboard collects the PIN and passes it to
 * ParentalLockViewModel.verifyPin, whose asynchronous answer runs the action, shows a wrong-PIN
 * alert, or on a request failure shows the generic error dialog. A null user means the action
 * never runs, and with PIN checking on so does a null context.
 */
package com.obrora;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.network.responses.login.User;
import com.olatv.tv.R;
import com.utils.ErrorDialogs;
import com.viewmodel.ParentalLockViewModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinPrompt {
    private final User user;
    private final ParentalLockViewModel viewModel;
    private final Context context;

    public PinPrompt(User user, ParentalLockViewModel viewModel, Context context) {
        this.user = user;
        this.viewModel = viewModel;
        this.context = context;
    }

    /**
     * Not cancelable, so back does not close it and only the OK button dismisses it; nothing is
     * shown without a context.
     */
    private void showWrongPinDialog() {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.empty);
        builder.setMessage(R.string.fragment_login_wrong_pin);
        builder.setNeutralButton(R.string.ok, (dialog, id) -> {
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * The two checks exclude each other, so the action runs at most once per call, either
     * synchronously here or later from the verification callback; on cancel, failure or a rejected
     * PIN it never runs.
     */
    public void runIfPinVerified(Runnable runnable) {
        if (user != null && (!user.isPinEnabled())) {
            runnable.run();
        }

        if (user != null && user.isPinEnabled()) {
            if (context == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(context.getString(R.string.enter_pin));
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.pin_entry_dialog, null, false);
            EditText pinInput = dialogView.findViewById(R.id.input);
            KeyEditWrapper pinInputWrapper = dialogView.findViewById(R.id.input_wrapper);
            Keyboard keyboard = dialogView.findViewById(R.id.kb);
            ArrayList<EditText> edittexts = new ArrayList<EditText>();
            edittexts.add(pinInput);
            // pinInput is passed both as the current field and as the only entry in the field
            // list; the callback given here does nothing.
            keyboard.attachToFields(pinInput, edittexts, (editText -> {

            }));

            // The prev/next row and the custom key are hidden only if present, since findViewById
            // returns null for an id the keyboard's layout lacks.
            LinearLayout linearLayout = keyboard.findViewById(R.id.keyboard_prev_next);

            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }

            KeyButton button = keyboard.findViewById(R.id.custom_button);

            if (button != null) {
                button.setVisibility(View.INVISIBLE);
            }

            pinInput.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            builder.setView(dialogView);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String pin = pinInput.getText().toString();

                    viewModel.verifyPin(pin).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Any 2xx status counts as verified: 200 or 204 divides to 2 and runs
                            // the action, while 401 divides to 4 and shows the wrong-PIN alert
                            // instead.
                            if (response != null && response.code() / 100 == 2) {
                                runnable.run();
                            } else {
                                showWrongPinDialog();
                            }
                            dialogInterface.dismiss();
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // A request that fails outright is reported as a generic error, not as
                            // a wrong PIN, and the action is not run.
                            ErrorDialogs.showGenericError(context);
                            dialogInterface.cancel();
                        }
                    });
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            AlertDialog alertDialog = builder.create();

            // The buttons are fetched only after show, because AlertDialog creates them when the
            // dialog is first shown and getButton returns null before that.
            alertDialog.show();

            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The cast expects the dialog's button bar to be a LinearLayout; weights 50 and 10
            // give the positive button five times the negative one's share of the weighted space.
            LinearLayout.LayoutParams positiveParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            positiveParams.weight = 50.0f;
            positiveButton.setLayoutParams(positiveParams);
            // The OK label set on the builder is replaced here by the enter-PIN string.
            positiveButton.setText(context.getString(R.string.enter_pin));

            positiveButton.setTextColor(context.getResources().getColor(R.color.white_1));
            positiveButton.setBackground(context.getDrawable(R.drawable.key_button));

            LinearLayout.LayoutParams negativeParams = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
            negativeParams.weight = 10.0f;
            negativeButton.setLayoutParams(negativeParams);
            negativeButton.setBackground(context.getDrawable(R.drawable.key_button));
            negativeButton.setTextColor(context.getResources().getColor(R.color.white_1));
        }

    }
}
