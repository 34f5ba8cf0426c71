/*
 * Binds the Twitter and Facebook share buttons to the draft's set of services. An anonymous
 * ServiceButtonUtils.ThirdPartyServices gets its root view and fragment manager from the decorated
 * screen, checks the draft for a service and runs add or remove as upload transactions. Otto start
 * and stop events are forwarded as resume and pause. Buttons are configured when the view is taken
 * and torn down before the view is dropped.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager

import butterknife.BindView

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.utils.Tools
import com.cybetor.obvitro.plus.widgets.ServiceButtonUtils
import com.obvitro.activity.BaseActivity
import com.obvitro.extensions.executeForUpload
import com.obvitro.ui.util.TouchArea
import com.obvitro.upload.transaction.ServiceTransaction
import com.squareup.otto.Subscribe

class ThirdPartyServicesDecorator : DraftBindableDeco() {

    @BindView(R.id.btn_facebook) lateinit var fb: View
    @BindView(R.id.btn_twitter) lateinit var tw: View

    @Subscribe fun onStart(onStart: BaseActivity.OnStart) {
        thirdPartyServices.onResume()
    }
    @Subscribe fun onStop(onStop: BaseActivity.OnStop) {
        thirdPartyServices.onPause()
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // Both buttons are configured before update_services_buttons so that the update covers
        // each of them.
        thirdPartyServices.configureButton(R.id.btn_facebook, 1, R.drawable.vc_facebook_on, R.drawable.vc_facebook_off)
        thirdPartyServices.configureButton(R.id.btn_twitter, 2, R.drawable.vc_twitter_on, R.drawable.vc_twitter_off)
        thirdPartyServices.update_services_buttons()
        // Enlarges each button's touch area by 8 dp on every side without changing its layout
        // size.
        TouchArea.of(fb)
                .allSides(Tools.dp2px(8))
                .apply()
        TouchArea.of(tw)
                .allSides(Tools.dp2px(8))
                .apply()

        // facebook sharing is disabled
        fb.visibility = View.GONE
    }

    override fun onDropView(view: View?) {
        // Tear-down runs before super.onDropView.
        thirdPartyServices.tearDown()
        super.onDropView(view)
    }

    private val thirdPartyServices = object : ServiceButtonUtils.ThirdPartyServices() {

        override fun root(): View {
            return decorated.view()
        }

        override fun fragmentManager(): FragmentManager {
            return decorated.activity().supportFragmentManager
        }

        override fun contains(serviceName: String): Boolean {
            // With no draft every service counts as not added.
            return draft?.hasService(serviceName) ?: false
        }

        override fun add(serviceName: String) {
            // Needs a draft with an id; a null draft or id throws a NullPointerException here and
            // in remove.
            executeForUpload(ServiceTransaction.Add(serviceName, draft!!.id!!))
        }

        override fun remove(serviceName: String) {
            executeForUpload(ServiceTransaction.Remove(serviceName, draft!!.id!!))
        }
    }

}
