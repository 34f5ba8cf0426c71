/*
 * Splits a mission list into a labelled "active" section followed by a "past" section, then hands
 * the flattened list to the decorators. onDataProvided keeps the last list it got from a
 * RequestManagerListProvider, so a call from any other provider regroups that remembered list.
 * Missions whose status is COMPLETED or EXPIRED go to the past group, null entries are dropped,
 * and an empty group gets no header. SectionSpanSizeLookup lets a grid draw those Section headers
 * across its full width.
 */
package com.obvitro.ui.decorator;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obvitro.features.base.R;
import com.obvitro.holdem.GenericListAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MissionsDataCoordinator extends Deco implements Deco.DataCoordinatorInstigator {

    /**
     * Statuses that send a mission to the past section; any other status, including null, counts
     * as active.
     */
    public static final List<String> DONE = Arrays.asList("COMPLETED", "EXPIRED");

    List<Mission> input;
    ArrayList output;

    @Override
    public void onDataProvided(Object provider, Object instigator) {

        ArrayList active = new ArrayList();
        ArrayList expired = new ArrayList();
        ArrayList result = new ArrayList();

        if (provider instanceof RequestManagerListProvider) {
            input = (List<Mission>) instigator;
        }

        if (input != null) {
            for (Mission mission : input) {
                if (mission == null) {
                    continue;
                }
                if (DONE.contains(mission.status)) {
                    expired.add(mission);
                    continue;
                }
                active.add(mission);
            }

            if (active.size() > 0) {
                result.add(new Section("active missions", R.string.active_missions));
                result.addAll(active);
            }

            if (expired.size() > 0) {
                result.add(new Section("past missions", R.string.past_missions));
                result.addAll(expired);
            }

        }

        // The list is stored before it is passed on, so getCoordinatedData returns the same list;
        // with no input it is empty rather than null. Example: [open A, COMPLETED B] becomes
        // [active header, A, past header, B].
        getDecorators().onCoordinatedData(output = result);
    }

    @Override
    public Object getCoordinatedData() {
        return output;
    }

    public static final class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private final GridLayoutManager.SpanSizeLookup source;
        private final int spanCount;
        private final WrapAdapter wrapAdapter;
        private final GenericListAdapter adapter;

        public SectionSpanSizeLookup(GridLayoutManager.SpanSizeLookup source, int spanCount, WrapAdapter wrapAdapter) {
            this.source = source;
            this.spanCount = spanCount;
            this.wrapAdapter = wrapAdapter;
            this.adapter = (GenericListAdapter) wrapAdapter.getWrapped();
        }

        /**
         * The position is shifted by the wrapper's header count first. Section items span every
         * column; header positions, all other items and any failed item lookup fall back to the
         * source lookup.
         */
        @Override
        public int getSpanSize(int position) {

            // remove header from the given position
            int adapterPosition = position - wrapAdapter.getHeaderCount();

            // we at the header; let 'source' decide!
            if(adapterPosition >= 0) {
                try {
                    if (adapter.getItem(adapterPosition) instanceof Section)
                        return spanCount;
                } catch(Throwable t) {
                    // there is something wrong!
                    // ... perhaps a missing item?
                }
            }

            return source.getSpanSize(position);
        }

    }
}
