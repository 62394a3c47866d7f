package com.mellavo.pao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellavo.pao.R;
import com.mellavo.pao.util.AppUtils;

/**
 * Small view helpers shared by the screens.
 */
public class UIUtils {

    /**
     * Fills the empty state included in root (layout view_empty) and returns it. The caller shows
     * or hides it.
     */
    public static View setEmptyView(View root, int drawableRes, String main, String desc) {
        View emptyView = root.findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(drawableRes);
        ((TextView) emptyView.findViewById(R.id.tv_empty_main)).setText(main);
        ((TextView) emptyView.findViewById(R.id.tv_empty_desc)).setText(desc);
        return emptyView;
    }

    /**
     * Shows the placeholder until the image loads, and for an empty url or a failed load.
     */
    public static void loadImageUsingPicasso(Context context, String url, ImageView imageView, int placeholderRes) {
        AppUtils.applyImageCache(context, url, imageView, placeholderRes, false, null);
    }

    /**
     * Does nothing when no view has the focus.
     */
    public static void hideKeyboard(View focused, Activity activity) {
        if (focused != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Shows the progress bar instead of the form, or the form again.
     */
    public static void showProgress(boolean show, ProgressBar progressBar, View form) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        form.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public static void hideProgress(ProgressBar progressBar, View form) {
        showProgress(false, progressBar, form);
    }

    /**
     * A dialog with an OK button; a null listener just closes it.
     */
    public static AlertDialog createOneButtonPopup(Context context, String title, String message,
                                                   DialogInterface.OnClickListener listener) {
        return createOneButtonPopup(context, title, message, listener, context.getString(android.R.string.ok));
    }

    public static AlertDialog createOneButtonPopup(Context context, String title, String message,
                                                   DialogInterface.OnClickListener listener,
                                                   String buttonLabel) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonLabel, listener)
                .create();
    }

    /**
     * A dialog whose positive button runs listener and whose Cancel button just closes it.
     */
    public static AlertDialog createTwoButtonPopup(Context context, String title, String message,
                                                   String positiveLabel,
                                                   DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
