/*
 * Serializable type with no fields and only a no-argument constructor.
 */
package com.obvitro.sdk;

import java.io.Serializable;

public final class MarketFab implements Serializable{

    public MarketFab() {
    }
}
