package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.os.Handler;

import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.RunnableAfterResume;
import com.obvitro.activity.BaseActivity;
import com.obvitro.router.AbstractRouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import mortar.MortarScope;

public class OpenOnEnterDecorator extends Deco {

    private static final String KEY_PATH = "OpenOnEnterDecorator.KEY_PATH";
    private static final String KEY_ADDITIONAL_PARAMS = "OpenOnEnterDecorator.KEY_ADDITIONAL_PARAMS";

    @Override protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        ArrayList<String> paths = getDecorated().getArguments().getStringArrayList(KEY_PATH);
        if( paths != null && paths.size() > 0 ) {
            // clear any pending navigate debounce
            Debounce.clear("navigate");

            final String nextPath = paths.get(0);
            paths.remove(nextPath);
            (new Handler()).post(new NavigateEventRunnable((BaseActivity) getDecorated().activity(),
                    nextPath,
                    getDecorated().getArguments().getBundle(KEY_ADDITIONAL_PARAMS),
                    paths));
        }
    }

    public static boolean configFor( AbstractRouter<Bundle,Bundle>.RouteContext context, Object extra, Bundle outputBundle ) {
        if( context.getExtras() != null ) {
            outputBundle.putStringArrayList(KEY_PATH, ((Bundle) context.getExtras()).getStringArrayList("Navigate.KEY_OPEN_ON_ENTER_PATHS"));
            if (extra instanceof Map) {
                Map params = (Map) extra;
                Bundle bundle = new Bundle();
                for( Map.Entry<String, Object> e : (Set<Map.Entry<String, Object>>) params.entrySet() ) {
                    // throws if an extra param is not Serializable
                    bundle.putSerializable(e.getKey(), (Serializable) e.getValue());
                }
                outputBundle.putBundle(KEY_ADDITIONAL_PARAMS, bundle);
            }
        }
        return true;
    }
    
    /**
     * Navigates to the next path once the activity is resumed
     **/
    public static final class NavigateEventRunnable extends RunnableAfterResume {
        String nextPath;
        Bundle extraParams;
        ArrayList<String> paths;

        public NavigateEventRunnable( BaseActivity activity, String nextPath, Bundle extraParams, ArrayList<String> paths ) {
            super(activity);
            this.nextPath = nextPath;
            this.extraParams = extraParams;
            this.paths = paths;
        }

        @Override
        public void runOnResume(BaseActivity activity) {
            Navigate.Builder navigate = Navigate.from(activity).to(nextPath).openOnEnter(paths);
            if( extraParams != null ) {
                for( String key : extraParams.keySet() ) {
                    if( key != null && extraParams.getSerializable(key) != null )
                        navigate.putSerializable(key, extraParams.getSerializable(key));
                }
            }
            navigate.go();
        }
    }

}
