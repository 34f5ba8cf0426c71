/*
 * Feeds a pager of SlideshowView pages from two photo lists: a bootstrap list shown first, and a
 * target list that takes over once it has items. Each setter swaps one list and calls
 * notifyDataSetChanged. getCount and getItem choose which list to read, and getItemPosition drops
 * pages whose photo id is in DeletePhotoTask.deletedPhotosId. Listener calls go through a weakly
 * held wrapper that swallows failures, and a page loses its listener and stops loading when it is
 * unbound.
 */
package com.cybetor.obvitro.plus.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.plus.tasks.DeletePhotoTask;
import com.cybetor.obvitro.plus.widgets.SlideshowView;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.viewpager.ScreenPagerAdapter;
import com.obvitro.zeppelin.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotosPagerAdapter extends ScreenPagerAdapter<PhotosPagerAdapter.Holder> {

    private List<Photo> bootstrap;
    private List<Photo> target;
    /**
     * Holds a SafeListener once setListener or clearCache has run.
     */
    private SlideshowView.Listener listener;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new SlideshowView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Photo photo = getItem(position);

        holder.view.setPhoto(photo);
        holder.view.setListener(listener);
    }

    @Override
    public void onUnbindViewHolder(Holder holder, int position) {
        // Detaching before cancelling means an unbound page no longer reports to the listener.
        holder.view.setListener(null);
        holder.view.cancelLoading();
    }

    @Override
    public int getCount() {
        // The target wins whenever it has items, and a null or empty target falls back to
        // bootstrap. Example: an empty target with three bootstrap photos gives a count of 3.
        int count = target == null? 0 : target.size();
        if (count == 0 && bootstrap != null) {
            count = bootstrap.size();
        }
        return count;
    }

    public Photo getItem(int position) {
        // Looks up the position in the target first and in bootstrap second, and returns null when
        // neither list covers it.
        return target != null && position < target.size()
                ? target.get(position)
                : bootstrap != null && position < bootstrap.size()
                ? bootstrap.get(position)
                : null;
    }

    public PhotosPagerAdapter() {
        bootstrap = new ArrayList<>();
        // Starts with an empty bootstrap and no target, so the count is zero until a list is set.
        target = null;
    }

    @Override
    public int getItemPosition(Object object) {
        try {
            if(object instanceof Holder) {
                Holder holder = (Holder)object;
                if(holder.view != null) {
                    Photo photo = holder.view.getPhoto();
                    // POSITION_NONE reports the page as gone, so the pager drops the pages of
                    // deleted photos when the data changes.
                    if(photo != null && DeletePhotoTask.deletedPhotosId.contains(photo.id)) {
                        return POSITION_NONE;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        // Reached whenever the photo is not deleted, and also when the check itself throws.
        return super.getItemPosition(object);
    }

    public PhotosPagerAdapter setBootstrap(List<Photo> bootstrap) {
        // Kept by reference, not copied.
        this.bootstrap = bootstrap;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Indicates that the adapter displays its bootstrap items at the moment
     *
     * @return
     */
    public boolean isInBootstrapMode() {
        // if our target collection does not have items and we have bootstrap items
        // this means we are running fine on bootstrap
        return (target == null || target.size() == 0) && (bootstrap != null && bootstrap.size() > 0);
    }

    public PhotosPagerAdapter setListener(SlideshowView.Listener listener) {
        // Even a null listener gets wrapped, so listener stays non-null and calls on it are simply
        // dropped.
        this.listener = new SafeListener(listener);
        return this;
    }

    /**
     * Uses the same precedence as getCount and returns an immutable empty list when neither list
     * has items.
     */
    public List getItems() {
        // if our target collection does not have items and we have bootstrap items
        // this means we are running fine on bootstrap
        if(target != null && target.size() > 0) {
            return target;
        } else if(bootstrap != null && bootstrap.size() > 0) {
            return bootstrap;
        } else {
            return Collections.emptyList();
        }
    }

    public PhotosPagerAdapter setTargetFromMission(Mission mission) {
        if(mission == null || mission.samplePhotos == null) {
            target = null;
        } else {
            // Keeps the mission's own list rather than a copy, unlike setTargetFromManager.
            target = mission.samplePhotos;
        }
        notifyDataSetChanged();
        return this;
    }

    public PhotosPagerAdapter setTargetFromPhoto(Photo photo) {
        if(photo == null) {
            target = null;
        } else {
            target = new ArrayList<>();
            target.add(photo);
        }
        notifyDataSetChanged();
        return this;
    }

    public PhotosPagerAdapter setTargetFromManager(RequestManager requestManager) {
        if(requestManager == null || requestManager.list == null) {
            target = null;
        } else {
            target = new ArrayList<>();
            // Copies the manager's list, so later changes to it do not alter the pages.
            target.addAll(requestManager.list);
        }
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void clearCache() {
        // getCount and getItem treat null lists as empty, so the pager shows nothing after this
        // call.
        bootstrap = null;
        target = null;
        super.clearCache();
        // Swaps in a wrapper around null, so later listener calls fail inside the catch blocks and
        // do nothing.
        setListener(null);
    }

    private static class SafeListener implements SlideshowView.Listener {

        /**
         * Held weakly so the adapter does not keep the real listener alive. Once that listener is
         * collected, get returns null and each call ends in a caught NullPointerException.
         */
        WeakReference<SlideshowView.Listener> _listener;

        public SafeListener(SlideshowView.Listener source) {
            this._listener = new WeakReference<SlideshowView.Listener>(source);
        }

        @Override
        public void onPhotoRevealed(Photo photo) {
            try {
                // Exceptions thrown by the listener itself are swallowed too.
                _listener.get().onPhotoRevealed(photo);
            } catch (Exception e) {
                /* bypass */
            }
        }

        @Override
        public void onTap(AdvImageView view) {
            try {
                _listener.get().onTap(view);
            } catch (Exception e) {
                /* bypass */
            }
        }

        @Override
        public void onDoubleTap(AdvImageView view) {
            try {
                _listener.get().onDoubleTap(view);
            } catch (Exception e) {
                /* bypass */
            }
        }
    }

    public static class Holder extends ScreenPagerAdapter.ViewHolder {
        private SlideshowView view;

        public Holder(View itemView) {
            super(itemView);
            // The item view must be a SlideshowView, which onCreateViewHolder supplies.
            view = (SlideshowView) itemView;
        }
    }
}
