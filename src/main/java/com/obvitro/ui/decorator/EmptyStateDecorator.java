/*
 * Supplies placeholder views for RecyclerView screens whose list is empty, plus a find-friends
 * header for users with no friends. The abstract base gets a view from onCreateEmptyView and
 * decides emptiness on setup and on every adapter change notification, then installs or clears
 * that view as the WrapAdapter's custom view. Subclasses differ in layout, text and sizing, and
 * several wait for a global layout pass to set heights from measured sizes. Static configFor
 * methods write resource ids under the keys that onEnterScope reads from the decorated screen's
 * arguments. Taps post OnTap.EmptyState events on the bus, numbered by button.
 */
package com.obvitro.ui.decorator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.obvitro.addon.R;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericListAdapter;
import com.obvitro.holdem.GenericPotatoAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Utils;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.util.ResourceViewFactory;
import com.obvitro.utils.Threading;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.util.Map;

import mortar.MortarScope;

public abstract class EmptyStateDecorator extends Deco
{
    /**
     * Stays null until setupRecycler gets a view from onCreateEmptyView; checkStatus and
     * onDropView test it first, so null means the decorator is inactive.
     */
    protected View emptyView;
    protected WrapAdapter wrapAdapter;
    private ListDataCoordinator listDataCoordinator;
    private GenericAdapter genericAdapter;

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter genericAdapter)
    {
        emptyView = onCreateEmptyView(recyclerView);
        // When a subclass returns null, as OwnProfilePhotos does on a landscape phone, no adapter
        // is stored and no observer is registered.
        if (emptyView == null) return;

        // If the screen has a ListDataCoordinator, checkStatus asks it about emptiness ahead of
        // the adapter.
        listDataCoordinator = (ListDataCoordinator) getDecorators().getFirstDecoratorOfType(ListDataCoordinator.class);
        this.wrapAdapter = wrapAdapter;
        this.wrapAdapter.setCustomViewBehavior(1);
        this.genericAdapter = genericAdapter;
        // The initial state is applied before observing, so a list that is already empty shows the
        // placeholder without waiting for a change.
        checkStatus();
        this.genericAdapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onDropView(View view)
    {
        if (emptyView == null) return;
        // The placeholder is removed from the wrapper and the observer detached while the
        // references are still set; both must happen before they are nulled below.
        wrapAdapter.setCustomView(null);
        genericAdapter.unregisterAdapterDataObserver(dataObserver);
        emptyView       = null;
        wrapAdapter     = null;
        genericAdapter  = null;
    }

    /**
     * Called once per setupRecycler, with the RecyclerView as parent; returning null disables the
     * decorator for that view.
     */
    public abstract View onCreateEmptyView(ViewGroup parent);

    private void checkStatus()
    {
        if (emptyView == null) return;
        boolean isEmpty;
        // Precedence runs from the coordinator, to adapters that report their own emptiness, to a
        // plain item count, so an adapter holding 0 items counts as empty.
        if (listDataCoordinator != null)
        {
            isEmpty = listDataCoordinator.isEmpty();
        } else if (genericAdapter instanceof GenericListAdapter) {
            isEmpty = ((GenericListAdapter)genericAdapter).isEmpty();
        } else if (genericAdapter instanceof GenericPotatoAdapter) {
            isEmpty = ((GenericPotatoAdapter)genericAdapter).isEmpty();
        } else {
            isEmpty = genericAdapter.getItemCount() == 0;
        }

        // An empty list shows the placeholder; any other state sets the custom view to null, which
        // hides it.
        wrapAdapter.setCustomView(isEmpty ? emptyView : null);
    }

    /**
     * Every kind of notification re-runs checkStatus, so an insert into an empty list hides the
     * placeholder and removing the last item shows it again.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkStatus();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            checkStatus();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            checkStatus();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkStatus();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkStatus();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            checkStatus();
        }
    };

    /**
     * Shows a find-friends header above the list while the signed-in user has zero friends, and
     * re-syncs the header whenever account preferences change while its scope is alive.
     */
    public static class Following extends Deco implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        WrapAdapter wrapAdapter;
        Factory factory;

        @Override
        protected void onEnterScope(MortarScope scope)
        {
            // onExitScope unregisters this same listener, so changes stop arriving once the scope
            // ends.
            Account.registerListener(App.the(), this);
        }

        @Override
        protected void onExitScope()
        {
            Account.unregisterListener(App.the(), this);
        }

        void syncUI()
        {
            // Exceptions are swallowed; for example, a sync posted after onDropView sees a null
            // wrapAdapter, and that failure is dropped.
            try
            {
                com.obvitro.sdk.Account account = AccountUtils.account();
                // A missing account or user counts as having friends, so the header is removed; a
                // totalFriends of 0 adds it, and 3 removes it.
                boolean noFriends = account != null && account.user != null && account.user.totalFriends == 0;
                if (noFriends)
                {
                    wrapAdapter.addHeaderFactory(factory);
                } else {
                    wrapAdapter.removeHeaderFactory(factory, true);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter genericAdapter)
        {
            this.wrapAdapter = wrapAdapter;
            // A new factory is made for each setup; removeHeaderFactory is passed this same
            // instance, so it must stay the one that was added.
            factory = new Factory();
            syncUI();
        }

        @Override
        public void onDropView(View view)
        {
            wrapAdapter  = null;
            factory      = null;
            super.onDropView(view);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // The callback is re-posted to the UI thread because syncUI changes the adapter.
            Threading.UI.post(new Runnable() {
                @Override
                public void run() {
                    syncUI();
                }
            });
        }

        private static final class Factory extends ResourceViewFactory
        {
            Factory()
            {
                super( com.cybetor.obvitro.plus.R.layout.empty_two_text_button );
            }

            @Override
            protected void onCreated(View v)
            {
                // Fills the header's texts and wires its button each time the factory builds a
                // view.
                TwoTextButtonHolder holder = new TwoTextButtonHolder(v);
                holder.title.setText(com.cybetor.obvitro.plus.R.string.empty_feed_1);
                holder.subtitle.setText(com.cybetor.obvitro.plus.R.string.empty_feed_2);
                holder.button.setText(com.cybetor.obvitro.plus.R.string.label_find_friends);
                holder.button.setOnClickListener(new OnClick());
            }

            private static class OnClick implements View.OnClickListener
            {

                @Override
                public void onClick(View v)
                {
                    // Tap code 0 marks the find-friends button; if there is no bus for the view's
                    // context, the tap is dropped.
                    Bus bus = BusService.get(v.getContext());
                    if (bus != null)
                        bus.post(new OnTap.EmptyState(v, 0));
                }
            }
        }
    }

    /**
     * Photo placeholder with a title and subtitle only; its button is removed from the layout.
     */
    public static class CoverPhoto extends EmptyStateDecorator
    {
        @Override
        public View onCreateEmptyView(ViewGroup parent)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.cybetor.obvitro.plus.R.layout.empty_cover_photo, parent, false);
            TwoTextButtonHolder holder = new TwoTextButtonHolder(v);
            holder.title.setText(com.cybetor.obvitro.plus.R.string.no_photos_here);
            holder.subtitle.setText(com.cybetor.obvitro.plus.R.string.tap_the_camera_icon);
            holder.removeButton();
            return v;
        }
    }

    public static class MarketAll extends EmptyStateDecorator
    {
        Unbinder unbinder;

        @Override
        public View onCreateEmptyView(ViewGroup parent)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.cybetor.obvitro.plus.R.layout.empty_market_all, parent, false);
            // The unbinder is kept so onDropView can clear the click listeners that the binding
            // set.
            unbinder = ButterKnife.bind(this, v);
            return v;
        }

        @Override
        public void onDropView(View view) {
            // A second unbind throws, so the field is checked first and nulled after use.
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
            super.onDropView(view);
        }

        @OnClick({com.cybetor.obvitro.plus.R.id.upload_button, com.cybetor.obvitro.plus.R.id.topsellers_button})
        public void onTap(View v)
        {
            Bus bus = BusService.get(v.getContext());
            if (bus == null) return;
            // Tap codes are 1 for upload and 2 for top sellers; any other id posts nothing.
            switch (v.getId())
            {
                case com.cybetor.obvitro.plus.R.id.upload_button:
                    bus.post(new OnTap.EmptyState(v, 1));
                    break;
                case com.cybetor.obvitro.plus.R.id.topsellers_button:
                    bus.post(new OnTap.EmptyState(v, 2));
                    break;
            }
        }
    }

    /**
     * Market placeholder whose backdrop image is sized from the backdrop's laid-out width, with a
     * learn button that posts tap code 3.
     */
    public static class MarketPremium extends EmptyStateDecorator implements ViewTreeObserver.OnGlobalLayoutListener
    {
        /**
         * Height-to-width factor applied to the backdrop in onGlobalLayout.
         */
        public static final float RATIO = 0.6641667f;
        public static final String FILE_ID = "a30a4d4cd238f959ac00e3e40d47e766e1a4c12f";
        @BindView(com.cybetor.obvitro.plus.R.id.backdrop)         AdvImageView backdrop;
        @BindView(com.cybetor.obvitro.plus.R.id.backdrop_overlay) View               backdropOverlay;
        View root;
        Unbinder unbinder;

        @Override
        public View onCreateEmptyView(ViewGroup parent)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.cybetor.obvitro.plus.R.layout.empty_market_premium, parent, false);
            unbinder = ButterKnife.bind(this, v);
            // root is the RecyclerView and is used only to check visibility before the image
            // loads.
            this.root = parent;
            // Right after inflation the backdrop has no width yet, so sizing waits for a layout
            // pass.
            backdrop.getViewTreeObserver().addOnGlobalLayoutListener(this);
            return v;
        }

        @Override
        public void onDropView(View view)
        {
            // The listener is removed before unbinding, because unbind nulls backdrop.
            if (backdrop != null) backdrop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (unbinder != null)
            {
                unbinder.unbind();
                unbinder = null;
            }
            this.root = null;
            super.onDropView(view);
        }

        @Override
        public void onGlobalLayout()
        {
            // Any failure is ignored, and the listener then stays registered and tries again on
            // the next layout pass.
            try
            {
                int width = backdrop.getWidth();
                // For example, a width of 1200 gives (int)(1200 * 0.6641667) = 797 pixels.
                int height = (int) ((float) width * RATIO);
                // Until the backdrop has a size and the list is visible, the listener stays
                // registered and retries on later layouts.
                if (width > 0 && height > 0 && root.getVisibility() == View.VISIBLE)
                {
                    // we got width & height
                    backdrop.getLayoutParams().height = height;
                    backdropOverlay.getLayoutParams().height = height;

                    // The thumbnail is picked by width and scaled to exactly width by height.
                    Picasso.get()
                            .load(Utils.getThumbnailPathByWidth(width, FILE_ID))
                            .resize(width, height)
                            .into(backdrop);

                    // The listener is removed only after a load has started, so the image is
                    // requested once.
                    backdrop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            } catch (Throwable t) {
                // ignore
            }
        }

        @OnClick(com.cybetor.obvitro.plus.R.id.learn_button)
        public void onTap(View v)
        {
            Bus bus = BusService.get(v.getContext());
            if (bus != null) bus.post(new OnTap.EmptyState(v, 3));
        }
    }

    /**
     * Placeholder for the user's own photo list; it fills the parent's space below the parent's
     * first child.
     */
    public static class OwnProfilePhotos extends EmptyStateDecorator implements ViewTreeObserver.OnGlobalLayoutListener
    {
        private ViewGroup root;

        @Override
        public View onCreateEmptyView(ViewGroup parent)
        {
            DeviceInfo info = DeviceInfo.get(parent);
            // On a landscape phone no placeholder is made, so the decorator stays inactive.
            if (info.isLandscape && info.isPhone) return null;

            root = parent;
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.cybetor.obvitro.plus.R.layout.empty_two_text_button, parent, false);

            TwoTextButtonHolder holder = new TwoTextButtonHolder(v);
            holder.title.setText(com.cybetor.obvitro.plus.R.string.empty_own_profile_1);
            holder.subtitle.setText(com.cybetor.obvitro.plus.R.string.empty_own_profile_2);
            holder.removeButton();
            return v;
        }

        @Override
        public void onDropView(View view)
        {
            if (root != null)
            {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                root = null;
            }
            super.onDropView(view);
        }

        /**
         * Applies only when the route's id parameter is the current user.
         */
        public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object options, Bundle config)
        {
            return App.isSelf((String) routeContext.getParams().get("id"));
        }

        @Override
        public void onGlobalLayout()
        {
            // Waits until the parent has a height and a first child. For example, a 1600 px parent
            // with a 400 px first child gives the placeholder 1200 px. emptyView is the base
            // field, which setupRecycler assigns as soon as onCreateEmptyView returns.
            if (root.getHeight() > 0 && root.getChildCount() > 0)
            {
                // parent has been laid out
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                emptyView.getLayoutParams().height = root.getHeight() - root.getChildAt(0).getHeight();
                emptyView.requestLayout();
            }
        }
    }

    /**
     * Notifications placeholder, stretched to the parent's full height.
     */
    public static class EmptyNews extends EmptyStateDecorator
    {
        @Override
        public View onCreateEmptyView(ViewGroup parent)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.cybetor.obvitro.plus.R.layout.empty_two_text_button, parent, false);

            TwoTextButtonHolder holder = new TwoTextButtonHolder(v);
            holder.title.setText(com.cybetor.obvitro.plus.R.string.empty_notifications_1);
            holder.subtitle.setText(com.cybetor.obvitro.plus.R.string.empty_notifications_2);
            holder.removeButton();
            holder.matchParent();
            return v;
        }
    }

    /**
     * Placeholder with a single sentence, taken from a string resource id in the screen arguments
     * or from text set at run time. Its height is set to fill the parent below the screen's
     * backdrop view.
     */
    public static class OneSentenceText extends EmptyStateDecorator implements ViewTreeObserver.OnGlobalLayoutListener
    {
        public static final String KEY_SENTENCE_ID   = "OneSentenceText.id";

        int stringResId;
        CharSequence text;
        private ViewGroup root;
        private TextView tv;
        /**
         * This field hides the base class's emptyView. The return statement sets it, and
         * setupRecycler sets the base field from the same returned view.
         */
        private View emptyView;

        @Override
        protected void onEnterScope(MortarScope scope)
        {
            // Bundle.getInt gives 0 for a missing key; setText(0) then fails, the failure is
            // ignored, and the layout's own text stays.
            stringResId = (int) getDecorated().getArguments().getInt(KEY_SENTENCE_ID);
        }

        @Override
        public View onCreateEmptyView(ViewGroup parent)
        {
            root = parent;
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.cybetor.obvitro.plus.R.layout.empty_text, parent, false);

            tv = v.findViewById(butterknife.R.id.text);
            // Applies any text stored by an earlier setText call made before this view existed.
            setText(text);

            return emptyView = v;
        }

        /**
         * text is stored first so that a call made before the TextView exists is not lost; that
         * call's failure is ignored, and the text is applied later in onCreateEmptyView. A null
         * text falls back to stringResId.
         */
        public void setText(CharSequence text)
        {
            this.text = text;

            try
            {
                if (text != null)
                {
                    tv.setText(text);
                } else {
                    tv.setText(stringResId);
                }
            } catch (Throwable t) {
                // ignore
            }
        }

        @Override
        public void onGlobalLayout()
        {
            // The listener is removed before the attempt, so sizing is tried only once. The
            // placeholder gets the parent's height minus the backdrop's height, e.g. 1600 - 500 =
            // 1100. On a screen with no backdrop the lookup throws and the height is left
            // unchanged.
            if (root.getHeight() > 0)
            {
                // parent has been laid out
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                try
                {
                    View backdrop = getDecorated().view().findViewById(com.cybetor.obvitro.plus.R.id.backdrop);
                    int height = backdrop.getHeight();
                    emptyView.getLayoutParams().height = root.getHeight() - height;
                    emptyView.requestLayout();
                } catch (Throwable t) {
                    // ignore
                }
            }
        }

        @Override
        public void onDropView(View view)
        {
            if (root != null)
            {
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                root = null;
            }
            emptyView = null;
            tv = null;
            super.onDropView(view);
        }

        /**
         * Returns true only when options is a Map holding a non-empty string under "sentence";
         * that name is resolved to a resource id and stored under KEY_SENTENCE_ID.
         */
        public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object options, Bundle config) {
            boolean success = false;
            if (options instanceof Map) {
                Map map = (Map) options;
                String res = map.get("sentence") instanceof String ? (String) map.get("sentence") : null;
                if (!TextUtils.isEmpty(res)) {
                    config.putInt(KEY_SENTENCE_ID, RouterLoader.getResIDByName(App.the(), res));
                    success = true;
                }
            }
            return success;
        }
    }

    /**
     * Two-line placeholder whose title and subtitle resource ids come from route options.
     */
    public static class TwoLiner extends EmptyStateDecorator
    {
        public static final String KEY_TITLE_ID      = "TwoLiner.titleId";
        public static final String KEY_SUBTITLE_ID   = "TwoLiner.subtitleId";

        int titleResId;
        int subtitleResId;

        @Override
        protected void onEnterScope(MortarScope scope)
        {
            titleResId      = (int) getDecorated().getArguments().getInt(KEY_TITLE_ID);
            subtitleResId   = (int) getDecorated().getArguments().getInt(KEY_SUBTITLE_ID);
        }

        @Override
        public View onCreateEmptyView(ViewGroup parent)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.cybetor.obvitro.plus.R.layout.empty_two_text_button, parent, false);
            TwoTextButtonHolder holder = new TwoTextButtonHolder(v);
            // An id of 0, which is what a missing option reads back as, keeps the layout's own
            // text.
            if (titleResId != 0)
            {
                holder.title.setText(titleResId);
            }
            if (subtitleResId != 0)
            {
                holder.subtitle.setText(subtitleResId);
            }
            holder.removeButton();
            holder.matchParent();
            return v;
        }

        /**
         * Always returns true; title and subtitle are each stored only when given as a non-empty
         * string.
         */
        public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object options, Bundle config)
        {
            if (options instanceof Map)
            {
                Map map = (Map) options;
                String title    = map.get("title") instanceof String        ? (String) map.get("title")    : null;
                if (!TextUtils.isEmpty(title))
                {
                    config.putInt(KEY_TITLE_ID, RouterLoader.getResIDByName(App.the(), title));
                }

                String subtitle = map.get("subtitle") instanceof String     ? (String) map.get("subtitle") : null;
                if (!TextUtils.isEmpty(subtitle))
                {
                    config.putInt(KEY_SUBTITLE_ID, RouterLoader.getResIDByName(App.the(), subtitle));
                }
            }
            return true;
        }


    }

    /**
     * Holds the three views of the two-text layout, which ButterKnife binds in the constructor.
     */
    static class TwoTextButtonHolder
    {
        ViewGroup root;
        Unbinder unbinder;

        @BindView(butterknife.R.id.title)                    TextView title;
        @BindView(com.cybetor.obvitro.plus.R.id.subtitle)      TextView subtitle;
        @BindView(R.id.button)                               Button button;

        TwoTextButtonHolder(View v)
        {
            root = (ViewGroup)v;
            unbinder = ButterKnife.bind(this, v);
        }

        /**
         * Detaches the button from its parent and nulls the field, so callers must not use button
         * afterwards.
         */
        void removeButton()
        {
            ((ViewGroup)button.getParent()).removeView(button);
            button = null;
        }

        /**
         * Requires the root to carry layout params, which inflating with a parent and attachToRoot
         * false provides.
         */
        void matchParent()
        {
            root.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        public void unbind()
        {
            if (unbinder != null)
            {
                unbinder.unbind();
                unbinder = null;
            }
        }
    }

    /**
     * One-sentence placeholder for another user's photos. It returns false on one's own profile,
     * and the && then skips OneSentenceText.configFor, so nothing is written to config.
     */
    public static class ProfilePhotos extends EmptyStateDecorator.OneSentenceText
    {
        public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object options, Bundle config)
        {
            return App.isSelf((String) routeContext.getParams().get("id")) == false &&
                    EmptyStateDecorator.OneSentenceText.configFor(routeContext, options, config);
        }
    }
}
