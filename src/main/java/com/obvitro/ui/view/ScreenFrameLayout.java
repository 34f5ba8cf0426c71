/*
 * Hosts the screen of the presenter found under the context's presenter service. The constructor
 * applies the presenter's optional theme, inflates the presenter's layout into itself, then calls
 * onViewInflated before takeView. After that, attach re-takes the view, detach drops it, and
 * visibility changes are forwarded to the presenter.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewGroupCompat;

import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;

public class ScreenFrameLayout extends FrameLayout {

    private Presenter presenter;

    public ScreenFrameLayout(Context context) {
        super(context);

        ViewGroupCompat.setTransitionGroup(this, true);

        presenter = (Presenter) context.getSystemService(BasePresenter.PRESENTER_SERVICE);
        // themer support
        int themeRes = presenter.getDecorators().getThemeRes();
        // A theme resource of zero or less means no override, and the plain context is used.
        if (themeRes > 0) {
            context = new ContextThemeWrapper(context, themeRes);
        }
        // add layout

        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflater is cloned whenever its context differs from the themed wrapper, so
        // inflation picks up the wrapper's theme.
        if (!inflater.getContext().equals(context)) {
            inflater = inflater.cloneInContext(context);
        }

        inflater.inflate(presenter.getLayoutId(), this, true);
        presenter.onViewInflated(this);
        presenter.takeView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The view was already taken in the constructor, so errors from taking it again on
            // attach are logged and swallowed.
            presenter.takeView(this);
        } catch (Exception e) { Log.e("ScreenFrameLayout", "onAttachedToWindow", e);}
    }
    @Override
    protected void onDetachedFromWindow() {
        presenter.dropView(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        presenter.onVisibilityChanged(visibility);
    }

    public static Presenter findPresenter(Context context) {
        return (Presenter) context.getSystemService(Presenter.PRESENTER_SERVICE);
    }
}
