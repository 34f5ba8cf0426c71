package com.cybetor.obvitro.plus.utils;

import com.obvitro.storage.Storage;

/**
 * Changes a storage list that a screen shows (found by its navigation path) right away, before
 * the server confirms, so the UI follows a user action at once. The list is saved afterwards.
 */
public class StorageUtils {

    private StorageUtils() {
    }

    public static abstract class Operation {
        /**
         * Changes list for item (an object, an id or a Storage.Query, depending on the operation).
         */
        protected abstract void apply(Storage.List list, Object item);
    }

    /**
     * Removes the item: by id for a String, else the equal object.
     */
    public static class RemoveOperation extends Operation {
        @Override
        protected void apply(Storage.List list, Object item) {
            if (item == null) return;
            if (item instanceof String) {
                list.removeById((String) item);
                return;
            }
            int index = list.indexOf(item);
            if (index >= 0) list.remove(index);
        }
    }

    /**
     * Inserts the item at the front (or at position); with dedupe an equal item already in the
     * list is removed first.
     */
    public static class AddUpFrontOperation extends Operation {
        boolean dedupe;
        int position = 0;

        public AddUpFrontOperation dedupe() {
            dedupe = true;
            return this;
        }

        public AddUpFrontOperation position(int position) {
            this.position = position;
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void apply(Storage.List list, Object item) {
            if (item == null) return;
            if (dedupe) {
                int index = list.indexOf(item);
                if (index >= 0) list.remove(index);
            }
            int at = Math.max(0, Math.min(position, list.size()));
            list.add(at, item);
        }
    }

    /**
     * Keeps only the items the query (the item) accepts.
     */
    public static class FilterSelfOperation extends Operation {
        @Override
        protected void apply(Storage.List list, Object item) {
            if (item instanceof Storage.Query) list.filterSelf((Storage.Query) item);
        }
    }

    /**
     * Forgets when the list was last saved, so the screen reloads it on its next resume.
     */
    public static class ClearSavedTimeOperation extends Operation {
        @Override
        protected void apply(Storage.List list, Object item) {
            Storage.List transaction = list.transaction();
            transaction.setMeta("savedTime", null);
            transaction.commit();
        }
    }

    /**
     * Applies the operation to the list the screen at path fills, then saves the list.
     */
    @SuppressWarnings("unchecked")
    public static void storageOperation(Storage storage, String path, Object item, Operation operation) {
        Storage.List list = Tools.obtainManagedList(storage, path);
        if (list == null) return;
        operation.apply(list, item);
        list.save();
    }
}
