/*
 * Builds alert and progress dialogs on a ContextThemeWrapper carrying the app's popup dialog
 * style, so dialogs look the same from any context. theme() is the single place where that style
 * is chosen.
 */
package com.cybetor.obvitro.plus.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.cybetor.obvitro.plus.R;

public class DialogUtil {

    @SuppressWarnings("deprecation")
    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(new  ContextThemeWrapper(context,  theme()));
    }

    public static ProgressDialog getProgressDialog(Context context) {
        return new ProgressDialog(new ContextThemeWrapper(context, theme()));
    }

    @SuppressWarnings("WeakerAccess")
    private static @StyleRes int theme() {
        return R.style.ObviTro_Theme_DialogPopup;
    }
}
