/*
 * Picks one of three signup variants at random on first read, saves it in private
 * SharedPreferences and returns the saved value afterwards; isNewSignup checks for either new
 * variant.
 */
package com.obvitro.router

import android.content.Context
import android.content.SharedPreferences
import com.cybetor.obvitro.plus.App
import java.util.Random

object ABSignUp {
  const val KEY = "ab_signup"
  private const val OLD_SIGNUP = "old_signup"
  private const val NEW_SIGNUP = "new_signup_without_market"
  private const val NEW_SIGNUP_MARKET = "new_signup_with_market"
  val isNewSignup: Boolean by lazy {
    listOf(NEW_SIGNUP, NEW_SIGNUP_MARKET).contains(value)
  }

  val value: String by lazy {
    prefs().getString(KEY, null) ?: pick_value().apply {
      prefs().edit().putString(KEY, this).commit()
    }
  }

  /**
   * Unlike value, this never picks a variant and returns null while nothing is stored.
   */
  fun getAssignedValue(): String? = prefs().getString(KEY, null)

  internal fun pick_value(): String {
    val num = Random().nextFloat()
    // For example, 0.7 gives NEW_SIGNUP_MARKET, 0.5 gives OLD_SIGNUP and 0.2 gives NEW_SIGNUP.
    return when {
      num > .66f -> NEW_SIGNUP_MARKET
      num > .33f -> OLD_SIGNUP
      else -> NEW_SIGNUP
    }
  }

  internal fun prefs(): SharedPreferences = App.the().getSharedPreferences("${KEY}_prefs_retain", Context.MODE_PRIVATE)
}
