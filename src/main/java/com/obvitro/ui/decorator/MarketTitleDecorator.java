/*
 * Sets a market tab's title to a count followed by a label. The count is the photo total from the
 * tab's list response when one is cached, and otherwise the totals stored on the current user.
 * onRequestCreated installs a TitleDeclutter on the request, which posts an Event carrying
 * photos.total on the UI thread. onCountUpdated caches that count per path in a static map and
 * rebuilds the title. The bus is registered in onEnterScope and released in onExitScope.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.UserStorage;
import com.obvitro.bus.BusService;
import com.obvitro.extensions.XMarketTotalsKt;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.User;
import com.obvitro.utils.Threading;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import mortar.MortarScope;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketTitleDecorator extends Deco implements Deco.RequestBuilderDecorator {

   /**
    * Static, so cached counts outlive each decorator; keying by screen path keeps the tabs from
    * overwriting each other.
    */
   private static HashMap<String, Integer> counts = new HashMap<>();

   private Bus bus;
   private String screenPath;

   @Override
   protected void onEnterScope(MortarScope scope) {
      // A null or empty path disables both the declutter and the count caching.
      screenPath = getDecorated().getArguments().getString("NavIntent.key.path");
      bus = BusService.get(App.the());
      if (bus != null)
         bus.register(this);
   }

   @Override
   protected void onExitScope() {
      if (bus != null) {
         bus.unregister(this);
         bus = null;
      }
   }

   @Override
   public void onTakeView(View view, Bundle intent) {
      getDecorators().onNewTitle(titleForPath(screenPath));
   }

   @Override
   public void onRequestCreated(RequestBuilder builder) {
      // Without a path, events could not be matched to this tab, so the request is left unchanged.
      if (builder == null || TextUtils.isEmpty(screenPath)) return;

      builder.declutter = new TitleDeclutter(screenPath);
   }

   @Subscribe
   public void onCountUpdated(TitleDeclutter.Event event) {
      // Ignores events from other tabs' declutters.
      if (!TextUtils.isEmpty(screenPath) && screenPath.equals(event.screenPath)) {
         counts.put(event.screenPath, event.count);
         getDecorators().onNewTitle(titleForPath(screenPath));
      }
   }

   ////////////////////////////////////////////////////////////////////////////////////////
   // static goodies
   ////////////////////////////////////////////////////////////////////////////////////////

   public static String titleForPath(String screenPath) {
      // Only this exact path counts as premium; every other path uses the all-photos total and the
      // all label.
      boolean premium = "market/sell/dashboard/tab_premium".equals(screenPath);
      // Example: a cached 42 on the premium path gives "42 " followed by the premium string.
      int count = counts.containsKey(screenPath) ? (counts.get(screenPath)).intValue() : backupCount(premium);
      return count + " " + App.the().getString(premium ? R.string.premium : R.string.all);
   }

   /**
    * Premium counts only getty; otherwise getAllPhotos plus editorial. Negative getty or editorial
    * values count as 0, and any exception, such as no stored user, returns 0.
    */
   public static int backupCount(boolean premium) {
      try {
         User user = UserStorage.getInstance().get(App.the().account().id);
         int count = 0;
         if (premium) {
            count += (user.marketTotals.getty > 0 ? user.marketTotals.getty : 0);
         } else {
            count += XMarketTotalsKt.getAllPhotos(user.marketTotals);
            count +=  (user.marketTotals.editorial > 0 ? user.marketTotals.editorial : 0);
         }
         return count;
      } catch (Exception e) {
      }

      return 0;
   }

   public static class TitleDeclutter extends PathDeclutter {
      String screenPath;

      public TitleDeclutter(String screenPath) {
         super("photos.items");
         this.screenPath = screenPath;
      }

      @Override public JSONArray jsonArray(JSONObject in) {
         try {
            JSONObject photos = in.getJSONObject("photos");
            final int count = photos.getInt("total");
            // Posted through the UI thread because subscribers rebuild the title.
            Threading.UI.post(new Runnable() {
               @Override
               public void run() {
                  BusService.get(App.the()).post(new Event(count, screenPath));
               }
            });
         } catch (Throwable t) {
            // don't crash. ever.
         }
         // Items are extracted whether or not the total was read.
         return super.jsonArray(in);
      }

      @Override
      public JSONObject jsonObject(JSONObject in) {
         return super.jsonObject(in);
      }

      public static class Event {
         public final int count;
         public final String screenPath;

         public Event(int count, String screenPath) {
            this.count = count;
            this.screenPath = screenPath;
         }
      }
   }
}
