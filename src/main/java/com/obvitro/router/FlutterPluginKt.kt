@file:JvmName("FlutterPluginKt")

package com.obvitro.router

/**
 * Switch that routes pages configured as "experimental" to flutter
 */
internal val flutter_experimental by lazy { false }
