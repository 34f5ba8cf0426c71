/*
 * Router plugin for "newsIcon" that resolves a string parameter to a resource ID stored under
 * KEY_RES_ID.
 */
package com.obvitro.router;

import android.os.Bundle;

import com.cybetor.obvitro.plus.App;

public class NewsIconPlugin extends RouterLoader.Plugin {
    public static final String KEY_RES_ID = NewsIconPlugin.class.getSimpleName() + ".resId";
    public NewsIconPlugin() {
        super("newsIcon");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object param, Bundle result) {
        // Non-string params and lookup failures leave the result untouched, so the key is simply
        // absent.
        if( !(param instanceof String) ) return;
        try{
            result.putInt(KEY_RES_ID, RouterLoader.getResIDByName(App.the(), (String) param));
        } catch (Exception e){
        }
    }
}
