/*
 * Gives each activity a Mortar child scope under the application scope, named by a counter plus
 * the navigation path from the extras, and answers system-service lookups from that scope before
 * the platform's. The scope is built in onCreate with a bundle runner, the extras and a presenter,
 * plus whatever subclasses add. The scope name is saved in instance state so a recreated activity
 * finds the same scope again, and the scope is destroyed only when the activity finishes. Static
 * helpers find the Activity behind a Context and post a bus event after a delay.
 */
package com.obvitro.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obvitro.barebones.Constants;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.utils.Threading;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

/**
 * Base class that takes care of bundle services.
 */
public class MortarActivity extends AppCompatActivity {

    private static final String TAG="MortarActivity";

    /**
     * Seeded with the clock time when the class loads and incremented for each new scope, so each
     * new scope in one process gets a distinct number.
     */
    private static final AtomicLong SCOPE_ID = new AtomicLong (System.currentTimeMillis());

    /**
     * Builds the scope name as the id, then "#", then the navigation path from the extras, for
     * example 1001#/albums; if reading the extras throws, the name is just "1001#".
     */
    private String SCOPE_NAME_PREFIX(long scopeId) {
        try {
            return scopeId  + "#" + getExtras().getString("NavIntent.key.path");
        }catch (Exception me){
            return (scopeId + "#");
        }
    }

    private MortarScope activityScope;
    private boolean isSuperCalled = false;

    private String scopeName;

    @Override
    public Object getSystemService(@NonNull String name) {
        // A service registered in a live activity scope wins. The platform answers before onCreate
        // builds the scope, after the scope is destroyed, and for names the scope lacks.
        if (activityScope != null && !activityScope.isDestroyed()) {
            if (activityScope.hasService(name)) return activityScope.getService(name);
            else return super.getSystemService(name);
        } else return super.getSystemService(name);
    }

    /**
     * Returns the intent extras if they hold a navigation path, otherwise the default bundle.
     */
    private Bundle _extras;
    /**
     * Computed once and cached, so ExtrasService, the Presenter and later callers all share the
     * same Bundle instance.
     */
    public Bundle getExtras() {
        if(_extras == null)
            _extras = (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("NavIntent.key.path"))?getIntent().getExtras():defaultBundle();
        return _extras;
    }

    /**
     * Subclasses override this to add services and must call super, which sets isSuperCalled for
     * the check in onCreate. Exceptions are printed and swallowed, so a failure leaves the scope
     * with only the services added before the throw.
     */
    protected void addSystemServices(MortarScope.Builder builder){
        isSuperCalled = true;

        try {
            builder.withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner());
            builder.withService(ExtrasService.SERVICE_NAME, new ExtrasService(getExtras()));
            Presenter presenter = new Presenter(getExtras());
            // The presenter is bound with a builder made from the serializable decorator entry in
            // the extras.
            presenter.bind(Presenter.getBuilder(getExtras().getSerializable("NavigationIntent.key.presenterDecorators")));
            builder.withService(BasePresenter.PRESENTER_SERVICE, presenter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the intent carries no navigation path; subclasses may override it to supply their
     * own extras.
     */
    protected Bundle defaultBundle() {
        return new Bundle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh launch takes a new id. A recreation reuses the saved name, so findChild below
        // reattaches the scope that survived.
        scopeName = savedInstanceState == null
                ? SCOPE_NAME_PREFIX(SCOPE_ID.incrementAndGet())
                : savedInstanceState.getString(Constants.KEY_SCOPE_NAME);

        try {
            // On a NullPointerException the activity still calls super.onCreate, which Android
            // requires, and then finishes without a scope.
            activityScope = MortarScope.findChild(getApplicationContext(), scopeName);
        }catch (NullPointerException npe) {
            super.onCreate(savedInstanceState);
            finish(); return;
        }

        // Saved state without a name leaves it empty, so a fresh name is generated before the
        // scope is built.
        if(TextUtils.isEmpty(scopeName)) scopeName = SCOPE_NAME_PREFIX(SCOPE_ID.incrementAndGet());

        // A new child of the application's root scope is built only when none exists under this
        // name.
        if (activityScope == null) {
            MortarScope.Builder builder = MortarScope.buildChild(getApplicationContext());
            isSuperCalled = false;
            addSystemServices(builder);

            if(!isSuperCalled) throw new RuntimeException("You must call super.addSystemServices(builder);");

            activityScope = builder.build(scopeName);
        }
        // super.onCreate runs after the scope exists, so service lookups from here on resolve
        // through it. The bundle runner then restores any saved state.
        super.onCreate(savedInstanceState);
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the bundle services' state and the scope name. Errors are logged, not rethrown.
        super.onSaveInstanceState(outState);
        try {
            BundleServiceRunner.getBundleServiceRunner(this).onSaveInstanceState(outState);
            outState.putString(Constants.KEY_SCOPE_NAME, scopeName);
        } catch (Throwable ex) {
            Log.e(TAG, "MortarActivity.onSaveInstance", ex);
        }
    }

    @Override
    protected void onDestroy() {
        // On a configuration-change destroy, isFinishing() is false, so the scope stays in the
        // root scope for the recreated activity to find by its saved name.
        if (isFinishing() && activityScope != null) {
            MortarScope scope = MortarScope.findChild(getApplicationContext(), scopeName);
            if (scope != null) scope.destroy();
        }
        super.onDestroy();
    }

    /**
     * Walks base contexts through the ContextWrapper chain. It returns null when the chain ends at
     * a context that is neither an Activity nor a wrapper.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Posts the event on Threading.UI after ms milliseconds; the pending runnable holds the bus
     * only weakly.
     */
    public static void defer(Object event, Bus bus, long ms) {
        Threading.UI.postDelayed(new Deferred(bus, event), ms);
    }

    /**
     * Holds the bus weakly and the event strongly; if the bus is collected, the run does nothing.
     */
    private static class Deferred implements Runnable {

        WeakReference<Bus> _bus;
        Object _event;

        private Deferred(Bus bus, Object event) {
            _bus = new WeakReference<>(bus);
            _event = event;
        }

        @Override
        public void run() {
            try{
                _bus.get().post(_event);
            }catch (Throwable t){
                // nothing
            }
        }
    }
}
