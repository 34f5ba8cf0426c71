package com.obvitro.activity

/**
 * Adds the activity decorators every decorated activity needs.
 */
fun DecoratedActivity.Builder.install() {
    addDecorator(PermissionDecorator::class.java)
    addDecorator(SubNavDecorator::class.java)
}
