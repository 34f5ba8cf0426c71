/*
 * Drives the selection bar for submitting photos to the market. Selection is kept either as a set
 * of chosen ids, or, once select-all is on, as every photo minus a set of deselected ids; the
 * count, button colour and labels are drawn from that state. The two sets and the all-selected
 * flag are registered as services with the context factory so other decorators can read them. Tap
 * events, a total-photos event that Declutter posts when it parses a response, and a finished
 * SubmitPhotosToMarketTask all arrive on buses. The finished task refreshes sibling decorators,
 * records tracking, reloads the first page and finishes the activity.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.tasks.SubmitPhotosToMarketTask;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.AbstractRouter;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.viewpager.PagesAdapter;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mortar.MortarScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketSubmitPhotoDecorator extends BindableDeco {

   /**
    * Key used both in route config and in arguments; when it is false the skip button stays hidden
    * in every state.
    */
   public static final String SKIPPABLE_TAG = "skippable";

   @BindView(R.id.background) View background;
   @BindView(R.id.layout_selected) View layoutSelected;
   @BindView(R.id.txt_selected) TextView txtSelected;
   @BindView(R.id.btn_add) TextView txtAdd;
   @BindView(R.id.btn_skip) TextView btnSkip;
   @BindView(R.id.btn_deselect) ImageView deselectButton;

   public static final String POST_ALL_PHOTOS_TAG = "MarketSubmitPhotoDecorator.POST_ALL_PHOTOS_TAG";
   public static final String POST_PHOTOS_TAG = "MarketSubmitPhotoDecorator.POST_PHOTOS_TAG";

   public static final String SELECTED = "MarketSubmitPhotoDecorator.SELECTED";
   public static final String DESELECTED = "MarketSubmitPhotoDecorator.DESELECTED";
   public static final String ALL_SELECTED = "MarketSubmitPhotoDecorator.ALL_SELECTED";

   /**
    * Ids picked one at a time; it only matters while allSelected is false, and setAllSelected
    * empties it.
    */
   private Set<String> selected = new HashSet<>();
   /**
    * Ids left out while allSelected is true, so the shown count is totalPhotos minus its size.
    */
   private Set<String> deselected = new HashSet<>();
   private boolean allSelected = false;
   private boolean isSkippable = true;
   /**
    * Set from NonMarketTotalPhotosEvent and stays 0 until such an event arrives.
    */
   private int totalPhotos;
   /**
    * Set in setupRecycler and cleared in onDropView; it redraws the rows after bulk selection
    * changes.
    */
   private WrapAdapter wrapAdapter;

   String scopeName;

   @Override
   protected void onEnterScope(MortarScope scope) {
      super.onEnterScope(scope);
      // Registers on the global bus, where Declutter posts NonMarketTotalPhotosEvent; onExitScope
      // unregisters.
      App.the().getGlobalBus().register(this);
      ((InstigateGetContextFactory) decorators.getFirstDecoratorOfType(InstigateGetContextFactory.class)).getContextFactory().registerService(SELECTED, selected);
      ((InstigateGetContextFactory) decorators.getFirstDecoratorOfType(InstigateGetContextFactory.class)).getContextFactory().registerService(DESELECTED, deselected);
      ((InstigateGetContextFactory) decorators.getFirstDecoratorOfType(InstigateGetContextFactory.class)).getContextFactory().registerService(ALL_SELECTED, allSelected);
      // Kept so that the OnRefreshEvent posted in onTakeView targets this screen's scope.
      scopeName = scope.getName();
      // Missing argument means skippable.
      isSkippable = getDecorated().getArguments().getBoolean(SKIPPABLE_TAG, true);

      Traktor.market_optin_view trackView = (Traktor.market_optin_view) Traktor.market_optin_view.with().screen().value(Track.currentPageFromContext(Tools.findLastPresenter(getDecorated().activity()).activity()));
      trackView.dispatch();
   }

   @Override
   public void onViewInflated(View v) {
      // Replaces the stub in the decorated layout with the market button bar.
      ViewStub viewStub = (ViewStub) v.findViewById(R.id.extras_stub);
      viewStub.setLayoutResource(R.layout.market_submit_buttons);
      viewStub.inflate();
   }

   @Override
   public void onTakeView(View view, Bundle savedInstance) {
      super.onTakeView(view, savedInstance);

      // Redraws the bar for whatever selection state is held when the view is attached.
      updateButtonsView();

      deselectButton.setColorFilter(App.the().getResources().getColor(R.color.colorTextPrimary));
      bus.post(new OnRefreshEvent(scopeName));
   }

   @Override
   public void onDropView(View v) {
      // onDeselect and onAdd use this adapter, so they depend on setupRecycler setting it again
      // after a new view is taken.
      wrapAdapter = null;
      super.onDropView(v);
   }

   @Override
   public void setupRecycler(RecyclerView listView, WrapAdapter adapter, GenericAdapter withAdapter) {
      super.setupRecycler(listView, adapter, withAdapter);
      wrapAdapter = adapter;
   }

   @Override
   protected void onExitScope() {
      try {
         // Wrapped so a failing unregister cannot stop super.onExitScope from running.
         App.the().getGlobalBus().unregister(this);
      } catch (Throwable t) {
      }

      super.onExitScope();
   }

   @Subscribe
   public void onEvent(OnTap.MarketSubmitSelect event) {
      // Only action 0 redraws here; onAdd posts action 1 after it has already drawn the bar
      // itself.
      if (event.action == 0) {
         // View changes are pushed to the UI thread because the bus event may be delivered on
         // another thread.
         getDecorated().activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               updateButtonsView();
            }
         });
      }
   }

   private void updateButtonsView() {
      // Example: in select-all mode with 120 total and 3 deselected the count is 117; otherwise it
      // is the size of selected.
      int photosCount = allSelected ? totalPhotos - deselected.size() : selected.size();

      if (!isSkippable) {
         btnSkip.setVisibility(View.GONE);
      }

      // A count of zero leaves select-all mode entirely, so the next tap on the add button starts
      // select-all again instead of submitting.
      if (photosCount == 0) {
         deselected.clear();
         setAllSelected(false);

         showPhotosUnselected();
      } else {
         showPhotosSelected(photosCount);
      }
   }

   private void showPhotosSelected(int photosCount) {
      if (isSkippable) {
         btnSkip.setVisibility(View.GONE);
      }

      layoutSelected.setVisibility(View.VISIBLE);

      background.setBackgroundResource(R.color.colorButtonGreen);

      // A count of zero or less, for example before any total is known, hides the counter but
      // keeps the selected layout.
      if (photosCount <= 0) {
         txtSelected.setVisibility(View.GONE);
      } else {
         txtSelected.setVisibility(View.VISIBLE);
         txtSelected.setText(App.the().getString(R.string.selected_count, photosCount));
      }

      // With a selection the main button submits; in the unselected state it offers select-all
      // instead.
      txtAdd.setText(App.the().getString(R.string.add));
   }

   private void showPhotosUnselected() {
      layoutSelected.setVisibility(View.GONE);

      if (isSkippable) {
         btnSkip.setVisibility(View.VISIBLE);
      }

      background.setBackgroundResource(R.color.colorButtonGrey);

      txtAdd.setText(App.the().getString(R.string.select_all));
   }

   @OnClick(R.id.btn_deselect)
   void onDeselect() {
      selected.clear();
      deselected.clear();
      setAllSelected(false);

      // Rows redraw their check state from the shared sets.
      wrapAdapter.notifyDataSetChanged();
      showPhotosUnselected();
   }

   @OnClick(R.id.btn_skip)
   void onSkip() {
      getDecorated().activity().finish();
   }

   @OnClick(R.id.btn_add)
   void onAdd(View v) {
      if (selected.size() != 0 || allSelected) {
         CopyrightDialogDecorator copyrightDecorator = (CopyrightDialogDecorator)
               getDecorators().getFirstDecoratorOfType(CopyrightDialogDecorator.class);
         copyrightDecorator.ensureCopyrightMultiselect(allSelected ? deselected : selected, allSelected);
      } else {
         setAllSelected(true);
         wrapAdapter.notifyDataSetChanged();
         // If totalPhotos is still 0 here, the counter stays hidden until onNonMarketTotalPhotos
         // redraws it.
         showPhotosSelected(totalPhotos);
         // Action 1 makes onEvent skip its redraw while still telling other subscribers about
         // select-all.
         bus.post(new OnTap.MarketSubmitSelect(null, v, 1));
      }
   }

   @Subscribe
   public void onUpdate(SubmitPhotosToMarketTask task) {
      try {
         // All steps share one try block, so if any lookup fails the rest is skipped silently,
         // including finishing the activity.
         final Presenter presenter = Tools.findLastPresenter(getDecorated().activity());

         MarketFabDecorator fabDecorator = (MarketFabDecorator) presenter.getDecorators()
               .getFirstDecoratorOfType(MarketFabDecorator.class);
         fabDecorator.refreshView();

         ViewPagerDecorator viewPagerDecorator =
               (ViewPagerDecorator) presenter.getDecorators().getFirstDecoratorOfType(ViewPagerDecorator.class);
         viewPagerDecorator.setCurrentSelected(0);

         SubmittedPhotosSnackbarDecorator snackbarDecorator = (SubmittedPhotosSnackbarDecorator)
               presenter.getDecorators().getFirstDecoratorOfType(SubmittedPhotosSnackbarDecorator.class);
         // In select-all mode the response carries a numPhotos count; otherwise the returned
         // photos array is counted.
         int photosCount = 0;
         if (!task.allSelected) {
            photosCount = getAddedPhotosCount((JSONObject) task.getData());
         } else {
            photosCount = getAddedAllPhotosCount((JSONObject) task.getData());
         }
         snackbarDecorator.showSnack(photosCount);

         // Example: 30 of 120 gives 25. Division is done in float before truncation, so with
         // totalPhotos 0 the result is Integer.MAX_VALUE for a non-zero count and 0 for a zero
         // count.
         int percentage = (int) ((float) photosCount / (float) totalPhotos * 100);

         ((Traktor.photo_add_to_market) Traktor.photo_add_to_market.with()
               .screen()
               .value(Track.currentPageFromContext(getDecorated().activity())))
               .photos_added(photosCount)
               .percentage_selected(percentage)
               .dispatch();

         PagerAdapterDecorator pagerDecorator = (PagerAdapterDecorator)
               fabDecorator.getDecorators().getFirstDecoratorOfType(PagerAdapterDecorator.class);

         // The first page's bundle gives its scope name, and that scope's presenter then has its
         // list provider refreshed so the added photos appear.
         Bundle originalPage = (Bundle) pagerDecorator.getPagesFromScope().get(0);
         int pageIndex = originalPage.getInt(PagerAdapterDecorator.KEY_PAGE_INDEX);
         String pageScopeName = PagesAdapter.SCOPE(originalPage, pageIndex);

         Presenter presenter1 = MortarScope.findChild(presenter.activity(), pageScopeName).getService(BasePresenter.PRESENTER_SERVICE);

         RequestManagerListProvider pagerTabDecorator = (RequestManagerListProvider) presenter1.getDecorators().getFirstDecoratorOfType(RequestManagerListProvider.class);
         pagerTabDecorator.onRefreshEvent(new OnRefreshEvent(pageScopeName));

         getDecorated().activity().finish();

      } catch (Throwable e) {
         // Ignore
      }
   }

   /**
    * Returns 0 when the photos key is missing or is not an array.
    */
   private int getAddedPhotosCount(JSONObject result) {
      try {
         JSONArray photos = result.getJSONArray("photos");
         return photos.length();
      } catch (Throwable t) {
         return 0;
      }
   }

   private int getAddedAllPhotosCount(JSONObject result) {
      try {
         return result.getInt("numPhotos");
      } catch (Throwable t) {
         return 0;
      }
   }

   @Subscribe
   public void onNonMarketTotalPhotos(NonMarketTotalPhotosEvent event) {
      // The total is always stored, but the bar is redrawn only in select-all mode, because
      // otherwise the count comes from selected.
      totalPhotos = event.totalPhotos;
      if (allSelected) {
         // The deselected count is captured now, and the runnable uses that value when it runs.
         getDecorated().activity().runOnUiThread(new ShowPhotosRunnable(this, totalPhotos, deselected.size()));
      }
   }

   /**
    * Switching mode always empties selected but leaves deselected to the callers. The flag is
    * registered again because the boolean is boxed into an immutable value, and readers only see a
    * change through the new registration.
    */
   private void setAllSelected(boolean allSelected) {
      this.allSelected = allSelected;
      selected.clear();
      ((InstigateGetContextFactory) decorators.getFirstDecoratorOfType(InstigateGetContextFactory.class)).getContextFactory().registerService(ALL_SELECTED, allSelected);
   }

   /**
    * Extracts photos.items as the list and, as a side effect, posts photos.total on the global
    * bus.
    */
   public static class Declutter extends PathDeclutter {
      public Declutter() {
         super("photos.items");
      }

      @Override
      public JSONArray jsonArray(JSONObject in) {
         try {
            JSONObject photos = in.getJSONObject("photos");
            int total = photos.getInt("total");
            // If photos.total is absent, nothing is posted and the items are still returned.
            App.the().getGlobalBus().post(new NonMarketTotalPhotosEvent(total));
         } catch (JSONException e) {}

         return super.jsonArray(in);
      }
   }

   public static class NonMarketTotalPhotosEvent {
      public final int totalPhotos;

      public NonMarketTotalPhotosEvent(int totalPhotos) {
         this.totalPhotos = totalPhotos;
      }
   }

   /**
    * A non-empty string under the skippable key becomes true only for "true" in any case. An empty
    * or missing value stores true, and non-map config leaves args untouched. The method always
    * returns true.
    */
   public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext $, Object pathConfig, Bundle args) {
      if (pathConfig instanceof Map) {
         Map map = (Map) pathConfig;
         String skippable = (String) map.get(SKIPPABLE_TAG);
         if (!TextUtils.isEmpty(skippable)) {
            args.putBoolean(SKIPPABLE_TAG, Boolean.valueOf(skippable));
         } else {
            args.putBoolean(SKIPPABLE_TAG, true);
         }
      }

      return true;
   }

   /**
    * Holds the decorator weakly so a queued runnable does not keep it alive; both counts are
    * snapshots taken when it is created.
    */
   public static class ShowPhotosRunnable implements Runnable {
      private WeakReference<Deco> decorator;
      private int totalPhotos;
      private int deselected;

      public ShowPhotosRunnable(Deco decorator, int totalPhotos, int deselected) {
         this.decorator = new WeakReference<>(decorator);
         this.totalPhotos = totalPhotos;
         this.deselected = deselected;
      }

      @Override
      public void run() {
         ((MarketSubmitPhotoDecorator) decorator.get()).showPhotosSelected(totalPhotos - deselected);
      }
   }
}
