/*
 * One filter preview cell. It inflates a layout holding an image, a label, an overlay, a gradient
 * and a slider. setImage fixes the cell's path and size, and setItem then loads that image through
 * Picasso, center-cropped and filtered by the item's method index, with a tinted placeholder.
 * setImage must come before setItem, because setItem reads the stored path and size. Clicks on the
 * overlay are forwarded to the OnTapListener along with the bound item.
 */
package com.obvitro.filters.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetor.obvitro.plus.R;
import com.obvitro.filters.FileUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FilterView extends FrameLayout implements View.OnClickListener {

    public interface OnTapListener {
        void onItemTap(FilterView view, FilterItem item);
    }

    ImageView imageView;
    TextView textView;
    View overlay;
    View gradient;
    View slider;
    FilterItem item;
    String filepath;
    OnTapListener listener;
    int width;
    int height;
    ColorDrawable placeholder;

    public FilterView(Context context) {
        super(context);
        init();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared by all constructors. Only the overlay gets a click listener, so taps land there and
     * onClick forwards them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.colorkit_filterview, this, true);
        imageView = (ImageView) findViewById(R.id.ck_image);
        textView = (TextView) findViewById(R.id.ck_text);
        overlay = findViewById(R.id.ck_item_overlay);
        gradient = findViewById(R.id.ck_item_gradient);
        slider = findViewById(R.id.ck_item_slider);
        overlay.setOnClickListener(this);
        placeholder = new ColorDrawable(getResources().getColor(R.color.ck_txt_greyed));
    }

    /**
     * The image and overlay get the exact size; the gradient gets only the width, so its height
     * comes from the layout.
     */
    public FilterView setImage(String filepath, int width, int height) {

        this.filepath = filepath;
        this.width = width;
        this.height = height;
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        overlay.getLayoutParams().width = width;
        overlay.getLayoutParams().height = height;
        gradient.getLayoutParams().width = width;
        return this;
    }

    /**
     * Used both by cells and by FilterAdapter's prefetch. Both therefore build the same request
     * (path, size, crop, transformation key) and share Picasso cache entries.
     */
    public static RequestCreator picasso(Context ctx, String filepath, int width, int height, int methodIndex) {
        FilterTransformation trans = new FilterTransformation(methodIndex, ctx);
        return Picasso.get()
                .load(filepath)
                .resize(width, height)
                .centerCrop()
                .transform(trans);
    }

    public FilterView setItem(FilterItem item) {
        this.item = item;

        // The single placeholder drawable is reused on each bind, with its alpha reset from
        // FileUtils.stringToAlpha over the path plus the item name.
        placeholder.setAlpha(FileUtils.stringToAlpha(filepath + item.getName()));
        picasso(getContext(), filepath, width, height, this.item.getMethodIndex())
                .placeholder(placeholder)
                .into(imageView);

        // The overlay's selected state mirrors the item's so it can draw the highlight.
        overlay.setSelected(item.isSelected());

        // Index -1 is the case FilterTransformation leaves unfiltered, and it never shows a
        // slider; other items show it only while selected.
        if(this.item.getMethodIndex() == -1) {
            textView.setText(this.item.getName());
            slider.setVisibility(GONE);
        } else {
            textView.setText(this.item.getName());
            slider.setVisibility(item.isSelected() ? VISIBLE : GONE);
        }

        return this;
    }

    @Override
    public void onClick(View v) {
        // Taps that come before a listener is set are ignored; item is the one most recently
        // bound.
        if (listener != null) listener.onItemTap(this, item);
    }

    public FilterView setOnTapListener(OnTapListener listener) {
        this.listener = listener;
        return this;
    }
}
