/*
 * Supplies block items for one page to the decorated presenter. On entering the scope it takes the
 * page name from the last segment of the request path and restores any stored list for that name
 * in the background. When the view is taken with no items held, it runs a front fetch. Fetched
 * items are persisted under the page name and passed to the other decorators through
 * onDataProvided. Resume, refresh and storage-update events can start more front fetches, and each
 * push rebuilds the per-id photo and user subscriptions that let pushItem swap updated objects
 * into the held items.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cybetor.obvitro.plus.bus.OnLoadMoreEvent
import com.cybetor.obvitro.plus.bus.OnRefreshEvent
import com.cybetor.obvitro.plus.storage.BlockItemStorage
import com.cybetor.obvitro.plus.storage.PhotoStorage
import com.cybetor.obvitro.plus.storage.UserStorage
import com.obvitro.activity.BaseActivity
import com.obvitro.base.App
import com.obvitro.events.OnRemoteConfigChanged
import com.obvitro.extensions.contentJson
import com.obvitro.extensions.suspendedJson
import com.obvitro.mjolnir.ListRequest
import com.obvitro.mjolnir.RequestBuilder
import com.obvitro.sdk.BlockItem
import com.obvitro.sdk.Photo
import com.obvitro.sdk.User
import com.obvitro.storage.Storage
import com.obvitro.ui.decorator.blueprint.BasePresenter
import com.squareup.otto.Subscribe
import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import mortar.MortarScope
import org.json.JSONException

open class DiscoverPageProvider: BindableDeco(), Storage.Subscription {

  companion object {
    const val TAG = "newhome"
    const val META_SAVED_TIME = "savedTime"
    const val ACTION_RELOAD_FEED = "actionReloadFeed"
  }

  /**
   * Read from the presenter arguments. When true, the provider listens for remote config changes
   * and skips automatic fetches while the remote config is loading.
   */
  var isFF4: Boolean = false
  lateinit private var scopeName: String
  var baseRequest: RequestBuilder = RequestBuilder()
  var pageName: String = ""
  var itemsInStorage: Storage<BlockItem>.List? = null
  protected val storage = BlockItemStorage.getInstance()
  private var items: List<BlockItem> = emptyList()
  var useStorage: Boolean = true
  /**
   * Wall-clock milliseconds of the last successful front fetch. Zero means none yet, and onResume
   * then never auto-fetches.
   */
  var lastFrontalFetch: Long = 0
  var recycler: RecyclerView? = null

  /**
   * Resolved on first use from the decorator chain, so every launch below runs in that decorator's
   * coroutine scope.
   */
  val decoratorScope: CoroutineScopeDecorator by lazy {
    BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
  }

  override fun onEnterScope(scope: MortarScope) {
    super.onEnterScope(scope)

    val presenter = decorated as BasePresenter

    isFF4 = presenter.arguments.getBoolean("FantasticFourDecorator.isF4", false)
    if (isFF4) {
      App.delegate().getBus().register(onRemoteConfigChanged)
    }
    scopeName = scope.getName()
    baseRequest = decorators.getRequestBuilder()

    // here and not on take view
    pageName = baseRequest.path.split("/").last()
    itemsInStorage = storage.obtainList(pageName)?.also { list ->
      list.subscribe(this@DiscoverPageProvider)
      if (useStorage) {
        decoratorScope.launch(Dispatchers.IO) {
          // A list without the savedTime meta is treated as not yet populated, so it is loaded
          // synchronously here on the IO dispatcher.
          if (list.getMeta<Any>(META_SAVED_TIME) == null) {
            list.loadSync()
          }
          if (list.size > 0) {
            // Pushing happens on Main because it changes the subscription map and notifies the
            // decorators.
            withContext(Dispatchers.Main) {
              pushItems(list)
            }
          }
        }
      }
    }
    itemsInStorage?.subscribe(this)
  }

  override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
    super.onTakeView(view, savedInstanceState)
    // Fetches only when nothing has been pushed yet. On FF4 pages it also waits until no remote
    // config load is ongoing.
    if (items.isEmpty() && (!isFF4 || !App.delegate().getRemoteConfigOngoing())) {
      fetchFront()
    }

    val cf = decorators.getContextFactory()
    // Exposes the page name to context lookups under this key.
    cf.registerService("DiscoverPageProvider.pageName", pageName)
  }

  override fun onDropView(view: View?) {
    // With no recycler, onResume skips auto fetches.
    recycler = null
    super.onDropView(view)
  }

  @Subscribe
  fun onResume(ev: BaseActivity.OnResume) {
    try {
      if (isFF4 && App.delegate().getRemoteConfigOngoing()) {
        // no auto fetches while the remote config is loading
        return
      }

      if (lastFrontalFetch <= 0 || recycler == null) return
      val diff = System.currentTimeMillis() - lastFrontalFetch

      // if top 5min if scrolled down 15min
      val layoutManager: LinearLayoutManager =
        recycler!!.getLayoutManager() as LinearLayoutManager? ?: return
      // At the top of the list the data may be 5 minutes old, and scrolled down it may be 15. For
      // example, a fetch 7 minutes ago refetches only at position 0, while one 16 minutes ago
      // refetches anywhere.
      if (layoutManager.findFirstVisibleItemPosition() == 0
        && diff > TimeUnit.MINUTES.toMillis(5)) {
        fetchFront()
      } else if (diff > TimeUnit.MINUTES.toMillis(15)) {
        fetchFront()
      }
    } catch (e: Throwable) {
      // Failures are reported here rather than thrown back into the bus.
      App.delegate().onSafeCalled(e)
    }
  }

  override fun onExitScope() {
    recycler = null
    if (isFF4) {
      App.delegate().getBus().unregister(onRemoteConfigChanged)
    }
    itemsInStorage?.unsubscribe(this)
    closeSubscriptions()
    super.onExitScope()
  }

  var frontJob: Job? = null
  var backJob: Job? = null
  fun fetchFront() {
    // A non-null job makes further calls return without starting another fetch. It is cleared at
    // the end of the launched block.
    if (frontJob != null) return
    frontJob = decoratorScope.launch {
      // Progress is switched on before the fetch and off after it. Because errors are caught
      // inside, the off call runs after both success and failure.
      decorators.onProgressFront(this, true)
      // A supervisor scope makes a failing fetch surface at await, where it is caught, instead of
      // cancelling the decorator scope.
      supervisorScope {
        try {
          val fetched = async(Dispatchers.IO) {
            fetchItems()
          }

          val ok = fetched.await()
          // The list returned by persist, not the raw fetch result, is what gets pushed.
          val list = ok.persist(pageName, !useStorage)
          // Set only on success, so a failed fetch leaves the resume timing unchanged.
          lastFrontalFetch = System.currentTimeMillis()
          pushItems(list)
        } catch (t: Throwable) {
          // fetch error
          val activity = (decorated as BasePresenter).activity()
          // The error goes to acid with the presenter's activity. Nothing is reported when there
          // is no activity.
          activity?.let { App.delegate().acid(it as BaseActivity, t) }
        }
      }
      decorators.onProgressFront(this, false)
      frontJob = null
    }
  }

  suspend fun pushItems(data: List<BlockItem>?) {
    // Null leaves the current items and subscriptions untouched.
    if (data == null) return
    this.items = data
    // Subscriptions are brought in line with the new items before the decorators are notified.
    openSubscriptions(items.collectPhotoUserIds())
    decoratorScope.launch {
      decorators.onDataProvided(this, items)
    }
  }

  @Subscribe
  open fun onRefreshEvent(ev: OnRefreshEvent) {
    // Refresh events for other scopes are ignored.
    if (scopeName != ev.scopeName) {
      return
    }

    if (frontJob != null) {
      return
    }

    fetchFront()
  }

  @Subscribe
  fun onLoadMore(ev: OnLoadMoreEvent) {
    if (scopeName != ev.scopeName) {
      return
    }

    if (backJob != null) {
      return
    }
  }

  @Throws(IOException::class, JSONException::class)
  open suspend fun fetchItems(): List<BlockItem> {
    val userProperties = App.delegate().userProperties
    // Copied into a fresh map, so the request content gets its own properties instead of the
    // shared ones.
    val properties = HashMap<String, Any?>(userProperties)
    // Each fetch starts from a copy, leaving baseRequest as the same base for every call.
    val nextRb = baseRequest.copy()
    return nextRb.contentJson(properties).sync().let { client ->
      val json = client.rb.declutter.jsonArray(client.suspendedJson())
      ListRequest.fromArray(BlockItem::class.java, json)
    }
  }

  override fun onUpdate(action: Storage.Subscription.Action?) {
    action ?: return
    // Actions without a name are ignored.
    val actionName = action.name ?: return

    Log.d(TAG, "onUpdate.actionName = $actionName")

    decoratorScope.launch {
      try {
        when (actionName) {
          // Still subject to the frontJob guard, so a reload during a running fetch does nothing.
          ACTION_RELOAD_FEED -> fetchFront()
          "remove" -> {
            return@launch
          }
          else -> {
            /* No-op */
          }
        }
      } catch (t: Throwable) {
        App.delegate().onSafeCalled(t)
      }
    }
  }

  fun pushItem(item: Any) {
    Log.d(TAG, "pushing item = $item")
    // Replaces, in place, any content whose photo or user id matches the given object. Other types
    // change nothing but still re-notify the decorators.
    when (item) {
      is Photo -> {
        items.forEach {
          it.items.forEach { content ->
            if (content.data is Photo && item.id == (content.data as Photo).id) content.data =
              item as Serializable
          }
        }
      }

      is User -> {
        items.forEach {
          it.items.forEach { content ->
            if (content.data is User && item.id == (content.data as User).id) content.data =
              item as Serializable
          }
        }
      }
    }

    decoratorScope.launch {
      decorators.onDataProvided(this, items)
    }
  }

  /**
   * Kept as a separate object so it is registered only for FF4 pages and unregistered in
   * onExitScope.
   */
  private val onRemoteConfigChanged = object {
    @Subscribe
    fun onRemoteConfigChanged(ev: OnRemoteConfigChanged) {
      App.delegate().onDiscoverRemoteConfigChanged(this@DiscoverPageProvider, ev)
    }
  }

  // region itemsSubscriptions

  private val subscriptions = HashMap<String, IdSubscription>()

  /**
   * Keys carry "p:" or "u:" prefixes so photo and user ids cannot collide. Example: existing {p:1,
   * u:9} with photos {1, 2} and no users removes u:9, keeps p:1 and adds p:2.
   */
  fun openSubscriptions(photoUserIds: Pair<HashSet<String>, HashSet<String>>) {

    val photos = photoUserIds.first
    val users = photoUserIds.second

    val removeSubscriptions = subscriptions.keys.minus(photos.map { "p:$it" }.plus(users.map { "u:$it" }))
    removeSubscriptions.forEach { key ->
      Log.d(TAG, "removing subscription for $key")
      subscriptions[key]?.let {
        it.unsubscribe()
        subscriptions.remove(key)
      }
    }

    photos.forEach { id ->
      if (subscriptions["p:$id"] == null) {
        // The provider is held weakly, so a subscription does not keep it reachable.
        subscriptions["p:$id"] = IdSubscription(PhotoStorage.getInstance(), id, WeakReference(this@DiscoverPageProvider)).apply { subscribe() }
      }
    }

    users.forEach { id ->
      if (subscriptions["u:$id"] == null) {
        subscriptions["u:$id"] = IdSubscription(UserStorage.getInstance(), id, WeakReference(this@DiscoverPageProvider)).apply { subscribe() }
      }
    }
  }

  fun closeSubscriptions() {
    // Unsubscribes every id and empties the map, so a later push subscribes afresh.
    subscriptions.values.forEach { it.unsubscribe() }
    subscriptions.clear()
  }

  // endregion itemsSubscriptions
}
