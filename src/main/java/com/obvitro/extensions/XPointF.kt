/*
 * Subtracts points component by component: (5,3) minus (2,1) gives (3,2).
 */
package com.obvitro.extensions

import android.graphics.PointF

operator fun PointF.minus(other: PointF): PointF {
    return PointF(x - other.x, y - other.y)
}
