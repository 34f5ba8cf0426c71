/*
 * Builds two rows of tag suggestions for the current draft. populate reads the draft id and
 * existing tag values from the first InlineTagsDecorator among the decorators, then turns stored
 * recent texts and clipboard words into UConcept suggestions. Blanks, duplicates and tags already
 * on the draft are dropped, compared trimmed and lower-cased. onTakeView attaches one shared tap
 * listener to both layouts and fills them; onDropView detaches it and empties them.
 */
package com.obvitro.ui.decorator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvitro.ui.view.TagsLayout;
import com.obvitro.upload.UploadRealm;
import com.obvitro.upload.model.UConcept;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Offers tags to add to the draft being tagged: the tags typed on earlier uploads (recent) and the
 * words on the clipboard. Tags the draft already has are left out; a tap adds the tag through
 * InlineTagsDecorator. populate refreshes both rows.
 */
public class TagsRecentDecorator extends BindableDeco {

    TagsLayout recentTagsLayout;
    TextView recentTagsDescription;
    TagsLayout clipboardTagsLayout;
    TextView clipboardTagsDescription;

    /**
     * The InlineTagsDecorator is looked up on each tap rather than kept, so a tap does nothing
     * while none is present; the Unit return only satisfies the Kotlin function type.
     */
    private final Function1<UConcept, Unit> onTagTap = new Function1<UConcept, Unit>() {
        @Override
        public Unit invoke(UConcept concept) {
            InlineTagsDecorator inlineTags = getDecorators().getFirstDecoratorOfType(InlineTagsDecorator.class);
            if (inlineTags != null) inlineTags.addTag(concept);
            return Unit.INSTANCE;
        }
    };

    @Override
    public void onTakeView(View view, Bundle bundle) {
        super.onTakeView(view, bundle);
        // Both layouts are used here without a null check, so they must be set once super returns.
        recentTagsLayout.addListener(onTagTap);
        clipboardTagsLayout.addListener(onTagTap);
        populate();
    }

    @Override
    public void onDropView(View view) {
        // Guarded because the fields may be null here, unlike in onTakeView;
        // setAvailableTags(null) empties the row.
        if (recentTagsLayout != null) {
            recentTagsLayout.removeListener(onTagTap);
            recentTagsLayout.setAvailableTags(null);
        }
        if (clipboardTagsLayout != null) {
            clipboardTagsLayout.removeListener(onTagTap);
            clipboardTagsLayout.setAvailableTags(null);
        }
        super.onDropView(view);
    }

    public void populate() {
        // Does nothing until both rows exist, so it may be called before the view is taken.
        if (recentTagsLayout == null || clipboardTagsLayout == null) return;

        InlineTagsDecorator inlineTags = getDecorators().getFirstDecoratorOfType(InlineTagsDecorator.class);
        String draftId = null;
        ArrayList<String> present = new ArrayList<>();
        if (inlineTags != null) {
            // getDraftId may throw before the draft is loaded; draftId then stays null and both
            // rows are hidden below.
            try {
                draftId = inlineTags.getDraftId();
            } catch (Throwable notYetSet) {
                // the draft is not loaded yet
            }
            // Existing tags are recorded by the same key as candidates, so "Sky " already on the
            // draft hides "sky" from both rows.
            for (InlineTagsDecorator.TagIO item : inlineTags.getItems()) {
                if (!TextUtils.isEmpty(item.getValue())) present.add(key(item.getValue()));
            }
        }
        // Without a draft id no UConcept can be created, so both rows are emptied and hidden.
        if (draftId == null) {
            show(recentTagsLayout, recentTagsDescription, null);
            show(clipboardTagsLayout, clipboardTagsDescription, null);
            return;
        }

        show(recentTagsLayout, recentTagsDescription, concepts(recentTexts(), present, draftId, UConcept.Companion.getTYPE_RECENT()));
        show(clipboardTagsLayout, clipboardTagsDescription, concepts(clipboardTexts(), present, draftId, UConcept.Companion.getTYPE_CLIPBOARD()));
    }

    private static void show(TagsLayout layout, TextView description, List<UConcept> concepts) {
        layout.setAvailableTags(concepts);
        // A null or empty list hides both the row and its description.
        int visibility = concepts == null || concepts.isEmpty() ? View.GONE : View.VISIBLE;
        layout.setVisibility(visibility);
        if (description != null) description.setVisibility(visibility);
    }

    private static String key(String text) {
        // Keys ignore surrounding spaces and case under the device locale: " Beach" and "beach"
        // both give "beach".
        return text.trim().toLowerCase(Locale.getDefault());
    }

    private static List<UConcept> concepts(List<String> texts, List<String> present, String draftId, String type) {
        // The LinkedHashMap keeps the first text seen for each key, in input order. For example,
        // texts ["Sun", "sun", " ", "sea"] with "sea" already present yield one concept, "Sun".
        LinkedHashMap<String, UConcept> byKey = new LinkedHashMap<>();
        for (String text : texts) {
            String key = key(text);
            if (key.isEmpty() || present.contains(key) || byKey.containsKey(key)) continue;
            UConcept concept = UConcept.Companion.create(draftId);
            // The shown text is trimmed but keeps its case; only the key is lower-cased.
            concept.setText(text.trim());
            concept.setType(type);
            byKey.put(key, concept);
        }
        return new ArrayList<>(byKey.values());
    }

    /**
     * Tags typed by hand or picked from recent ones on earlier drafts, latest first.
     */
    private static List<String> recentTexts() {
        ArrayList<String> texts = new ArrayList<>();
        Realm realm = UploadRealm.INSTANCE.get();
        // With no Realm, no recent tags are offered.
        if (realm == null) return texts;
        try {
            List<UConcept> stored = realm.where(UConcept.class)
                    .in("type", new String[]{UConcept.Companion.getTYPE_MANUAL(), UConcept.Companion.getTYPE_RECENT()})
                    .findAll();
            // Walked from the end so the last results come first, and the first occurrence kept in
            // concepts is the latest one.
            for (int i = stored.size() - 1; i >= 0; i--) {
                String text = stored.get(i).getText();
                if (text != null) texts.add(text);
            }
        } finally {
            // The Realm obtained here is closed on every path, including when the query throws;
            // texts are copied out beforehand so nothing reads from it after closing.
            realm.close();
        }
        return texts;
    }

    /**
     * The words of the text on the clipboard; hashes and commas separate words too.
     */
    private List<String> clipboardTexts() {
        ArrayList<String> texts = new ArrayList<>();
        ClipboardManager clipboard = (ClipboardManager) getDecorated().activity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) return texts;
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return texts;
        // Only the first clip item is read; getText is null for an item holding no text, such as a
        // URI alone.
        CharSequence text = clip.getItemAt(0).getText();
        if (text == null) return texts;
        // Splits on runs of whitespace, commas and hashes: "#sea, sunset" gives "sea" and
        // "sunset". A leading separator yields an empty first piece, which is skipped.
        for (String word : text.toString().split("[\\s,#]+")) {
            if (!word.isEmpty()) texts.add(word);
        }
        return texts;
    }
}
