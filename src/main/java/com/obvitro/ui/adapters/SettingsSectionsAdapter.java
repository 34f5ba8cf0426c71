/*
 * Supplies the header rows of a sectioned settings list: section positions go to the base adapter,
 * and each header is an inflated settings_title TextView showing the string resource whose index
 * matches the section.
 */
package com.obvitro.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.recyclerviewtools.adapter.SimpleSectionAdapter;

public class SettingsSectionsAdapter extends SimpleSectionAdapter {

    /**
     * String resource ids, one per section, read by section index; an array shorter than the
     * sections would throw on binding.
     */
    int[] textRes;
    private LayoutInflater inflater;

    public SettingsSectionsAdapter(int[] sections, int[] texts) {
        super(sections);
        this.textRes = texts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType) {

        // Created once from the first parent's context and reused for later headers.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new SettingsTitleHolder(inflater.inflate(R.layout.settings_title, parent, false));
    }

    @Override
    public void onBindSectionView(RecyclerView.ViewHolder holder, int i) {
        SettingsTitleHolder h = (SettingsTitleHolder) holder;
        h.title.setText(App.the().getString(textRes[i]));
    }

    private static class SettingsTitleHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SettingsTitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }
    }
}
