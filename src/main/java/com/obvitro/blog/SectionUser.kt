/*
 * Wraps a user and a width as a section keyed by user id.
 */
package com.obvitro.blog

import com.obvitro.sdk.User

data class SectionUser(val user: User, val width: Int) : Section("user:${user.id}")
