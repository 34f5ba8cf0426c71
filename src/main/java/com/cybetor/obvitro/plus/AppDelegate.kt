/*
 * Supplies the app-specific hooks that the shared com.obvitro.base.AppDelegate contract calls: the
 * account-initialisation steps, crash and non-fatal reporting, extra request headers, analytics
 * user properties, decorator wiring for grid and slideshow screens, activity classes, and
 * experiment values. Most getters read a DevConsole override whose default comes from
 * RemoteConfig. Each failure caught in this class is passed to the base delegate's onSafeCalled,
 * which either logs it or records it to Crashlytics. Account start-up is split across three hooks
 * (start, enter and end), and onQueueReady publishes the request queue through App.queue for other
 * code to use.
 */
package com.cybetor.obvitro.plus

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.cybetor.obvitro.plus.bus.SubNav
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment
import com.cybetor.obvitro.plus.geo.GeocodeProvider
import com.cybetor.obvitro.plus.storage.UserStorage
import com.cybetor.obvitro.plus.upload.UploadService
import com.cybetor.obvitro.plus.utils.BlackBox
import com.cybetor.obvitro.plus.utils.Log
import com.cybetor.obvitro.plus.utils.Track
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obvitro.activity.BaseActivity
import com.obvitro.events.OnRemoteConfigChanged
import com.obvitro.holders.CardPhoto
import com.obvitro.login.FacebookLoginTask
import com.obvitro.mjolnir.ObservableRequestQueue
import com.obvitro.mjolnir.RequestBuilder
import com.obvitro.router.Router
import com.obvitro.sdk.Account
import com.obvitro.sdk.Mission
import com.obvitro.traktor.UserProperties
import com.obvitro.ui.decorator.AlbumHeaderInstigator
import com.obvitro.ui.decorator.BindableDeco
import com.obvitro.ui.decorator.ClearRecentSearchesDecorator
import com.obvitro.ui.decorator.CoordinatorLayoutInstigator
import com.obvitro.ui.decorator.DevConsole
import com.obvitro.ui.decorator.DevConsoleDecorator
import com.obvitro.ui.decorator.DiscoverDataCoordinator
import com.obvitro.ui.decorator.DiscoverPageProvider
import com.obvitro.ui.decorator.DismissMissionFabDecorator
import com.obvitro.ui.decorator.MissionHeaderDecorator
import com.obvitro.ui.decorator.PagerTitleInterceptor
import com.obvitro.ui.decorator.Presenter
import com.obvitro.ui.decorator.RequestBuilderInstigator
import com.obvitro.ui.decorator.RotationScrollOffsetDecorator
import com.obvitro.ui.decorator.SaveLayoutHierarchyDecorator
import com.obvitro.ui.decorator.ScrollToIdDecorator
import com.obvitro.ui.decorator.SlideShowDecorator
import com.obvitro.ui.decorator.SlideShowRequestManagerDecorator
import com.obvitro.ui.decorator.SlideShowSinglePhotoDecorator
import com.obvitro.ui.decorator.ToolbarBackDecorator
import com.obvitro.ui.decorator.ToolbarInstigator
import com.obvitro.ui.decorator.ToolbarUpDecorator
import com.obvitro.ui.decorator.UserHeaderInstigator
import com.obvitro.ui.decorator.ViewPagerDecorator
import com.obvitro.ui.decorator.add
import com.obvitro.ui.decorator.contains
import com.obvitro.ui.decorator.remove
import com.obvitro.ui.decorator.basics
import com.obvitro.ui.decorator.layoutId.SimpleRecyclerView
import com.obvitro.ui.util.AcidSnack
import com.obvitro.ui.view.OttoFloatingActionButton
import com.obvitro.upload.transaction.CleanUpTransaction
import com.obvitro.util.applyRouterDiff
import com.obvitro.util.navigation_yml
import com.obvitro.util.RemoteConfig
import com.obvitro.util.deviceUUID
import com.obvitro.zeppelin.RequestManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Bus

import java.util.HashMap

import kotlin.reflect.KClass

/**
 * Holds the Application as `the`. The class keeps no mutable fields of its own and only writes to
 * shared objects such as App.queue, UserStorage and request bundles.
 */
class AppDelegate(override val the: Application) : com.obvitro.base.AppDelegate {

    override val isRelease = true
    override val blogPreviewKey: String? = ""
    /**
     * Applies the router diff. Any throwable goes through the base delegate's onSafeCalled, so a
     * bad diff is reported and does not abort account initialisation.
     */
    override fun onEnterAccountInit() {
        try {
            applyRouterDiff()
        } catch (ex: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(ex)
        }

    }

    override val canIntoInternetz: Boolean
        get() = UserAgreementFragment.canIntoInternetz()

    /**
     * Crashlytics is started only in non-debug builds. The user id is attached only when there is
     * an account, the build is not debug, and UserAgreementFragment.canIntoInternetz() is true.
     * Tracking and the Twitter kit are initialised in every case. The remote config fetch is
     * wrapped so that its failure is reported instead of propagating.
     */
    override fun onStartAccountInit(account: Account?) {
        if (!ObvitroAppSettings.DEBUG) BlackBox.tryInitCrashlytics()
        if (account != null) {
            UserStorage.getInstance().retain(account.user)

            if (!ObvitroAppSettings.DEBUG && UserAgreementFragment.canIntoInternetz()) {
                FirebaseCrashlytics.getInstance().setUserId(account.id)
            }
        }
        BlackBox.tryInitTracking()
        BlackBox.tryInitTwitterKit()
        try {
            RemoteConfig.fetch()
        } catch (ex: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(ex)
        }

    }

    override fun onEndAccountInit() {
        // Runs the upload check before the clean-up transaction.
        UploadService.check(0)
        // clean up transactions
        CleanUpTransaction.run()
    }

    /**
     * Adds coordinates as string headers built with "" + double, so latitude 52.5 becomes "52.5"
     * under X-latitude. It then asks the geocoder for an address and adds X-city and X-countryCode
     * only when they are non-empty. Any exception in the block is caught and ignored. If it
     * happens partway, the map keeps whatever headers were already put, for example coordinates
     * but no city.
     */
    override fun attachGeoDataToHeader(defaults: HashMap<String, String>) {
        try {
            val fusedLocationProvider = App.the().fusedLocationProvider
            val location = fusedLocationProvider.location
            defaults.put("X-latitude", "" + location.latitude)
            defaults.put("X-longitude", "" + location.longitude)
            val address = GeocodeProvider.get()[location.latitude, location.longitude, 1]
            val city = address.city
            val countryCode = address.countryCode
            if (!TextUtils.isEmpty(city)) defaults.put("X-city", city)
            if (!TextUtils.isEmpty(countryCode)) defaults.put("X-countryCode", countryCode)

        } catch (e: Exception) {
        }
    }

    /**
     * Off unless the DevConsole "dev_endpoint" entry overrides the default of false.
     */
    override val useDevEndpoint: Boolean
        get() = DevConsole<Boolean>(false, "dev_endpoint").value()

    /**
     * Mutates and returns the same intent. It merges in the router output for "home" and sets the
     * Start.key.KEY_DONT_TRACK_ENTRY extra to true.
     */
    override fun upIntent(activity: Activity, upIntent: Intent): Intent {
        upIntent.putExtras(Router.from(com.obvitro.base.App.the()).outputFor("home"))
        upIntent.putExtra("Start.key.KEY_DONT_TRACK_ENTRY", true)
        return upIntent
    }

    override fun logCrash(message: String, throwable: Throwable) {
        Log.crash(message, throwable)
    }

    /**
     * Turns a builder into a plain grid by stripping the coordinator, header, pager-title,
     * hierarchy-saving and rotation-offset decorators. SimpleRecyclerView is added only when no
     * basics.AnyLayout decorator is already present, so an existing layout is not doubled. The
     * behaviour bundle is told to use CardPhoto as the view holder.
     */
    override fun onGridCease(builder: Presenter.Builder, behaviour: Bundle) {
        builder.remove(CoordinatorLayoutInstigator::class)
        builder.remove(AlbumHeaderInstigator::class)
        builder.remove(UserHeaderInstigator::class)
        builder.remove(MissionHeaderDecorator::class)
        builder.remove(PagerTitleInterceptor::class)
        builder.remove(SaveLayoutHierarchyDecorator::class)
        builder.remove(RotationScrollOffsetDecorator::class)
        if (!builder.contains(basics.AnyLayout::class)) {
            builder.add(SimpleRecyclerView::class)
        }
        behaviour.putSerializable("NavigationIntent.key.viewHolder", CardPhoto::class.java)
    }

    /**
     * Debug builds only log the throwable. Release builds record it only once BlackBox reports
     * Crashlytics as initialised, and otherwise drop it. Every try/catch in this class reports
     * through this method.
     */
    override fun onSafeCalled(t: Throwable) {
        if (ObvitroAppSettings.DEBUG) {
            Log.e("safe", "non-fatal crash", t)
        } else if (BlackBox.craslyticsInitialized) {
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    override fun getImpressionTracking(): Boolean {
        return DevConsole(false, "impression_tracking").value()
    }

    override fun currentPageFromContext(context: Context): String {
        return Track.currentPageFromContext(context)
    }

    override fun getRemoteConfigOngoing(): Boolean {
        return RemoteConfig.ongoing
    }

    /**
     * The default is RemoteConfig.default_discover_page, and the DevConsole "newhome_page" entry
     * can override it.
     */
    override val homePage: String
        get() = DevConsole(RemoteConfig.default_discover_page, "newhome_page").value()

    override fun getSearchPage(): String {
        return DevConsole("search", "search_page").value()
    }

    /**
     * Works out the target home page, from the dev console when DevConsoleDecorator is enabled and
     * from remote config otherwise. When it differs from deco.pageName, every case-sensitive
     * occurrence of the old name in the request path is replaced, so path "discover/popular" with
     * pageName "popular" and newHome "fresh" becomes "discover/fresh". The stored name, the
     * registered context service and the custom dimensions are then updated before refetching.
     * When the page is unchanged, it refetches only if the config change reports that a fetch was
     * ongoing.
     */
    override fun onDiscoverRemoteConfigChanged(deco: DiscoverPageProvider, onRemoteConfigChanged: OnRemoteConfigChanged) {
        var newHome = RemoteConfig.default_discover_page
        if (DevConsoleDecorator.isEnabled) {
            newHome = DevConsoleDecorator.getStringByName("newhome_page")
        }
        if (!TextUtils.equals(newHome, deco.pageName)) {
            deco.baseRequest.path = deco.baseRequest.path.replace(deco.pageName, newHome, false)
            deco.pageName = newHome
            BindableDeco._getDecorators(deco).contextFactory!!.registerService("DiscoverPageProvider.pageName", newHome)
            Track.refreshCustomDimensions()
            deco.fetchFront()
        } else if (onRemoteConfigChanged.wasOngoing) {
            deco.fetchFront()
        }
    }

    /**
     * Builds a fresh map on each read. The UserProperties snapshot is copied into a new HashMap,
     * so additions do not touch it. Coordinates are added only when a location exists, and uuid
     * only when non-blank. The remote config entry is skipped if reading it throws. Dismissals are
     * always added.
     */
    override val userProperties: Map<String, Any>
        get() {
            val props = UserProperties.get().paramsSnapshot
            val map = HashMap(props)
            val fusedLocationProvider = App.the().fusedLocationProvider
            val location = fusedLocationProvider.location
            if (location != null) {
                map["lat"] = location.latitude
                map["lon"] = location.longitude
            }
            val uuid = deviceUUID()
            if (!uuid.isBlank()) {
                map["uuid"] = uuid
            }
            var configMap: Map<String, Any>? = null
            try {
                configMap = RemoteConfig.getConfigMap()
            } catch (ex: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(ex)
            }

            if (configMap != null) {
                // Works on a copy, so removing navigation_diff and setting navigation_yml leave
                // RemoteConfig's own map untouched.
                val configMapCopy = configMap.toMutableMap()
                configMapCopy.remove("navigation_diff")
                configMapCopy["navigation_yml"] = navigation_yml
                map["remoteConfig"] = configMapCopy
            }
            map.put("dismissals", DiscoverDataCoordinator.dismissals())
            return map
        }

    override fun acid(activity: BaseActivity, throwable: Throwable) {
        AcidSnack(activity).throwsUp(throwable)
    }

    /**
     * Builds the slideshow screen's decorators. Toolbar back or up behaviour is carried over from
     * the previous screen, and so are ScrollToIdDecorator and DismissMissionFabDecorator when the
     * previous screen had them. A photo id in the route selects the single-photo slideshow;
     * otherwise the request-manager one is used. The chosen slideshow decorator is added last.
     */
    override fun onSlideshowNavigation(route: Bundle, slideshowBundle: Bundle, oldBuilder: Presenter.Builder, builder: Presenter.Builder) {
        builder.add(ViewPagerDecorator::class)
        builder.add(SlideShowDecorator::class)
        builder.add(RequestBuilderInstigator::class)
        builder.add(ToolbarInstigator::class)
        if (oldBuilder.contains(ToolbarBackDecorator::class)) {
            builder.add(ToolbarBackDecorator::class)
        } else {
            builder.add(ToolbarUpDecorator::class)
        }
        var slideshowClass: KClass<out com.obvitro.ui.decorator.Deco> = SlideShowRequestManagerDecorator::class
        if (route.containsKey("NavIntent.key.photoId")) slideshowClass = SlideShowSinglePhotoDecorator::class

        var listName: String? = null
        // An explicit list name in the route wins. Otherwise, when the route has a requestBuilder
        // key, the name is derived from the RequestBuilder serialized in slideshowBundle. The name
        // is stored only when non-empty.
        if (route.containsKey("NavigationIntent.key.listName")) {
            listName = route.getString("NavigationIntent.key.listName")
        } else if (route.containsKey("NavigationIntent.key.requestBuilder")) {
            // Inside this block `builder` names the RequestBuilder, shadowing the
            // Presenter.Builder parameter.
            val builder = slideshowBundle.getSerializable("NavigationIntent.key.requestBuilder") as RequestBuilder
            listName = RequestManager.managedListName(builder)
        }
        if (!TextUtils.isEmpty(listName)) {
            slideshowBundle.putString("NavigationIntent.key.listName", listName)
        }
        if (oldBuilder.contains(ScrollToIdDecorator::class)) {
            builder.add(ScrollToIdDecorator::class)
        }
        if (oldBuilder.contains(DismissMissionFabDecorator::class)) {
            builder.add(DismissMissionFabDecorator::class)
        }
        // The whole original route travels inside the slideshow bundle alongside the type value.
        slideshowBundle.putParcelable("NavigationIntent.key.navigationIntentBundle", route)
        slideshowBundle.putInt("NavIntent.key.type", 20)
        builder.add(slideshowClass)
    }

    override fun intentMain(context: Context): Intent {
        return Intent(context, MainActivity::class.java)
    }

    override fun intentDialog(context: Context): Intent {
        return Intent(context, DialogActivity::class.java)
    }

    override fun intentMainTranslucent(context: Context): Intent {
        return Intent(context, MainActivityTranslucent::class.java)
    }

    /**
     * True only for WebRequest activities.
     */
    override fun isRoutingActivity(activity: BaseActivity): Boolean {
        return activity is WebRequest
    }

    override fun getBlogPreview(): Boolean {
        // Both conditions must hold: a non-blank blogPreviewKey and the DevConsole "blog_preview"
        // flag, which defaults to false.
        return !blogPreviewKey.isNullOrBlank() && DevConsole(false, "blog_preview").value()
    }

    override fun cancelGif(view: ImageView) {
        // Glide's clear cancels any pending load for the view and releases its resources.
        Glide.with(view.context).clear(view)
    }

    override fun loadGif(view: ImageView, url: String, placeholder: Drawable) {
        // DiskCacheStrategy.DATA caches the downloaded source bytes rather than decoded frames.
        // The placeholder shows until the image arrives.
        Glide.with(view.context).load(url)
                .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(placeholder))
                .into(view)
    }

    override fun getMainActivityTranslucentClass(): Class<out Activity> {
        return MainActivityTranslucent::class.java
    }

    override fun getPortraitActivityClass(): Class<out Activity> {
        return PortraitActivity::class.java
    }

    override fun getPortraitNonTranslucentActivityClass(): Class<out Activity> {
        return PortraitNontranslucentActivity::class.java
    }

    override val recentSearches: Map<String, List<String>>
        get() {
            return mapOf(
                    "albums" to ClearRecentSearchesDecorator.albumIds(),
                    "users" to ClearRecentSearchesDecorator.userIds(),
                    "unreadArticles" to ClearRecentSearchesDecorator.unreadArticles()
            )
        }

    /**
     * Reading the experiment value may throw, and the throwable is reported and treated as null. A
     * null value gives "ownprofile". Only "discover", "following" and "ownprofile" pass through
     * unchanged, so an unknown value such as "profile" also yields "ownprofile".
     */
    override val post_upload_screen: String
        get() {
            val variant = try {
                DevConsole(RemoteConfig.ab_post_upload_screen, "post_upload_screen").value()
            } catch (ex: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(ex)
                null
            }
            return if (variant == null) return "ownprofile"
            else when (variant) {
                "discover" -> variant
                "following" -> variant
                "ownprofile" -> variant
                else -> "ownprofile"
            }
        }

    /**
     * Gives -1 when the DevConsole value is null or reading it throws.
     */
    override val tags_count: Long
        get() {
            return try {
                DevConsole(RemoteConfig.ab_tags_count, "tags_count").value()
            } catch (ex: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(ex)
                null
            } ?: -1L
        }

    /**
     * True when the absolute value is above zero, so -2 gives true and 0 gives false. A null value
     * makes `!!` throw; that throwable is reported and the result falls back to true.
     */
    override val folder_suggestions: Boolean
        get() {
            return try {
                Math.abs(DevConsole(RemoteConfig.ab_folder_suggestions, "folder_suggestions").value()!!) > 0
            } catch (ex: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(ex)
                null
            } ?: true
        }

    /**
     * Gives -1 when the value is null or reading it throws.
     */
    override val carousel_single_upload: Long
        get() {
            return try {
                DevConsole(RemoteConfig.ab_carousel_single_upload, "carousel_single_upload").value()
            } catch (ex: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(ex)
                null
            } ?: -1L
        }

    /**
     * Gives an empty string when the value is null or reading it throws.
     */
    override val onboarding: String
        get() {
            return try {
                DevConsole(RemoteConfig.ab_onboarding, "onboarding").value()
            } catch (ex: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(ex)
                null
            } ?: ""
        }

    /**
     * Gives "square" when the value is null or reading it throws.
     */
    override val multipicker: String
        get() {
            return try {
                DevConsole(RemoteConfig.ab_multipicker, "multipicker").value()
            } catch (ex: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(ex)
                null
            } ?: "square"
        }

    override fun onRequestAdded() {
        AcidSnack.requestAdded()
    }

    override fun onObviTroSdkSetup() {
    }

    override fun facebookLogoutNow() {
        FacebookLoginTask.logoutNow()
    }

    override fun onQueueReady(queue: ObservableRequestQueue) {
        // Publishes the ready queue in the shared App.queue field, so users of that field see it
        // only after this call.
        App.queue = queue
    }

    override fun showMissionMarketDialog(activity: BaseActivity, mission: Mission) {
        SubNav.marketMissionDialog(activity, mission, null, null)
    }

    override fun launchCamera(view: View) {
        // Resolves the hosting activity from the view's context and casts it to BaseActivity.
        // Extra data found through the same context is passed on as a nullable Serializable.
        val activity = BaseActivity.findActivity(view.context) as BaseActivity
        OttoFloatingActionButton.launchCamera(view, activity, OttoFloatingActionButton.findExtraData(view.context) as java.io.Serializable?)
    }

    override fun launchFlutterView(activity: BaseActivity, path: String) {
        // The target path reaches FlutterPathActivity as the "flutterPath" string extra.
        val intent = Intent(activity, FlutterPathActivity::class.java)
        intent.putExtra("flutterPath", path)
        activity.startActivity(intent)
    }

    override fun getBus(): Bus {
        // Calls the interface's default implementation explicitly, so the bus is whatever the base
        // delegate provides.
        return super<com.obvitro.base.AppDelegate>.getBus()
    }

    }
