/*
 * Lists third-party libraries and their licenses on a settings screen. On scope entry the
 * licenses.json asset is parsed into Library objects. When the view arrives, a RecyclerView is
 * wired to an adapter built through a lazy chain: the adapter needs a resolver, and the resolver
 * needs a context factory. Dropping the view tears that chain down so the next view rebuilds it.
 * librariesAsFlutterJson reuses the same parsing to export the list as a flat JSON array string.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.adapter.SimpleSeparatorDecorator;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.filters.Assets;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.holders.LibraryHolder;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.ui.util.Library;

import java.util.ArrayList;

import mortar.MortarScope;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibrariesSettingsDecorator extends BindableDeco {
    @BindView(R.id.refresh)    SmarterSwipeRefreshLayout refresh;
    @BindView(R.id.recycler)    RecyclerView recycler;

    GenericContextFactory _contextFactory;
    GenericResolver _resolver;
    Adapter _adapter;

    /**
     * Each accessor creates its object on first use and caches it until onDropView clears the
     * field.
     */
    GenericContextFactory contextFactory() {
        if (_contextFactory == null) {
            _contextFactory = new GenericContextFactory();
        }
        return _contextFactory;
    }

    GenericResolver resolver() {
        if (_resolver == null) {
            _resolver = new GenericResolver(contextFactory())
                            .dummyHolder(new DummyHolder.Builder())
                            .registerHolder(LibraryHolder.class)
            ;
        }
        return _resolver;
    }

    Adapter adapter() {
        if (_adapter == null) {
            _adapter = new Adapter(resolver());
            // The adapter keeps whatever libraries holds at this first call, so the list must
            // already have been read by onEnterScope.
            _adapter.setItems(libraries);
        }
        return _adapter;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        libraries = readLibraries();
    }

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        // Pull-to-refresh is switched off because the list comes from a bundled asset.
        refresh.setEnabled(false);

        recycler.setLayoutManager(new Fixed.LinearLayoutManager(view.getContext()));
        recycler.addItemDecoration(new SimpleSeparatorDecorator(Tools.dp2px(4), Tools.dp2px(4), Tools.dp2px(4), Tools.dp2px(4)));
        recycler.setPadding(Tools.dp2px(4), 0, Tools.dp2px(4), 0);
        recycler.setAdapter(adapter());
    }

    @Override
    public void onDropView(View view) {
        if (_contextFactory != null) {
            // Services from the factory are torn down before the adapter, and each field is
            // cleared so the next onTakeView builds a fresh chain.
            _contextFactory.tearDownServices();
            _contextFactory = null;
        }
        _resolver = null;
        if (_adapter != null) {
            _adapter.tearDown();
            _adapter = null;
        }

        super.onDropView(view);
    }

    ArrayList<Library> libraries;
    /**
     * Any failure while loading or parsing is logged and the items gathered so far are returned,
     * so callers get an empty or partial list, never null.
     */
    private static ArrayList<Library> readLibraries() {
        ArrayList<Library> items = new ArrayList<>();
        try {
            String rawLicensesJson = Assets.loadAssetTextAsString(App.the(), "licenses.json");
            JSONObject json = new JSONObject(rawLicensesJson);
            JSONArray ary = json.getJSONArray("libraries");
            int len = ary.length();
            for (int i = 0; i < len; i++) {
                JSONObject libObject = ary.getJSONObject(i);
                if (libObject != null) items.add(Library.fromJSON(libObject));
            }
        } catch (Exception e) {
            Log.e("readLibraries", e.getMessage(), e);
        }
        return items;
    }

    //
    // Flutter
    //

    public static String librariesAsFlutterJson() {
        // Null field values become empty strings through put.
        ArrayList<Library> libraries = readLibraries();
        JSONArray ary = new JSONArray();
        for (Library lib : libraries) {
            JSONObject obj = new JSONObject();
            put(obj, "copyrightHolder", lib.copyrightHolder);
            put(obj, "copyrightStatement", lib.copyrightStatement);
            put(obj, "libraryName", lib.libraryName);
            put(obj, "licenseName", lib.license);
            put(obj, "url", lib.url);
            put(obj, "version", lib.version);
            ary.put(obj);
        }
        return ary.toString();
    }

    private static void put(JSONObject obj, String key, String value) {
        try {
            // Failures from JSONObject.put are swallowed, which leaves that key absent from the
            // object.
            obj.put(key, value == null ? "" : value);
        } catch (Throwable t) {
        }
    }

    public static class Adapter extends GenericAdapter {
        ArrayList<Library> items;

        public Adapter(GenericResolver resolver) {
            super(resolver);
        }

        public void setItems(ArrayList<Library> libraries) {
            items = libraries;
            // Stores the given list reference as it is and redraws every row.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getItemCount() {
            // Reports 0 until setItems supplies a list.
            return items == null ? 0 : items.size();
        }
    }
}
