/*
 * Backs the row of geometry tools (rotate, crop, straighten and the two perspectives) with one
 * icon, label and status dot per tool. A click stores the tapped position, marks that view
 * selected and forwards it to the listener. Transformation callbacks turn the current matrix state
 * into per-tool flags, and only rows whose flag changed are rebound to show or hide their dot.
 */
package com.obvitro.filters.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.UiRunnable;
import com.obvitro.filters.GeometryUtils;
import com.obvitro.filters.MatrixTransformations;

public class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.VH> implements View.OnClickListener, MatrixTransformations.OnTransformationChangedListener
{
    private OnItemClickListener listener;
    private int itemWidth;
    private int itemHeight;
    /**
     * Indexed by adapter position. Only the first five slots are read, since the item count comes
     * from DRAWABLES.
     */
    private boolean[] enabledStatus = new boolean[]{false, false, false, false, false, false, false};
    private String[] text = null;
    private View currentSelectedView = null;
    private int currentSelectedIndex = NO_SELECTION;
    private MatrixTransformations transformations;

    /**
     * Integer.MIN_VALUE can never equal a bound position, so no row matches while nothing is
     * selected.
     */
    private static final int NO_SELECTION = Integer.MIN_VALUE;

    public FormatAdapter(int itemWidth, int itemHeight, OnItemClickListener listener)
    {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.listener = listener;
    }

    /**
     * The row order here fixes the meaning of positions 0 to 4, and both the status indices and
     * the label array follow it.
     */
    static int DRAWABLES[] = { // state drawables
                               R.drawable.ck_xml_ic_format_rotate
                             , R.drawable.ck_xml_ic_format_crop
                             , R.drawable.ck_xml_ic_format_straighten
                             , R.drawable.ck_xml_ic_format_perspective_vertical
                             , R.drawable.ck_xml_ic_format_perspective_horizontal };

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (text == null)
            text = parent.getResources().getStringArray(R.array.ck_format_items);

        View v = getInflater(parent.getContext()).inflate(R.layout.colorkit_format_item, parent, false);
        v.setOnClickListener(this);
        final VH vh = new VH(v);

        v.getLayoutParams().height = itemHeight;
        v.getLayoutParams().width = itemWidth;

        return vh;
    }

    private LayoutInflater layoutInflater;

    private LayoutInflater getInflater(Context context)
    {
        if( layoutInflater == null)
        {
            layoutInflater = LayoutInflater.from(context);
        }
        return layoutInflater;
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        if( position == currentSelectedIndex )
        {
            holder.itemView.setSelected(true);
            // The selected row's view is remembered here so a later click can deselect it without
            // a rebind.
            currentSelectedView = holder.itemView;
        }
        else
        {
            holder.itemView.setSelected(false);
        }

        holder.img.setImageResource(DRAWABLES[position]);
        holder.txt.setText(text[position]);
        // The position is stored as the view's tag because the click handler only receives the
        // view.
        holder.itemView.setTag(position);
        holder.itemView.setContentDescription(text[position]);

        holder.dot.setVisibility(enabledStatus[position] ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount()
    {
        return DRAWABLES.length;
    }

    @Override
    public void onClick(View v)
    {
        // The previous view is deselected by hand. Its rebinds would not catch this, since the
        // index is only updated afterwards.
        if (null != currentSelectedView)
            currentSelectedView.setSelected(false);

        currentSelectedView = v;
        currentSelectedView.setSelected(true);
        currentSelectedIndex = (Integer) v.getTag();

        if (listener != null) listener.onItemClick(v, currentSelectedIndex);
    }

    private UiRunnable transformationChangedRunnable = new UiRunnable(new Runnable()
    {
        @Override
        public void run()
        {
            // Dot flags by row: a non-zero right-angle rotation, an active crop, then the free
            // angle, Y skew and X skew, each passed to GeometryUtils.changed with 0 and 0.05.
            setStatus(0, transformations.getRightAngleRotation() != 0);
            setStatus(1, transformations.haveCrop());
            setStatus(2, GeometryUtils.changed(transformations.getRotateAngle(), 0f, 0.05f));
            setStatus(3, GeometryUtils.changed(transformations.getSkewY(), 0f, 0.05f));
            setStatus(4, GeometryUtils.changed(transformations.getSkewX(), 0f, 0.05f));
        }
    });

    @Override
    public void onTransformationChanged(MatrixTransformations matrixTransformations)
    {
        // The latest matrix is stored before the runnable runs, because the runnable reads this
        // field rather than the argument.
        this.transformations = matrixTransformations;

        transformationChangedRunnable.run();
    }

    private void setStatus(int index, boolean status)
    {
        // Rows are only notified when their flag actually flips, so repeated transformation events
        // with the same state cause no rebinds.
        if( enabledStatus[index] != status )
        {
            enabledStatus[index] = status;
            notifyItemChanged(index);
        }
    }

    void setCurrentSelected( int currentSelected ) {
        currentSelectedIndex = currentSelected;
        // The cached view is dropped because it may now belong to another position. The full
        // rebind picks up the view for the new index.
        currentSelectedView = null;
        notifyDataSetChanged();
    }

    void removeSelectedStates() {
        if( currentSelectedView != null )
            currentSelectedView.setSelected(false);

        // Clearing the index as well stops any later bind from marking a row selected again.
        currentSelectedIndex = NO_SELECTION;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener
    {
        void onItemClick(View v, int position);
    }

    public static class VH extends RecyclerView.ViewHolder
    {
        private ImageView img;
        private TextView txt;
        private View dot;

        public VH(View itemView)
        {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.ck_format_img);
            txt = (TextView) itemView.findViewById(R.id.ck_format_txt);
            dot = itemView.findViewById(R.id.ck_format_dot);
        }
    }
}
