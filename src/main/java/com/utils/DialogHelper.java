package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.model.AssetVod;
import com.olatv.tv.R;

import java.util.List;

/**
 * The app's dialogs: a title (0 for none), a message and one or two buttons.
 */
public class DialogHelper {

    /**
     * The fullest form; the other showDialog methods are shapes of it.
     */
    public static AlertDialog showDialog(Context context, boolean cancelable, int title, int message,
                                         int positive, DialogInterface.OnClickListener onPositive,
                                         int negative, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (title != 0) builder.setTitle(title);
        if (message != 0) builder.setMessage(message);
        builder.setPositiveButton(positive, onPositive);
        if (negative != 0) builder.setNegativeButton(negative, onNegative);
        return builder.show();
    }

    public static AlertDialog showDialog(Context context, boolean cancelable, int title, int message,
                                         int button, DialogInterface.OnClickListener onClick) {
        return showDialog(context, cancelable, title, message, button, onClick, 0, null);
    }

    public static AlertDialog showDialog(Context context, int message, int button, DialogInterface.OnClickListener onClick) {
        return showDialog(context, false, 0, message, button, onClick, 0, null);
    }

    /**
     * A list to pick one entry from; the checked entry is marked (-1 for none).
     */
    public static AlertDialog showChoiceDialog(Activity activity, List<?> items, int checked, DialogInterface.OnClickListener onClick) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        return new AlertDialog.Builder(activity).setSingleChoiceItems(labels, checked, onClick).show();
    }

    /**
     * A preview-only asset cannot be played without a subscription.
     */
    public static AlertDialog showPreviewDialog(Activity activity, AssetVod asset) {
        return showDialog(activity, true, R.string.dialog_premium_content_title, R.string.dialog_premium_content_subtitle,
                R.string.dialog_premium_content_button_ok, (dialog, which) -> dialog.dismiss(), 0, null);
    }
}
