/*
 * Shows one photo cell of a grid. create() looks up the image view and builds a grey placeholder.
 * It also reads the profile flag from the presenter's arguments and fetches the event bus, all
 * once per holder. bind() then sizes the cell from its grid data and loads the local file with
 * Picasso. A tap on the image posts a photo popup event on the bus carrying the bound file path,
 * the adapter position and the profile flag.
 */
package com.obvitro.holders;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.RollDataCoordinator;
import com.obvitro.ui.util.ExistanceDrawable;
import com.obvitro.ui.view.AdvImageView;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.io.File;

@Layout(R.layout.safe_photo_grid)
public class RollGridHolder extends GenericHolder<RollDataCoordinator.RGrid> implements AdvImageView.OnTapListener {

    private AdvImageView img;
    private Bus bus;
    private boolean isProfile = false;
    private Drawable placeholder;
    private ExistanceDrawable existanceDrawable;

    public RollGridHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        img = (AdvImageView) itemView.findViewById(R.id.root);
        placeholder = new ColorDrawable(App.the().getResources().getColor(R.color.txt_greyed));
        // The flag comes from the arguments of the Presenter system service, so the holder must be
        // created under a context that provides that service; a missing key yields false.
        isProfile = ((Presenter)this.getContext().getSystemService(Presenter.PRESENTER_SERVICE)).getArguments().getBoolean("Navigate.KEY_IS_PROFILE", false);
        // The bus is fetched only while unset, so a bus assigned before create() is kept.
        if (bus == null) {
            bus = BusService.get(getContext());
        }
        img.setOnDoubleTapListener(this);
        existanceDrawable = new ExistanceDrawable();
    }

    @Override
    public void bind(RollDataCoordinator.RGrid page, int i) {
        if (page == null) return;
        GridSpanSizeLookup.setLayoutParams(itemView, img, page.gridData);
        itemView.setTag(page.gridData);

        // Aspect is height over width. For a 400 by 300 page with a span size of 200, the
        // requested size is 200 by 150.
        float aspect = (float)(long)page.height / (long)page.width;
        int width = page.spanSize;
        int height = (int) (width * aspect);
        // If either size is not positive, or the UserAgreementFragment check fails, no load
        // starts. The image is then cleared so a recycled cell does not keep showing an earlier
        // photo.
        if (width > 0 && height > 0 && UserAgreementFragment.canIntoInternetz()) {
            // The error drawable is built from the page's path and group id, so a failed load
            // shows it for this particular file.
            Picasso.get().load(new File(page.filepath))
                            .tag(App.PICASSO_TAG)
                            .priority(Picasso.Priority.HIGH)
                            .resize(width, height)
                            .placeholder(placeholder)
                            .error(existanceDrawable.setImageAndGroup(page.filepath, page.groupId))
                            .into(img);
        } else {
            img.setImageDrawable(null);
        }
    }

    @Override
    public void onTap(AdvImageView view) {
        if (bus != null) {
            // The cast relies on data holding the RGrid that was last bound.
            bus.post(new OnTap.PhotoPopup(6, ((RollDataCoordinator.RGrid) data).filepath, position, this.isProfile, false, view.getContext()));
        }
    }

    @Override
    public void onDoubleTap(AdvImageView view) {

    }
}
