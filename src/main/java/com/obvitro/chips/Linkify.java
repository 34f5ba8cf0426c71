package com.obvitro.chips;

import android.util.Patterns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the e-mail addresses, links, @mentions and #hashtags in a text.
 */
public class Linkify {

    /** An @mention; group 1 is the name without the @. */
    public static final Pattern USER_REGEX = Pattern.compile("(?:^|[^\\w@])@([\\w.]*)");
    /** A #hashtag; group 1 is the tag without the #. */
    private static final Pattern TAG_REGEX = Pattern.compile("(?:^|[^\\w#&])#(\\w+)");

    /**
     * A found thing: where it is in the text, what it points at (the address, link, user name or
     * tag) and its type: 0 e-mail, 1 user, 2 link, 3 tag, 4 venue, 5 city, 6 country, 7 user by
     * id.
     */
    public static class Entity implements Serializable {
        private static final long serialVersionUID = 1L;

        public int start;
        public int end;
        public String id;
        public String text;
        public int type;

        public Entity(int start, int end, String id, String text, int type) {
            this.start = start;
            this.end = end;
            this.id = id;
            this.text = text;
            this.type = type;
        }

        // for serializers
        private Entity() {
        }
    }

    /**
     * The things found in one text, in the order they appear.
     */
    public static class Entities extends ArrayList<Entity> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * E-mail addresses first, then links, mentions and tags; a match inside an earlier one (the
     * domain or @ of an address, the # of a link) is not counted again.
     */
    public static Entities computeEntities(String text) {
        Entities entities = new Entities();
        if (text == null || text.isEmpty()) {
            return entities;
        }

        // Order matters: add() drops anything overlapping an earlier find, so addresses go first
        // and their domain or @ part is not taken again as a link or a mention.
        Matcher email = Patterns.EMAIL_ADDRESS.matcher(text);
        while (email.find()) {
            add(entities, new Entity(email.start(), email.end(), email.group(), email.group(), 0));
        }

        // Links before mentions and tags, so a # or @ inside a link is not taken again.
        Matcher url = Regex.VALID_URL.matcher(text);
        while (url.find()) {
            add(entities, new Entity(url.start(), url.end(), url.group(), url.group(), 2));
        }

        Matcher user = USER_REGEX.matcher(text);
        while (user.find()) {
            String name = user.group(1);
            // a sentence may end right after the name: "thanks @anna."
            while (name.endsWith(".")) name = name.substring(0, name.length() - 1);
            if (name.isEmpty()) continue;
            // For "hi @bo": the @ is at 3, the name at 4, so the entity spans 3 to 6, "@bo", with
            // id "bo".
            int start = user.start(1) - 1; // the @
            int end = user.start(1) + name.length();
            add(entities, new Entity(start, end, name, text.substring(start, end), 1));
        }

        Matcher tag = TAG_REGEX.matcher(text);
        while (tag.find()) {
            // As for mentions: the entity includes the # and its id does not.
            int start = tag.start(1) - 1; // the #
            add(entities, new Entity(start, tag.end(1), tag.group(1), text.substring(start, tag.end(1)), 3));
        }

        Collections.sort(entities, new Comparator<Entity>() {
            @Override public int compare(Entity a, Entity b) {
                // Offsets are string indices, never negative, so the difference cannot overflow.
                return a.start - b.start;
            }
        });
        return entities;
    }

    private static void add(Entities entities, Entity entity) {
        for (Entity e : entities) {
            // Half-open ranges: [0,5) and [5,9) touch but do not overlap, so both are kept.
            if (entity.start < e.end && e.start < entity.end) {
                return; // overlaps one found before
            }
        }
        entities.add(entity);
    }
}
