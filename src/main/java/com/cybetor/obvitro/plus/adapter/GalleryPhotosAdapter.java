/*
 * Feeds a RecyclerView with image views for photo file paths pushed by a shared GalleryObserver,
 * loads each file with Picasso and reports taps to a listener. The adapter subscribes to the
 * observer when RecyclerView registers its data observer and unsubscribes when it unregisters.
 * Each update replaces the whole list. A single click handler reads the Holder stored in each
 * view's tag.
 */
package com.cybetor.obvitro.plus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.GalleryObserver;
import com.obvitro.ui.view.AdvImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryPhotosAdapter extends RecyclerView.Adapter<GalleryPhotosAdapter.Holder> implements View.OnClickListener, GalleryObserver.ChangeListener {

    /**
     * Starts empty and is filled only by onChange.
     */
    private List<String> photoFiles;
    private final int height;
    private final OnPhotoClickListener listener;

    private final GalleryObserver galleryObserver;

    public interface OnPhotoClickListener {
        void onPhotoClick(View view,int position, String filePath);
    }

    /**
     * Subscribing here ties gallery updates to the adapter being attached to a RecyclerView.
     */
    @Override public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        galleryObserver.addListener(this);
    }

    @Override public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        galleryObserver.removeListener(this);
        super.unregisterAdapterDataObserver(observer);
    }

    public GalleryPhotosAdapter(OnPhotoClickListener listener, int height) {
        this.listener = listener;
        this.height = height;
        photoFiles = new ArrayList<>();

        galleryObserver = GalleryObserver.getContentObserver_2();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.camdialog_adapter, parent, false);

        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.filePath = photoFiles.get(position);
        // The bound position is stored so onClick can report it without a lookup.
        holder.position = position;

        holder.itemView.setContentDescription("Recent photo " + position);

        // With height 100 the image is scaled to fit within 700x100 keeping its aspect ratio, so a
        // 4000x3000 photo loads at about 133x100.
        Picasso.get()
                .load(new File(holder.filePath))
                .tag(App.PICASSO_TAG)
                .noFade()
                .config(App.BITMAP_CONFIG)
                .priority(Picasso.Priority.HIGH)
                .resize(height * 7, height)
                .centerInside()
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        return photoFiles.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        AdvImageView img;
        String filePath;
        int position;

        public Holder(View itemView) {
            super(itemView);
            // The inflated layout's root must be an AdvImageView, or this cast throws.
            img = (AdvImageView) itemView;
            img.setOnClickListener(GalleryPhotosAdapter.this);
            // The holder is kept as the view's tag, so the shared onClick can find its path and
            // position.
            img.setTag(this);
        }
    }

    @Override
    public void onClick(View v) {
        Holder holder = (Holder)v.getTag();
        listener.onPhotoClick(v, holder.position, holder.filePath);
    }

    @Override
    public void onChange(List<String> latestFiles) {
        // The list is replaced in full, so notifyDataSetChanged rebinds every item.
        photoFiles.clear();
        photoFiles.addAll(latestFiles);
        notifyDataSetChanged();
    }
}
