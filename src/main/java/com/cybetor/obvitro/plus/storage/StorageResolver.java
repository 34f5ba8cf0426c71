/*
 * Maps a data model class to the singleton storage that persists it, either directly or from the
 * view holder classes stored in a screen's argument bundle. resolveTypeFromViewHolder collects the
 * data classes behind the holders and drops those in SKIP. It settles two known mixes of classes
 * itself and hands a single remaining class to resolveType.
 */
package com.cybetor.obvitro.plus.storage;

import android.os.Bundle;

import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.BlockWrapper;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.MarketItem;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Section;
import com.obvitro.sdk.Task;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;
import com.obvitro.ui.decorator.RequestManagerListProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StorageResolver {
    /**
     * Data classes ignored when deducing storage from holders, so a screen that mixes Section
     * headers with Photo rows still resolves to a single class.
     */
    public static List<Class> SKIP = Arrays.asList(Section.class, Task.class);
    
    public static Storage resolveType(Class clazz) {
        if (BlockWrapper.class.equals(clazz)) return BlockItemStorage.getInstance();
        if (FeedItem.class.equals(clazz)) return FeedStorage.getInstance();
        if (Album.class.equals(clazz)) return AlbumStorage.getInstance();
        if (Comment.class.equals(clazz)) return CommentStorage.getInstance();
        if (Mission.class.equals(clazz)) return MissionsStorage.getInstance();
        if (News.class.equals(clazz)) return NewsStorage.getInstance();
        if (Photo.class.equals(clazz)) return PhotoStorage.getInstance();
        if (User.class.equals(clazz)) return UserStorage.getInstance();
        if (MarketItem.class.equals(clazz)) return MarketItemStorage.getInstance();
        // Fallback after the exact matches: any class whose canonical name contains "MGrid" is
        // stored with photos, and anything else yields null.
        if (clazz.getCanonicalName().contains("MGrid")) return PhotoStorage.getInstance();
        return null;
    }

    /**
     * Returns null only when the bundle holds no class list. It throws IllegalStateException when
     * no data class is left after SKIP, or when several remain outside the two mixes handled
     * below.
     */
    public static Storage resolveTypeFromViewHolder(Bundle arguments) {
        List<Class> classes = RequestManagerListProvider.getClassesByKey(arguments, "NavigationIntent.key.viewHolder");
        if (classes == null) return null;
        
        Set<Class> dataClasses = new HashSet<>();
        for (Class clazz : classes) {
            // Classes that are not GenericHolder subtypes are skipped before the holder-to-data
            // lookup.
            if (!GenericHolder.class.isAssignableFrom(clazz))
                continue;
            Class dataClass = GenericResolver.holderToData(clazz);
            if (!SKIP.contains(dataClass)) {
                dataClasses.add(dataClass);
            }
        }
        
        if (dataClasses.size() == 0) {
            throw new IllegalStateException("No data class detected");
        }

        // Example: holders for Comment, Photo and Section give the set {Comment, Photo} after
        // SKIP, so CommentStorage is returned; {BlockWrapper, User} returns BlockItemStorage.
        if (dataClasses.size() > 1) {
            if (dataClasses.contains(Comment.class) && dataClasses.contains(Photo.class)) {
                return CommentStorage.getInstance();
            }

            if (dataClasses.contains(BlockWrapper.class)) {
                return BlockItemStorage.getInstance();
            }

            throw new IllegalStateException("Currently we support only one data class");
        }
        
        return resolveType(dataClasses.iterator().next());
    }
}
