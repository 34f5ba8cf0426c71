/*
 * Extension helpers read dialog mode from an activity's intent extras and fetch the presenter
 * service and Mortar scope, with its name, from a Context.
 */
@file:JvmName("XActivityKt")

package com.obvitro.extensions

import android.content.Context
import com.obvitro.activity.BaseActivity
import com.obvitro.ui.decorator.Presenter
import mortar.MortarScope

/**
 * Falls back to false when the intent or its extras are null.
 */
fun BaseActivity.isDialog() = intent?.extras?.isDialog() ?: false
val Context.presenter: Presenter
    get() = getSystemService(Presenter.PRESENTER_SERVICE) as Presenter
val Context.scope:MortarScope
    get() = MortarScope.getScope(this)
val Context.scopeName:String
    get() = scope.name
