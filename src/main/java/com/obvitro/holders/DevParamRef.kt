/*
 * Wraps a DevParam as a list item whose id comes from the param.
 */
package com.obvitro.holders

import com.obvitro.sdk.DevParam
import com.obvitro.ui.decorator.ListAdapterDecorator

class DevParamRef(var param:DevParam): ListAdapterDecorator.Identifiable {
    override fun id(): Long {
        return param.id()
    }
}
