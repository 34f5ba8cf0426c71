/*
 * Maps each SettingsItem to the string that picks its holder: key returns the item's type field,
 * and the constants name the values holders declare in their @SubType annotations, such as
 * KEY_TYPE_EMAIL_EDIT_TEXT on SettingsEmailEditTextHolder.
 */
package com.obvitro.holders.settings;

import com.obvitro.holdem.GenericResolver;
import com.obvitro.sdk.SettingsItem;

public class SettingsItemResolver extends GenericResolver.SubResolver<SettingsItem>
{
    /**
     * Each constant's value equals its own name, so an item's type string can be compared directly
     * with these.
     */
    public static final String KEY_TYPE_SMALL_TEXT = "KEY_TYPE_SMALL_TEXT";
    public static final String KEY_TYPE_SMALL_ICON = "KEY_TYPE_SMALL_ICON";
    public static final String KEY_TYPE_BIG_ICON = "KEY_TYPE_BIG_ICON";
    public static final String KEY_TYPE_NO_ICON = "KEY_TYPE_NO_ICON";
    public static final String KEY_TYPE_PASSWORD_EDIT_TEXT = "KEY_TYPE_PASSWORD_EDIT_TEXT";
    public static final String KEY_TYPE_CONFIRM_PASSWORD_EDIT_TEXT = "KEY_TYPE_CONFIRM_PASSWORD_EDIT_TEXT";
    public static final String KEY_TYPE_ABOUT_YOU_EDIT_TEXT = "KEY_TYPE_ABOUT_YOU_EDIT_TEXT";
    public static final String KEY_TYPE_NAME_EDIT_TEXT = "KEY_TYPE_NAME_EDIT_TEXT";
    public static final String KEY_TYPE_EMAIL_EDIT_TEXT = "KEY_TYPE_EMAIL_EDIT_TEXT";
    public static final String KEY_TYPE_HANDLE_EDIT_TEXT = "KEY_TYPE_HANDLE_EDIT_TEXT";
    public static final String KEY_TYPE_URL = "KEY_TYPE_URL";
    public static final String KEY_TYPE_CHECKBOX = "KEY_TYPE_CHECKBOX";
    public static final String KEY_TYPE_TOGGLE = "KEY_TYPE_TOGGLE";
    public static final String KEY_TYPE_RADIO_BUTTON = "KEY_TYPE_RADIO_BUTTON";

    public static final String KEY_TYPE_EMAIL_FOOTER = "KEY_TYPE_EMAIL_FOOTER";

    /**
     * No fallback: a null or unlisted type is passed through unchanged.
     */
    @Override
    public String key(SettingsItem item)
    {
        return item.type;
    }
}
