/*
 * Treats a missing post, or one updated over a day ago, as old.
 */
package com.obvitro.blog.model

import java.util.concurrent.TimeUnit

val BPost?.isOld: Boolean get() = this === null || age() > TimeUnit.DAYS.toMillis(1)
