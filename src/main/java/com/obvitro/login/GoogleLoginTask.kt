/*
 * Runs Google sign-in for the login flow. onRequestLogin starts Google's sign-in activity, and
 * onActivityResult reads the returned account on the IO dispatcher. It then passes the account to
 * sendAuthCodeToObviTro, which sends the server auth code to the ObviTro backend. That call either
 * links Google to the signed-in account or logs in and stores a new one. Success marks the service
 * active, and every failure ends in setState(-1). Logout and clearDefaultAccount both go through
 * disconnectGoogle, which signs out and can also revoke access, and errors go to
 * App.delegate().onSafeCalled instead of being rethrown.
 */
package com.obvitro.login

import android.content.Intent
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.utils.BlackBox
import com.cybetor.obvitro.plus.utils.Log
import com.cybetor.obvitro.plus.utils.Tools
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.obvitro.base.App
import com.obvitro.extensions.await
import com.obvitro.extensions.awaitVoid
import com.obvitro.extensions.googleApiAvailability
import com.obvitro.extensions.suspendedJson
import com.obvitro.sdk.Account
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.Service
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class GoogleLoginTask : LoginTask() {
    /**
     * The client is built when the task is constructed, so the application returned by App.the()
     * must already exist.
     */
    private val client = googleSignInClient()

    override fun getType(): Int
        = 7

    override fun onRequestLogin() {
        // If the activity has been released, no sign-in starts and the state is not changed.
        weakActivity.get()?.startActivityForResult(client.signInIntent, RC_SIGN_IN)
    }

    override fun onRequestLogout() {
        GlobalScope.launch(Dispatchers.IO) {
            disconnectGoogle(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored, since the activity passes every result
        // here.
        if (requestCode != RC_SIGN_IN) return

        GlobalScope.launch(Dispatchers.IO) {
            // await suspends until the sign-in Task completes, and any failure it throws becomes a
            // null account.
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
        if (sendAuthCodeToObviTro(account)) {
            setService(Service().also { it.status = "active" })
        } else {
            // code exchange failed
            setState(-1)
        }
    }

    companion object {
        private const val RC_SIGN_IN = 745

        /**
         * Reports false when googleApiAvailability is null or the check throws, because result
         * then stays null and cannot equal SUCCESS.
         */
        val isGooglePlayServicesAvailable: Boolean
            get() {
                var result: Int? = null
                try {
                    result = googleApiAvailability?.isGooglePlayServicesAvailable(App.the())
                } catch (ex: Throwable) {
                    App.delegate().onSafeCalled(ex)
                }

                return result == ConnectionResult.SUCCESS
            }

        /**
         * The Job is returned so callers can wait for the sign-out to finish, and failures are
         * only reported.
         */
        fun clearDefaultAccount(): Job {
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

private const val WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

/**
 * Google Sign-In requires a GoogleSignInClient. It signs you in and
 * returns a GoogleSignInAccount containing a serverAuthCode.
 *
 * The serverAuthCode is sent to the ObviTro backend along with other parameters and in return, you receive an ObviTro Account.
 */

fun googleSignInClient(): GoogleSignInClient =
        GoogleSignIn.getClient(
                com.cybetor.obvitro.plus.App.the(),
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestServerAuthCode(WEB_CLIENT_ID, false)
                        .build()
        )

/**
 * Sends the server auth code to ObviTro: links Google to the signed-in account,
 * or logs in and stores the returned ObviTro account.
 */
suspend fun sendAuthCodeToObviTro(googleAccount: GoogleSignInAccount): Boolean {
    // Anything thrown inside this try, including by assertInternet, skips the return true and
    // produces false.
    try {
        BlackBox.assertInternet()
        val account = AccountUtils.account()
        val accessToken = googleAccount.serverAuthCode
        // An ObviTro account already in AccountUtils means Google is linked to it. Otherwise the
        // code is used to log in.
        if (account != null) {
            // user was already signed in
            // @formatter:off
            ObviTro
                    .path("/v2/users/me/socialMedia/google")
                    .with(AccountUtils.compactAccount())
                    .paramEncoded("code", accessToken)
                    .param("redirectUrl", "urn:ietf:wg:oauth:2.0:oob") //fixme implement a more sane approach
                    .post()
                    .sync()
                    .suspendedJson()
            // @formatter:on
        } else {
            // user was signed out
            // @formatter:off
            val json = ObviTro.path("/v2/auth/googleLogin")
                    .paramEncoded("code", accessToken)
                    .param("redirectUrl", "urn:ietf:wg:oauth:2.0:oob") //fixme implement a more sane approach
                    .param("preinstalled", Tools.preinstallManufacturer())
                    .post()
                    .sync()
                    .suspendedJson()
            // @formatter:on
            val obvitroAccount: com.obvitro.sdk.Account = Account.fromAPI(json as JSONObject, null)
            // The new account is set in AccountUtils before it is saved, so it is current even if
            // saving throws, though the function then returns false.
            AccountUtils.setAccount(obvitroAccount)
            obvitroAccount.save()
        }
        return true
    } catch (e: Exception) {
        // Only Exception is caught here. Other Throwables leave the coroutine.
        Log.e(GoogleLoginTask::class.java, "Failed to upload token to ObviTro", e)
    }
    return false
}

/**
 * Signs out of Google and, if [revoke] is set, also revokes the granted access.
 */
suspend fun disconnectGoogle(revoke: Boolean = false) {
    val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(com.cybetor.obvitro.plus.App.the())

    val client = googleSignInClient()
    // Without a previously signed-in Google account there is nothing to sign out or revoke.
    if (lastSignedInAccount == null) return

    try {
        // A failed sign-out is reported, and revocation is still attempted afterwards.
        client.signOut().awaitVoid()
    } catch (t: Throwable) {
        com.obvitro.base.App.delegate().onSafeCalled(t)
    }

    // onRequestLogout passes true to revoke access, while clearDefaultAccount uses the default
    // false and only signs out.
    if (!revoke) return

    try {
        client.revokeAccess().awaitVoid()
    } catch (t: Throwable) {
        com.obvitro.base.App.delegate().onSafeCalled(t)
    }
}
