/*
 * Shows one adjustment as an inflated icon, text label, change dot and clickable underlay. Taps on
 * the underlay are reported to an OnTapListener together with this view and its bound item.
 * setItem binds the item's resources, selected state and changed() dot, and setSize sizes the
 * underlay.
 */
package com.obvitro.filters.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybetor.obvitro.plus.R;

public class AdjustmentView extends FrameLayout implements View.OnClickListener {

    View icon;
    View dot;
    TextView textView;
    View underlay;
    int width;
    int height;

    AdjustmentItem item;

    OnTapListener listener;

    public AdjustmentView(Context context) {
        super(context);
        init();
    }

    public AdjustmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdjustmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdjustmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the child views exist before setSize or setItem; only the
     * underlay takes clicks.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.colorkit_adjustmentview, this, true);
        icon = findViewById(R.id.ck_item_icon);
        textView = (TextView) findViewById(R.id.ck_item_text);
        underlay = findViewById(R.id.ck_item_underlay);
        underlay.setOnClickListener(this);
        dot = findViewById(R.id.ck_item_dot);
    }

    /**
     * Changes the underlay's existing layout params in place rather than replacing them.
     */
    public AdjustmentView setSize(int width, int height) {

        this.width = width;
        this.height = height;
        underlay.getLayoutParams().width = width;
        underlay.getLayoutParams().height = height;

        return this;
    }

    /**
     * item must not be null. The dot appears only while the item's value differs from its default.
     */
    public AdjustmentView setItem(AdjustmentItem item) {
        this.item = item;
        textView.setText(item.str_id());
        icon.setBackgroundResource(item.icon_id());
        setSelected(item.isSelected());
        dot.setVisibility(item.changed() ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Does nothing until a listener is set.
     */
    @Override public void onClick(View v) {
        if (listener != null) listener.onItemTap(this, item);
    }

    public AdjustmentView setOnTapListener(OnTapListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnTapListener {
        void onItemTap(AdjustmentView view, AdjustmentItem item);
    }
}
