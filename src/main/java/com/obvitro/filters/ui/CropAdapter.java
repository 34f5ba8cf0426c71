/*
 * Supplies a RecyclerView with one clickable icon per crop aspect ratio entry, each a plain View
 * whose background is a CropIconDrawable sized from SIZES scaled by screen density. Position 0 is
 * drawn as the full-frame entry and every other position shows its ratio label. Selection is kept
 * both as an index and as the selected view; a click moves the selected state from the old view to
 * the clicked one and reports the ratio to the listener. setCurrentSelected instead rebinds
 * everything so onBindViewHolder finds the selected view again.
 */
package com.obvitro.filters.ui;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CropAdapter extends RecyclerView.Adapter<CropAdapter.VH> implements View.OnClickListener{

    //CK, 1/1, 3/2, 4/3, 5/4, 4/5, 3/4, 2/3, 16/9
    private static final Point[] ASPECT_RATIOS = new Point[] { new Point(4,3), new Point(1,1), new Point(3,2), new Point(4,3), new Point(5,4), new Point(4,5), new Point(3,4), new Point(2,3), new Point(16,9) };

    /**
     * Icon sizes per position, aligned by index with ASPECT_RATIOS and multiplied by density when
     * bound; for example, position 8 at density 2 gives an 80 by 50 pixel icon.
     */
    static final Point[] SIZES = new Point[] {new Point(33,22), new Point(35,35), new Point(30,20), new Point(33,22), new Point(34,28), new Point(28,34), new Point(22,33), new Point(20,30), new Point(40,25)};

    private CropAspectRatioSelectedListener listener;
    /**
     * Zero means not yet read; it is filled in the first onCreateViewHolder, which runs before any
     * bind that uses it.
     */
    private float density = 0;
    /**
     * Stays null until the selected position is bound or clicked, so onClick checks it before
     * clearing.
     */
    private View currentSelectedView =null;
    private int currentSelectedIndex =0;

    public interface CropAspectRatioSelectedListener{
        void onCropAspectRatioSelected(int position, float widthRatio, float heightRatio);
    }

    public CropAdapter(CropAspectRatioSelectedListener listener){
        this.listener=listener;
    }


    public int getCurrentSelected(){
        return currentSelectedIndex;
    }

    void setCurrentSelected(int currentSelected){
        this.currentSelectedIndex = currentSelected;
        // The old reference may now hold a recycled view showing another position, so it is
        // dropped and reassigned during the rebind.
        currentSelectedView = null;
        this.notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if(density == 0){
            density = parent.getResources().getDisplayMetrics().density;
        }
        View view = new View(parent.getContext());
        view.setClickable(true);
        view.setBackgroundDrawable(new CropIconDrawable(parent.getContext()));
        view.setOnClickListener(this);
        VH holder = new VH(view);
        // The tag lets the single shared click listener get back to the holder and its bound
        // position.
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        vh.position = position;
        if(position == currentSelectedIndex) {
            vh.itemView.setSelected(true);
            currentSelectedView = vh.itemView;
        }else{
            vh.itemView.setSelected(false);
        }
        // The cast holds because every view made in onCreateViewHolder gets a CropIconDrawable
        // background.
        CropIconDrawable cropIconDrawable = (CropIconDrawable) vh.itemView.getBackground();
        if(position == 0){
            cropIconDrawable.setFullFrame(SIZES[position].x*density, SIZES[position].y*density);
        }else {
            cropIconDrawable.setAspectRatio(ASPECT_RATIOS[position], SIZES[position].x*density, SIZES[position].y*density);
        }
        // Sizing is skipped while the view has no layout params; otherwise an explicit size is set
        // only when the icon is bigger than the view's current measured size.
        if(vh.itemView.getLayoutParams()!=null){
            //for wrapping content
            if(cropIconDrawable.getIntrinsicWidth() > vh.itemView.getWidth()) {
                vh.itemView.getLayoutParams().width = cropIconDrawable.getIntrinsicWidth();
            } else {
                vh.itemView.getLayoutParams().width = RecyclerView.LayoutParams.WRAP_CONTENT;
            }
            if(cropIconDrawable.getIntrinsicHeight() > vh.itemView.getHeight()) {
                vh.itemView.getLayoutParams().height = cropIconDrawable.getIntrinsicHeight();
            } else {
                vh.itemView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    @Override
    public int getItemCount() {
        return ASPECT_RATIOS.length;
    }

    @Override
    public void onClick(View v) {
        VH vh = (VH) v.getTag();
        if(currentSelectedView != null) {
            currentSelectedView.setSelected(false);
        }
        currentSelectedView = v;
        currentSelectedView.setSelected(true);
        // The index is updated before the listener runs, so getCurrentSelected already returns the
        // new position inside the callback.
        currentSelectedIndex = vh.position;
        if(listener != null){
            // The ratio is passed as floats, for example 16 and 9 for the last entry.
            listener.onCropAspectRatioSelected(vh.position, ASPECT_RATIOS[vh.position].x, ASPECT_RATIOS[vh.position].y);
        }
    }

    /**
     * Stores the position set in onBindViewHolder for use by onClick.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private int position;
        public VH(View itemView) {
            super(itemView);
        }
    }
}
