/*
 * Base of the release forms inside the sign release screen. On scope entry it stores the release
 * id, country list and tracking page name, and it registers the form on the scope's Otto bus until
 * scope exit. Each time a view is taken it binds the subclass's own fields through ButterKnife and
 * looks up the screen's headline and terms views; onDropView, or the next onTakeView, releases
 * that binding. Subclasses supply the layout, validation, data copy and tracking, and can call
 * getDateFromDatePicker and scrollToNearestView.
 */
package com.obvitro.ui.decorator;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.cybetor.obvitro.plus.R;
import com.obvitro.sdk.ReleaseRequest;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.squareup.otto.Bus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import mortar.MortarScope;

/**
 * One release form (model or property) shown inside the sign release screen, which drives it:
 * onEnterScope, onTakeView with the screen once the form is inflated into it, setData with the
 * release, then isFormValid and getData on submit, onDropView and onExitScope at the end.
 * The screen holds the headline (title, message), the terms checkbox and its hint
 * (need_accept_terms).
 */
public abstract class BaseReleaseDecorator {

    /**
     * Birth dates as the API writes them.
     */
    public static final SimpleDateFormat BIRTHDAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Read from the screen arguments on scope entry, then replaced by the release's own id in
     * setData.
     */
    protected String releaseId;
    protected String photoId;
    /**
     * Null when the presenter is not a Presenter.
     */
    protected String trackScreenName;
    protected List<SellerDetailsDecorator.Country> countryList;

    /**
     * Screen views set in onTakeView and null after onDropView, so a call that can arrive without
     * a view must check for null.
     */
    protected TextView title;
    protected TextView message;
    protected CheckBox checkBox;
    protected View needAcceptTerms;

    /**
     * The scope's event bus, held only between onEnterScope and onExitScope.
     */
    private Bus bus;
    private Unbinder unbinder;

    protected abstract int getFormLayoutId();

    protected abstract boolean isFormValid();

    /**
     * Copies the entered data into req and returns it.
     */
    protected abstract ReleaseRequest getData(ReleaseRequest req);

    public abstract void trackSubmit(boolean isFormValid);

    public abstract void trackNotNow();

    void onEnterScope(MortarScope scope, BasePresenter presenter) {
        // the form's pop-ups are named after the release as onTakeView makes them, before setData
        releaseId = presenter.getArguments().getString(SignReleaseDecorator.KEY_ID);
        countryList = SellerDetailsDecorator.initCountryCodes();
        trackScreenName = presenter instanceof Presenter ? ((Presenter) presenter).getTrackPageName() : null;
        bus = scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");
        // Registering lets the subclass's @Subscribe methods receive bus events; a scope without
        // the bus service gives null and the form stays unregistered.
        if (bus != null) bus.register(this);
    }

    void onExitScope() {
        if (bus != null) {
            bus.unregister(this);
            // Cleared so a repeated exit skips unregister, which Otto refuses for an object that
            // is not registered.
            bus = null;
        }
    }

    public void onTakeView(View view, Bundle savedInstanceState) {
        // Without this, a second onTakeView with no onDropView between would leave the earlier
        // view's listeners and fields bound.
        if (unbinder != null) unbinder.unbind();
        unbinder = ButterKnife.bind(this, view);
        // Looked up directly because these views belong to the screen, not to the form layout that
        // ButterKnife binds.
        title = view.findViewById(R.id.title);
        message = view.findViewById(R.id.message);
        checkBox = view.findViewById(R.id.checkbox);
        needAcceptTerms = view.findViewById(R.id.need_accept_terms);
    }

    public void onDropView(View view) {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        title = null;
        message = null;
        checkBox = null;
        needAcceptTerms = null;
    }

    /**
     * Takes the release's ids; role is the signer's relation to the release (modelIdentity).
     */
    protected void setData(ReleaseRequest req, String role) {
        releaseId = req.id;
        // First photo's id; null when the release has a null or empty photo list.
        photoId = req.photos != null && !req.photos.isEmpty() ? req.photos.get(0).id : null;
    }

    boolean isInParentalMode() {
        // Base forms are never in parental mode.
        return false;
    }

    /**
     * A tap on the terms text ticks or unticks the terms checkbox.
     */
    public void onCheckBoxTextTap(View v) {
        if (checkBox != null) checkBox.toggle();
    }

    /**
     * The picked date, at midnight.
     */
    protected Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight of the picked day in the
        // default time zone; DatePicker months are 0-based like Calendar's, so they pass straight
        // through.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    /**
     * Scrolls the form to the topmost of the views (those with an error) and focuses it.
     */
    protected void scrollToNearestView(List<View> views) {
        View nearest = null;
        // Example: error views at content tops 400 and 120 scroll the form to 120 and focus that
        // view.
        int nearestTop = Integer.MAX_VALUE;
        ViewGroup scroller = null;
        for (View view : views) {
            ViewGroup viewScroller = scrollerOf(view);
            // Views outside any scroll view are skipped; if all are skipped, or the list is empty,
            // nothing scrolls or takes focus.
            if (viewScroller == null) continue;
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            // Converts the view's rect into the scroller's content coordinates, so rect.top is the
            // scroll offset that brings the view to the top.
            viewScroller.offsetDescendantRectToMyCoords(view, rect);
            if (rect.top < nearestTop) {
                nearestTop = rect.top;
                nearest = view;
                scroller = viewScroller;
            }
        }
        if (nearest == null) return;
        // scrollerOf returns only ScrollView or NestedScrollView, so the cast in the else branch
        // holds.
        if (scroller instanceof ScrollView) ((ScrollView) scroller).smoothScrollTo(0, nearestTop);
        else ((NestedScrollView) scroller).smoothScrollTo(0, nearestTop);
        nearest.requestFocus();
    }

    private static ViewGroup scrollerOf(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            // The nearest scrolling ancestor wins, even when an outer one exists.
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) return (ViewGroup) parent;
            parent = parent.getParent();
        }
        return null;
    }
}
