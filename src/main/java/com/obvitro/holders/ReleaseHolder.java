/*
 * Shows one release row: an avatar drawable, a composed name, status text and either an action
 * button or a tick. create() builds the reusable drawable and placeholders and sets up the tap
 * target. bind() reads the details and edit flags from the context on every call under string
 * keys, and in details mode also reads the photo id and a bitmap to crop. Taps on the container or
 * the CTA view go through onModelCTA. That method chooses an OnTap.Release code from the status
 * and edit mode and posts it on the shared bus.
 */
package com.obvitro.holders;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.Release;
import com.obvitro.ui.view.CircleCoordsDrawable;
import com.squareup.otto.Bus;

@Layout(R.layout.view_release)
public class ReleaseHolder extends GenericHolder<Release>{

	Bus bus;

	@BindView(R.id.model_avatar)
	ImageView modelAvatar;

	@BindView(R.id.model_name)
	TextView modelName;

	@BindView(R.id.model_state)
	TextView modelState;

	@BindView(R.id.model_button)
	TextView modelButton;

	@BindView(R.id.model_tick)
	ImageView modelTick;

	@BindView(R.id.model_divider)
	View divider;

	/**
	 * Created once in create() and reused; bind() only swaps its placeholder and, in details mode,
	 * its bitmap.
	 */
	CircleCoordsDrawable drawable;
	String photoId;

	Drawable modelPlaceholder;
	Drawable multiModelPlaceholder;
	Drawable propertyPlaceholder;

	/**
	 * Boxed, and null when the context provides no value; each check treats null as false.
	 */
	public Boolean isDetails;
	public Boolean isEdit;

	public ReleaseHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void create() {
		bus = BusService.get(getContext());

		ButterKnife.bind(this, itemView);

		// Without a model_container view, the whole row becomes the tap target.
		if(itemView.findViewById(R.id.model_container) == null) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onModelContainerTap(view);
				}
			});
		}
		else {
			itemView.findViewById(R.id.model_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onModelContainerTap(view);
				}
			});
		}

		// 40 dp converted to pixels gives the avatar drawable's size.
		drawable = new CircleCoordsDrawable(Tools.dp2px(40)).circleStyle(1);
		modelAvatar.setImageDrawable(drawable);

		modelPlaceholder = VectorDrawableCompat.create(itemView.getResources(), R.drawable.vc_new_model, itemView.getContext().getTheme());
		multiModelPlaceholder = VectorDrawableCompat.create(itemView.getResources(), R.drawable.vc_multi_release_icon, itemView.getContext().getTheme());
		propertyPlaceholder = VectorDrawableCompat.create(itemView.getResources(), R.drawable.vc_new_property, itemView.getContext().getTheme());
	}

	@Override
	public void bind(Release item, int position) {

		// A null item returns early and leaves the previous bind's views in place.
		if (item == null) return;

		// A non-empty multiReleaseId marks the item as part of a multi-release, which changes the
		// icon and the REQUESTED text and code.
		boolean hasMultiReleases = !TextUtils.isEmpty(item.multiReleaseId);
		if("PROPERTY".equals(item.releaseType)) {
			drawable.placeholder(propertyPlaceholder);
		}
		else {
			drawable.placeholder(hasMultiReleases ? multiModelPlaceholder : modelPlaceholder);
		}

		isDetails = (Boolean) getContext().getSystemService("MarketItemDecorator.IS_DETAILS");
		isEdit = (Boolean) getContext().getSystemService("MarketItemDecorator.IS_EDIT");

		if(isDetails != null && isDetails){
			// photoId changes only in details mode; otherwise it keeps its earlier value, which
			// starts as null and is carried by every event.
			photoId = getBundle().getString("NavIntent.key.photoId");
		}

		// compose string name
		StringBuilder builder = new StringBuilder();
		// First and last names each fall back to the owner's name separately, with a space only
		// when both parts exist; for example, firstName "Ann" and ownerLastName "Lee" give "Ann
		// Lee".
		if (!TextUtils.isEmpty(item.firstName)) {
			builder.append(item.firstName);
		} else if (!TextUtils.isEmpty(item.ownerFirstName)) {
			builder.append(item.ownerFirstName);
		}

		if (!TextUtils.isEmpty(item.lastName)) {
			if (builder.length() > 0) {
				builder.append(" ");
			}
			builder.append(item.lastName);
		} else if (!TextUtils.isEmpty(item.ownerLastName)) {
			if (builder.length() > 0) {
				builder.append(" ");
			}
			builder.append(item.ownerLastName);
		}
		modelName.setText(builder.toString());

		// state
		boolean edit = isEdit != null && isEdit;
		// Statuses not listed here, such as "DENIED", clear the state views so a recycled row shows
		// no earlier state.
		switch (item.status == null ? "" : item.status) {
			case "NEEDED":
				state(R.string.release_needed, R.string.ask, R.color.market_green, false, edit);
				break;
			case "REQUESTED":
				if (hasMultiReleases) {
					state(R.string.multiple_releases_requested, R.string.remind, R.color.market_orange, false, edit);
				} else {
					state(R.string.model_asked, R.string.remind, R.color.market_orange, false, edit);
				}
				break;
			// Zero button resources leave the button text alone, and the tick replaces the button.
			case "CLEARED":
				state(R.string.release_received, 0, 0, true, edit);
				break;
			default:
				modelState.setText("");
				modelButton.setVisibility(View.GONE);
				modelTick.setVisibility(View.GONE);
				break;
		}

		// The crop rectangle comes from fromRelease and is null when any tag coordinate is NaN.
		if(isDetails != null && isDetails){
			Bitmap bitmap = (Bitmap) getContext().getSystemService("MarketItemDecorator.BITMAP");
			if (bitmap != null) {
				drawable.bitmapAndCoords(bitmap, fromRelease(getData()));
				drawable.invalidateSelf();
			}
		}
	}

	/**
	 * Posts 2 in edit mode and otherwise 0 for NEEDED, 9 or 1 for REQUESTED. CLEARED, DENIED, an
	 * empty status or a missing bus go to viewClearedRelease, which posts 7 only for CLEARED.
	 */
	@OnClick(R.id.model_cta)
	public void onModelCTA(View view) {
		try {
			boolean hasMultiReleases = !TextUtils.isEmpty(data.multiReleaseId);
			if(bus != null
					&& !TextUtils.isEmpty(getData().status)
					&& !"CLEARED".equals(getData().status)
					&& !"DENIED".equals(getData().status))
			{
				if (isEdit != null && isEdit) {
					bus.post(new OnTap.Release(this, photoId, view, 2));
				} else {
					switch (data.status) {
						case "NEEDED":
							bus.post(new OnTap.Release(this, photoId, view, 0));
							break;
						case "REQUESTED":
							bus.post(new OnTap.Release(this, photoId, view, hasMultiReleases ? 9 : 1));
							break;
					}
				}
			}
			else {
				viewClearedRelease(view);
			}
		}
		catch (Throwable ignore) {}
	}

	public void onModelContainerTap(View view) {
		onModelCTA(view);
	}

	/**
	 * In edit mode, any state that has a button becomes a red remove button. For example, NEEDED
	 * while editing shows remove in red instead of ask in green.
	 */
	private void state(@StringRes int textState, @StringRes int textButton, @ColorRes int colorButton, boolean ticked, boolean edit) {

		if (textButton > 0 && edit) {
			textButton = R.string.remove;
			colorButton = R.color.market_red;
		}

		modelTick.setVisibility(ticked ? View.VISIBLE : View.GONE);
		modelButton.setVisibility(!ticked ? View.VISIBLE : View.GONE);

		if (textButton != 0 && colorButton != 0) {
			modelButton.setText(textButton);
			modelButton.setTextColor(ContextCompat.getColor(getContext(), colorButton));
		}

		if (textState != 0) {
			modelState.setText(textState);
		}
	}

	private void viewClearedRelease(View view) {
		if (bus != null
				&& "CLEARED".equals(getData().status))
		{
				bus.post(new OnTap.Release(this, photoId, view, 7));
		}
	}

	/**
	 * Maps tag coordinates to a RectF (x1 left, y1 top, x2 right, y2 bottom). Returns null for a
	 * null release or when any coordinate is NaN.
	 */
	public static RectF fromRelease(Release release) {
		if(release == null
				|| Double.isNaN(release.tagX1)
				|| Double.isNaN(release.tagX2)
				|| Double.isNaN(release.tagY1)
				|| Double.isNaN(release.tagY2)){
			return null;
		}
		return new RectF((float)release.tagX1, (float)release.tagY1, (float)release.tagX2, (float)release.tagY2);
	}
}
