/*
 * Presents a list as a bottom sheet over a translucent window: the recycler is the sheet, the
 * title comes from the arguments, and hiding the sheet finishes the activity. On first creation
 * the sheet starts pushed down by its peek height and slides into place once, either right away or
 * when coordinated data shows content; a NOTHING_HERE signal before that closes the activity. Taps
 * on the root view and dismiss both hide the sheet, and the callback then finishes the activity
 * with no transition animation. configFor puts the localized title into the route bundle read by
 * onTakeView and setupRecycler.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.RunnableAfterResume;
import com.obvitro.activity.BaseActivity;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;
import com.obvitro.transition.AnimDefaults;
import com.obvitro.util.ResourceViewFactory;
import com.obvitro.utils.Threading;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class BottomSheetDecorator extends BindableDeco implements Deco.DataCoordinatorDecorator {
    /**
     * Sentinel sent as coordinated data to mean the list is empty; as a plain Object, equals
     * matches only this one instance.
     */
    public static final Object NOTHING_HERE = new Object();

    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.appbar) AppBarLayout appbar;
    @BindView(butterknife.R.id.title) TextView title;

    private BottomSheetBehavior behavior;

    /**
     * Stays true until the slide-up starts; it keeps the animation to a single run and limits the
     * NOTHING_HERE close to the time before it.
     */
    private boolean slideUp = true;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                Activity activity = getDecorated().activity();
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The app bar shows only at offset 1.0, when the sheet is fully expanded, and is
            // hidden at every other offset.
            appbar.setVisibility(slideOffset == 1.0f ? View.VISIBLE : View.INVISIBLE);
        }
    };

    @Override public void onViewInflated(View view) {
        super.onViewInflated(view);

        BaseActivity ba = (BaseActivity) BaseActivity.findActivity(view.getContext());
        // make the window background translucent
        ba.getWindow().setBackgroundDrawableResource(R.color.colorMaterialTranslucent);
    }

    @Override public void onTakeView(View view, Bundle bundle) {
        super.onTakeView(view, bundle);

        Bundle in = getDecorated().getArguments();
        title.setText(in.getString(Intent.EXTRA_TITLE));

        behavior = BottomSheetBehavior.from(recycler);
        behavior.setBottomSheetCallback(bottomSheetCallback);

        // Only on first creation; after a state restore no offset is applied and no slide is
        // started.
        if(bundle == null) {
            recycler.setTranslationY(behavior.getPeekHeight());
            slideUpIfNecessary(null);
        }
    }

    @Override public void setupRecycler(RecyclerView recycler, WrapAdapter wrapAdapter, GenericAdapter genericAdapter) {
        String tt = getDecorated().getArguments().getString(Intent.EXTRA_TITLE);
        // The same title also appears as the list's first header, built from view_share_title.
        wrapAdapter.addHeaderFactory(new HeaderTitleFactory(tt));
    }

    @Override public void onDropView(View view) {
        if(behavior != null) {
            behavior.setBottomSheetCallback(null);
            behavior = null;
        }
        super.onDropView(view);
    }

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext rc, Object params, Bundle bundle) {
        if (params instanceof Map) {
            Map<String, Object> args = (Map) params;

            // Only Map params are read; the title entry is a resource name, resolved to an id and
            // then to a string. Any other params leave the bundle alone, and the route is always
            // accepted.
            bundle.putString(Intent.EXTRA_TITLE,
                App.the().getResources().getString(
                RouterLoader.getResIDByName(App.the(), (String) args.get("title")) ));
        }
        return true;
    }
    @Override public void onCoordinatedData(Object o) {
        // After the slide-up, NOTHING_HERE no longer closes the screen: it falls through to
        // slideUpIfNecessary, which does nothing because slideUp is now false.
        if(slideUp && NOTHING_HERE.equals(o)) {
            getDecorated().activity().finish();
        } else {
            slideUpIfNecessary(o);
        }
    }

    private void slideUpIfNecessary(Object o) {
        try {
            // Slides when the data is a non-empty list, or when the adapter holds fewer than 2
            // items. For example, an empty list with a 3-item adapter keeps waiting. A null
            // adapter throws, and the error is swallowed with slideUp still true.
            boolean mt = (o instanceof List && ((List) o).size() > 0) || recycler.getAdapter().getItemCount() < 2;

            if(mt && slideUp) {
                slideUp = false;
                // animate appearance
                new SlideUp((BaseActivity) getDecorated().activity(), this).run();
            }
        } catch (Throwable t) {}
    }

    @OnClick(R.id.root)
    public void onClick(View view) {
        // Hiding fires the sheet callback, which finishes the activity.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Holds the decorator weakly so a pending run does not keep it alive; when it runs it animates
     * the recycler from its offset to translationY 0 over 300 ms.
     */
    private static class SlideUp extends RunnableAfterResume {

        WeakReference<BottomSheetDecorator> _bsd;

        public SlideUp(BaseActivity activity, BottomSheetDecorator bottomSheetDecorator) {
            super(activity);
            _bsd = new WeakReference<>(bottomSheetDecorator);
        }

        @Override public void runOnResume(final BaseActivity activity) {
            try {
                _bsd.get().recycler.animate()
                    .translationY(0)
                    .setInterpolator(AnimDefaults.INTERPOLATOR_APPEAR)
                    .setDuration(300)
                    .start();
            } catch (Throwable t) {
                // most likely because of WeakReference
            }
        }
    }

    /**
     * Header inflated from view_share_title; onCreated casts the view, so that layout's root must
     * be a TextView.
     */
    public static final class HeaderTitleFactory extends ResourceViewFactory {
        String title;

        public HeaderTitleFactory(String title) {
            super(R.layout.view_share_title);
            this.title = title;
        }

        @Override protected void onCreated(View view) {
            ((TextView)view).setText(title);
        }
    }

    /**
     * Used by dismiss; behavior is checked because the view may be dropped before the delayed post
     * runs.
     */
    private Runnable setStateHidden = new Runnable() {
        @Override public void run() {
            if(behavior != null) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    };
    public void dismiss() {
        // On Lollipop and newer, hiding waits 333 ms on the UI thread; older versions hide at
        // once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Threading.UI.postDelayed(setStateHidden, 333);
        } else {
            setStateHidden.run();
        }
    }
}
