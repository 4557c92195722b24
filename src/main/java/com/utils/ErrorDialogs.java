package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.olatv.tv.R;

import retrofit2.Response;

/**
 * Dialogs for failed requests. A server error carries its message as {"message": "..."}.
 */
public class ErrorDialogs {

    /**
     * Shows the server's message of a failed response, or the generic error when it has none.
     */
    public static void showErrorDialog(Activity activity, Response response, DialogInterface.OnClickListener onClick) {
        String message = getServerMessage(response);
        if (message == null) {
            showGenericError(activity);
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.ok, onClick != null ? onClick : (dialog, which) -> dialog.dismiss()).show();
    }

    public static String getServerMessage(Response response) {
        try {
            JsonObject body = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
            return body.has("message") ? body.get("message").getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void showGenericError(Context context) {
        DialogHelper.showDialog(context, R.string.generic_error, R.string.ok, (dialog, which) -> dialog.dismiss());
    }
}
