/*
 * Shows the upload start screen and decides where it leads next. The companion's configFor writes
 * the entry source into the route extras, taken from the route's "source" param or else the
 * tracked current page. It then leaves the decision of whether this decorator applies to
 * SellerDetailsDecorator. onEnterScope works out isOnboarding from that source, and onTakeView
 * then labels the skip button from it. The next button opens home with the upload entry and sets
 * Start.onboardingConsumed, while back clears it again. Skip posts a market-entry event on the
 * bus.
 */
package com.obvitro.ui.decorator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import butterknife.OnClick
import com.cybetor.obvitro.plus.MainActivity
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.Start
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.navi.Navigate
import com.cybetor.obvitro.plus.utils.Track
import com.obvitro.activity.BaseActivity
import com.obvitro.activity.TranslucentNavigationWorkaround
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.bindView
import com.obvitro.extensions.screen
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.traktor.Traktor
import mortar.MortarScope

class UploadStartDecorator : BindableDeco(), Deco.InstigateGetLayoutId {

    companion object : KDecoratorsPlugin.ConfigFor {
        val KEY_SOURCE = UploadStartDecorator::class.java.simpleName + ".source"

        const val REQUEST_FINISH = 43420

        override fun configFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, extras: Bundle?): Boolean {
            // The source is written only when context, config and extras are all present;
            // otherwise extras stay untouched and the call still delegates. For example, a route
            // param source="onboarding" stores "onboarding" under KEY_SOURCE.
            if (context != null && config != null && extras != null) {
                extras.putString(
                    KEY_SOURCE,
                    context.params["source"] ?: Track.currentPage
                )
            }
            // Whether this decorator applies depends entirely on SellerDetailsDecorator's answer
            // for the same route.
            return SellerDetailsDecorator.configFor(context, config, extras)
        }
    }

    val source by bundleParam<String?>(KEY_SOURCE)
    val skipButton by bindView<Button>(R.id.skip_button)

    override fun onViewInflated(view: View) {
        super.onViewInflated(view)

        // The cast throws if the view's host activity is not a MainActivity.
        val activity = BaseActivity.findActivity(view.context) as MainActivity
        // When the translucent navigation fix is not needed, the skip button container is pushed
        // down by the status bar height through its top margin.
        if (!TranslucentNavigationWorkaround.fixNeeded(activity)) {
            val container = view.findViewById<View>(R.id.skip_button_container)!!
            (container.layoutParams as FrameLayout.LayoutParams).topMargin = DeviceInfo.get(view).statusBarHeight
        }
    }

    private var shouldFinishActivity = false

    override fun onEnterScope(scope: MortarScope) {
        super.onEnterScope(scope)
        val decorated = decorated
        // Throws if no decorated screen is attached; a missing "finish" argument reads as false.
        shouldFinishActivity = decorated!!.arguments.getBoolean("finish", false)
        // Onboarding mode applies only when the source equals "onboarding"; a null or any other
        // source gives false.
        isOnboarding = "onboarding" == source
    }

    private var isOnboarding = false
    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        if (isOnboarding) {
            skipButton?.setText(R.string.not_now)
        } else {
            skipButton?.setText(R.string.action_cancel)
        }
    }

    @OnClick(R.id.btn_next)
    internal fun onClick() {
        // Starts a fresh navigation to the "home" route and asks it to open "upload" on entry.
        Navigate.from(self.activity() as Context)
            .to("home")
            .fresh()
            .openOnEnter(arrayListOf<String>("upload"))
            .go()

        val event = Traktor.photo_picker_interceptor_continue.with()
        event.screen(this).dispatch()

        // Set after navigating; onBackPressed resets it to false.
        Start.onboardingConsumed = true
    }


    @OnClick(com.cybetor.obvitro.plus.R.id.skip_button)
    internal fun onSkip() {
        if (isOnboarding) {
            // Onboarding entries post code 2 and all others post code 7, both carrying the same
            // source.
            bus.post(OnTap.EnterMarket(2, source))
        } else {
            bus.post(OnTap.EnterMarket(7, source))
        }

        val event = Traktor.photo_picker_interceptor_cancel.with()
        event.screen(this).dispatch()
    }

    override fun onBackPressed(): Boolean {
        Start.onboardingConsumed = false
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // The host activity is finished only for REQUEST_FINISH with RESULT_OK; any other request
        // or result is ignored.
        if (requestCode == REQUEST_FINISH) {
            if (resultCode == Activity.RESULT_OK) {
                decorated.activity()!!.finish()
            }
        }
    }

    override fun getLayoutId(): Int =
        R.layout.upload_start
}
