package com.obvitro.login

import android.content.Intent
import com.obvitro.base.App
import com.obvitro.extensions.await
import com.obvitro.extensions.getGoogleApiAvailability
import com.obvitro.sdk.Service
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class GoogleLoginTask : LoginTask() {
    private val client = googleSignInClient()

    override val type: Int
        get() = 7

    override fun onRequestLogin() {
        weakActivity.get()?.startActivityForResult(client.signInIntent, RC_SIGN_IN)
    }

    override fun onRequestLogout() {
        GlobalScope.launch(Dispatchers.IO) {
            disconnectGoogle(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes belong to other callers and are ignored.
        if (requestCode != RC_SIGN_IN) return

        GlobalScope.launch(Dispatchers.IO) {
            // Any failure, including a cancelled sign-in, is reported and then treated as having
            // no account, which sets state -1.
            val account = try {
                GoogleSignIn.getSignedInAccountFromIntent(data).await()
            } catch (ex: Throwable) {
                App.delegate().onSafeCalled(ex)
                null
            }

            if (account != null) {
                onGotGoogleAccount(account)
            } else {
                setState(-1)
            }
        }
    }

    private suspend fun onGotGoogleAccount(account: GoogleSignInAccount) = coroutineScope {
        // A signed-in Google account alone is not enough; the service becomes active only after
        // the auth code exchange succeeds.
        if (sendAuthCodeToObviTro(account)) {
            setService(Service().also { it.status = "active" })
        } else {
            // code exchange failed
            setState(-1)
        }
    }

    companion object {
        private const val RC_SIGN_IN = 745

        val isGooglePlayServicesAvailable: Boolean
            get() {
                var result: Int? = null
                try {
                    result = getGoogleApiAvailability()?.isGooglePlayServicesAvailable(App.the())
                } catch (ex: Throwable) {
                    App.delegate().onSafeCalled(ex)
                }

                // A null result, from a missing availability object or a thrown exception, counts
                // as unavailable.
                return result == ConnectionResult.SUCCESS
            }

        fun clearDefaultAccount(): Job {
            // Errors are reported rather than rethrown, so the returned Job completes normally
            // even when disconnecting fails.
            return GlobalScope.launch(Dispatchers.IO) {
                try {
                    disconnectGoogle()
                } catch (ex: Throwable) {
                    App.delegate().onSafeCalled(ex)
                }
            }
        }
    }
}
