/*
 * Text field settings row. It holds a TextInputLayout root with a bound EditText, and subclasses
 * react to edits in afterTextChanged(). The watcher is attached only while the view is on screen
 * and is detached while bind() sets the text. That way, programmatic text never reaches
 * afterTextChanged() or gets written into a reused item. Subclasses call onTextChanged() to post a
 * change event on the bus.
 */
package com.obvitro.holders.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTextChanged;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.SettingsItem;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.otto.Bus;

public class SettingsEditTextHolder extends GenericHolder<SettingsItem> implements TextWatcher {

    @BindView(R.id.edit_text)
    protected EditText editText;

    protected Bus bus;

    /**
     * A delay in milliseconds, passed to postDelayed() by the subclasses.
     */
    protected static final int ERROR_DELAY = 666;

    public SettingsEditTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());

        // The row itself does not take clicks; input goes to the text field.
        itemView.setClickable(false);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        ((TextInputLayout)itemView).setHint(item.hint);

        // The watcher is detached before setText(), so the new item's text does not fire
        // afterTextChanged().
        editText.removeTextChangedListener(this);
        editText.setText(item.text);
        editText.addTextChangedListener(this);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Removing the watcher before adding it keeps a single copy attached, even if this runs
        // when the watcher is already present.
        editText.removeTextChangedListener(this);
        editText.addTextChangedListener(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        // A detached row stops watching, so a row that is off screen does not edit its item.
        editText.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * The event carries no data; listeners read the items themselves.
     */
    protected void onTextChanged() {
        bus.post(new OnTextChanged());
    }

    protected void adjustTabletPadding() {
        DeviceInfo deviceInfo = DeviceInfo.get(itemView);
        // Only a tablet in landscape gets 152 dp of left and right padding; the top and bottom
        // padding are kept.
        if (deviceInfo.isTablet && deviceInfo.isLandscape) {
            int padding = Tools.dp2px(152);
            itemView.setPadding(padding, itemView.getPaddingTop(), padding, itemView.getPaddingBottom());
        }
    }
}
