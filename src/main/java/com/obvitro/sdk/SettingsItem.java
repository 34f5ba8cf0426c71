/*
 * Describes one row of a settings list: a type tag, display text and an optional image, hint or
 * active flag. It is built through overloaded constructors that all chain to the (type, text) one,
 * which sets a default id of "text_" plus the text. id(String) replaces that id and returns the
 * same item so calls can be chained.
 */
package com.obvitro.sdk;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.cybetor.obvitro.plus.App;

public class SettingsItem {
    public String id;
    public String type;
    //for image
    public @DrawableRes int imageRes;
    public String password;
    //for text+ebutton
    public boolean isActive;
    public String text;
    public Object image;
    public String hint;
    public int textRes;

    public SettingsItem(String type, String text) {
        this.id = "text_" + text;
        this.type = type;
        this.text = text;
    }

    public SettingsItem(String type, String text, String hint) {
        this(type, text);
        this.hint = hint;
    }

    public SettingsItem(String type, String text, @DrawableRes int imageRes) {
        this(type, text);
        this.imageRes = imageRes;
    }

    /**
     * textRes is resolved through App.the() before chaining, so the default id is built from the
     * localized string and changes with the language. textRes is kept so the resource can still be
     * read later.
     */
    public SettingsItem(String type, @StringRes int textRes, @DrawableRes int imageRes) {
        this(type, App.the().getString(textRes));
        this.imageRes = imageRes;
        this.textRes = textRes;
    }

    public SettingsItem(String type, String text, Object image, boolean isActive) {
        this(type, text);
        this.image = image;
        this.isActive = isActive;
    }

    public SettingsItem(String type, String text, boolean isActive) {
        this(type, text);
        this.isActive = isActive;
    }

    public SettingsItem(String type, String text, @DrawableRes int imageRes, boolean isActive) {
        this(type, text, imageRes);
        this.isActive = isActive;
    }

    /**
     * The id is fixed from the raw text before formatting. With text "Flickr" and isActive true,
     * the id stays "text_Flickr" while text becomes "Flickr", a space, then the connected string.
     * formatServiceText relies on isActive having already been set by the chained constructor.
     */
    public SettingsItem(String type,String text, @DrawableRes int imageRes, boolean isActive, boolean formatServiceText) {
        this(type, text, imageRes, isActive);
        if (formatServiceText)
            this.text = formatServiceText(App.the());
    }

    private String formatServiceText(Context context) {
        return isActive ? text + " " + context.getString(com.cybetor.obvitro.plus.R.string.settings_service_connected)
                : context.getString(com.cybetor.obvitro.plus.R.string.settings_service_connect) + " " + text;
    }

    public SettingsItem id(String id) {
        this.id = id;
        return this;
    }
}
