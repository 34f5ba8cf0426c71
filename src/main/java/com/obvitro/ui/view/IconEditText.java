/*
 * An edit text with an optional icon at its right end that shows one of two images. setup applies
 * the flags to input type, masking and icon, and onTouchEvent turns a tap on the icon into a call
 * to the nested OnClickListener with the current isActive. In password mode a tap flips isActive,
 * and the default listener reapplies setup so the text switches between masked and visible.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.cybetor.obvitro.plus.R;

public class IconEditText extends FallbackEditText {

    private boolean isIconVisible = false;
    private boolean isActive = false;
    private boolean isPassword = false;

    private Drawable iconActive;
    private Drawable iconInactive;
    private OnClickListener onClickListener;

    private OnClickListener defaultOnClickListener = new OnClickListener() {

        @Override
        public void onClick(boolean isActive) {
            // Runs after onTouchEvent has already flipped isActive. The selection start is saved
            // and restored because setup changes the input type and transformation, which can move
            // the cursor.
            int selectionStart = getSelectionStart();
            setup();
            invalidate();
            setSelection(selectionStart);
        }
    };

    public IconEditText(Context context) {
        super(context);
        init(context, null);
    }

    public IconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setIconVisible(boolean isIconVisible) {
        this.isIconVisible = isIconVisible;
        setup();
    }

    public void setPasswordInput(boolean isPassword) {
        this.isPassword = isPassword;
        isActive = true;
        // Installs the default listener, replacing any custom listener.
        this.onClickListener = defaultOnClickListener;
        setup();
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
        setup();
    }

    public boolean isActive() {
        return this.isActive;
    }

    /**
     * Takes the nested OnClickListener, which shadows View.OnClickListener inside this class, so
     * this overloads View's setter rather than replacing it.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void removeOnClickListener() {
        this.onClickListener = null;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconEditText);

        // Styleable indexes 0 to 3 are icon visibility, active icon, inactive icon and password
        // mode; the two signup drawables are the icon defaults.
        iconActive = ContextCompat.getDrawable(context, typedArray.getResourceId(1, R.drawable.signup_show));
        iconInactive = ContextCompat.getDrawable(context, typedArray.getResourceId(2, R.drawable.signup_dont_show));
        isIconVisible = typedArray.getBoolean(0, false);
        isPassword = typedArray.getBoolean(3, false);
        if (isPassword) {
            // Password mode starts active, meaning masked, with the default listener.
            isActive = true;
            onClickListener = defaultOnClickListener;
        }

        setup();
    }

    private void setup() {
        if (isPassword) {
            // Active means masked: the password variation with PasswordTransformationMethod.
            // Inactive shows the text as a visible password with no transformation. The typeface
            // is set back to default afterwards because password input types can change the font.
            int typeTextVariationPassword = isActive ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            setInputType(InputType.TYPE_CLASS_TEXT | typeTextVariationPassword );

            if (isActive) {
                setTransformationMethod(new PasswordTransformationMethod());
            } else {
                setTransformationMethod(null);
            }
            this.setTypeface(Typeface.DEFAULT);
        }

        if (isIconVisible) {
            // Only the right compound drawable is replaced; the other three keep their current
            // values.
            Drawable drawable = isActive ? iconActive : iconInactive;
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
        if (isIconVisible && event.getAction() == MotionEvent.ACTION_UP) {
            // Reads the bounds of the right drawable, which setup sets whenever the icon is
            // visible. Example: on a view 300 wide with right padding 16 and an icon 24 wide, taps
            // at x 260 or more count.
            int drawableWidth = getCompoundDrawables()[2].getBounds().width();
            // A tap counts as on the icon when it lands within the icon's width of the right edge,
            // less the right padding.
            if (event.getX() >= (this.getWidth() - this.getPaddingRight() - drawableWidth)) {
                // Only password mode flips the state. The listener gets the new value, and the
                // event still goes to the parent for normal editing.
                if (isPassword) {
                    isActive = !isActive;
                }
                if (onClickListener != null) {
                    onClickListener.onClick(isActive);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnClickListener {
        void onClick(boolean isActive);
    }
}
