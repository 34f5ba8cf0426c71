package com.obvitro.recyclerviewtools.adapter;

/**
 * Sections at fixed positions: section i is shown above the wrapped item at sections[i].
 */
public abstract class SimpleSectionAdapter extends AbstractSectionAdapter {

    private final int[] sections;

    public SimpleSectionAdapter(int[] sections) {
        // The array is kept as given, not copied. Its values must not decrease.
        this.sections = sections;
    }

    @Override
    public int getSectionCount() {
        return sections.length;
    }

    @Override
    public int getSectionPosition(int section) {
        return sections[section];
    }
}
