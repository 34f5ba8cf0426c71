package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.SearchFilterEvent;
import com.obvitro.events.OnTapSearch;

/**
 * The search bar on top of a discover screen, in its toolbar; ColumnsDecorator then spaces the
 * columns the discover way. On the search page (SearchPageProvider) the typed text is the page's
 * query and a submit posts OnTapSearch with it; on a list of people or albums found for a query
 * (FilterStorageDecorator) the typed text filters the list; elsewhere (the discover tab) a tap on
 * the bar posts OnTapSearch.ACTION_ACCESS_SEARCH, which opens the search page.
 */
public class SearchDiscoverDecorator extends BindableDeco implements TextWatcher {

    private static final int ACTION_SUBMIT = 0;

    private EditText bar;
    private SearchPageProvider searchPage;
    private String listQuery;

    /**
     * Height of the search bar in pixels: the theme's action bar size, 0 when the theme has none.
     */
    public static int searchbarHeight() {
        TypedValue value = new TypedValue();
        // resolveAttribute gives false when the theme lacks the attribute; the dimension is then
        // converted for this display's density.
        if (!App.the().getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) return 0;
        return TypedValue.complexToDimensionPixelSize(value.data, App.the().getResources().getDisplayMetrics());
    }

    @Override
    public void onTakeView(View view, Bundle savedState) {
        super.onTakeView(view, savedState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // A screen without a toolbar gets no bar; bar stays null and onDropView skips it.
        if (toolbar == null) return;
        // Inflated without attaching so it gets the toolbar's layout params, then added by hand.
        bar = (EditText) LayoutInflater.from(view.getContext()).inflate(R.layout.search_bar, toolbar, false);
        toolbar.addView(bar);

        searchPage = (SearchPageProvider) getDecorators().getFirstDecoratorOfType(SearchPageProvider.class);
        // The search page is checked first, so a screen that also has FilterStorageDecorator acts
        // as the search page.
        if (searchPage != null) {
            bar.addTextChangedListener(this);
            bar.setOnEditorActionListener((field, actionId, event) -> {
                // Only the keyboard's search action submits; returning false leaves other actions
                // to default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || bus == null) return false;
                bus.post(new OnTapSearch(field.getText().toString(), field, ACTION_SUBMIT));
                return true;
            });
        } else if (getDecorators().hasDecorator(FilterStorageDecorator.class)) {
            Bundle params = getDecorated().getArguments().getBundle("routerParam");
            // The query the list was found for, sent with every filter event beside the typed
            // text.
            listQuery = params == null ? null : params.getString("q");
            // Set before the watcher is added, so filling in the query posts no filter event.
            bar.setText(listQuery);
            bar.addTextChangedListener(this);
        } else {
            // Not focusable, so a tap opens the search page instead of the keyboard.
            bar.setFocusable(false);
            bar.setOnClickListener(tapped -> {
                if (bus != null) bus.post(new OnTapSearch(null, tapped, OnTapSearch.ACTION_ACCESS_SEARCH));
            });
        }
    }

    @Override
    public void onDropView(View view) {
        if (bar != null) {
            // The watcher goes first so removing the bar triggers no text callback.
            bar.removeTextChangedListener(this);
            ((ViewGroup) bar.getParent()).removeView(bar);
            bar = null;
        }
        super.onDropView(view);
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Runs on every edit: on the search page it sets the query, on a filtered list it posts
        // the typed text with the list's query.
        if (searchPage != null) {
            searchPage.setQuery(text.toString());
        } else if (bus != null) {
            bus.post(new SearchFilterEvent(text.toString(), listQuery));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
