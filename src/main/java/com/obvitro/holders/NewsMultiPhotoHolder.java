/*
 * Renders a news row that aggregates several photos into a tappable caption, a left image and a
 * horizontal strip of thumbnails. create() must run before bind(). It fetches the event bus and
 * the thumbnail pixel size, binds the views and installs PhotosAdapter. PhotosAdapter keeps no
 * list of its own and reads photos from the holder's current data on every call. bind() then picks
 * the caption text, the left image and its click handler by newsType, and tells the adapter to
 * reload. Every tap becomes an OnTap.News event on the shared bus, carrying a numeric type (1
 * user, 4 photo, 7 url) and the tapped object.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.chips.BubbleSpan;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.LayoutWrapper;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.News;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.view.AdvImageView;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

/**
 * The subtype string equals NewsResolver.TYPE_MULTI_PHOTO, the key NewsResolver returns for
 * "photo" aggregations with more than one photo.
 */
@SubType("MULTI_PHOTO")
@Layout(R.layout.view_news_type_multi_photo)
@LayoutWrapper(R.layout.recycler_item_divider)
public class NewsMultiPhotoHolder extends GenericHolder<News> implements ChipsTextView.OnBubbleClickedListener {

	/**
	 * One transform instance is shared by all holders of this class.
	 */
	private static final CircleTransform circleTransform = CircleTransform.get();

	@BindView(R.id.news_type_photo_text_time)
	TextView txtTime;

	@BindView(R.id.news_type_photo_text_caption)
	ChipsTextView txtCaption;

	@BindView(R.id.news_type_photo_text_left_img)
	AdvImageView leftImg;

	@BindView(R.id.news_type_photo_text_right_img)
	AdvImageView rightImg;

	@BindView(R.id.news_type_multi_photo_images_layout)
	RecyclerView recyclerView;

	/**
	 * Stays null until create() runs; every post below checks it first.
	 */
	private Bus bus;

	private PhotosAdapter adapter;
	/**
	 * Pixel size used both for the avatar URL and for the square thumbnail URLs.
	 */
	private int thumbSize;

	public NewsMultiPhotoHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void create() {

		bus = BusService.get(getContext());

		thumbSize = context.getResources().getDimensionPixelSize(R.dimen.news_drawer_image_size);

		ButterKnife.bind(this, itemView);

		// Uses NewsPhotoTextHolder's paint so captions look the same in both row types.
		txtCaption.setTextPaint(NewsPhotoTextHolder.tp);
		txtCaption.setLineSpacing(1f);
		txtCaption.setOnBubbleClickedListener(this);
		// Only the left image is used by this row type.
		rightImg.setVisibility(View.GONE);

		adapter = new PhotosAdapter();
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new Fixed.LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	/**
	 * Each branch below overwrites the caption, and the like/comment and sold branches also
	 * overwrite the left image, so state from a recycled row does not leak into them.
	 */
	public void bind(final News news, int position){
		// Both branches set the background, so a recycled row never keeps the previous item's
		// unseen highlight.
		if (news.seen) {
			itemView.setBackgroundDrawable(null);
		} else {
			itemView.setBackgroundResource(R.color.colorPrimary);
		}

		CharSequence creationDate = Tools.getRelativeTimeSpanString(App.the(), news.updated);
		txtTime.setText(creationDate);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		Resources res = App.the().getResources();

		// Like and comment rows show the actor's name and the aggregated count. The name is then
		// found in the formatted string so that only the name becomes a tappable span.
		if ("like".equals(news.newsType) || "comment".equals(news.newsType)) {
			String liked;
			if ("like".equals(news.newsType)) {
				liked = res.getString(R.string.newsitem_adapter_like_several_photos, news.user.fullname, news.aggregation.total);
			} else {
				liked = res.getString(R.string.newsitem_adapter_comment_several_photos, news.user.fullname, news.aggregation.total);
			}
			int start = liked.indexOf(news.user.fullname);

			ssb.append(liked);
			// Type 1 with the user is the same event that userClickListener posts, so tapping the
			// name and tapping the avatar lead to the same place.
			NewsPhotoTextHolder.NewsEntity.tapify(ssb, start, start + news.user.fullname.length(), 1, news.user);
			leftImg.setOnClickListener(userClickListener);
			// Requires at least one aggregated user; the avatar shows the first one.
			String url = news.aggregation.users.get(0).thumbUrl(thumbSize);
			leftImg.setFeedback(R.drawable.xml_pressed_state_circle);
			// Network images are fetched only when this check passes.
			if (UserAgreementFragment.canIntoInternetz()) {
					Picasso.get().load(url).tag(App.PICASSO_TAG)
							.placeholder(circlePlaceholder.setAlpha(url));
				Picasso.get().load(url).tag(App.PICASSO_TAG)
						.placeholder(circlePlaceholder.setAlpha(url))
						.transform(circleTransform)
						.into(leftImg);
			}
		} else if ("photoSoldGetty".equals(news.newsType)||"photoSold".equals(news.newsType)) {
			// True selects the Getty campaign value in the payout URL below; false selects the
			// other value.
			boolean gettyOrObviTro = "photoSoldGetty".equals(news.newsType);
			ssb.append(res.getString(R.string.obvitro_market)).append("\n");
			// The plural form and the shown number both come from the total cast to int.
			ssb.append(res.getQuantityString(R.plurals.newsitem_adapter_getty_sold, (int) news.aggregation.total, (int) news.aggregation.total)).append("\n");

			// start and end bracket only the payout request text, so only that part of the caption
			// is tappable.
			int start = ssb.length();
			ssb.append(res.getString(R.string.newsitem_adapter_request_payout));

			int end = ssb.length();
			final String url = Uri.parse("https://www.app.example/market/sell/payout").buildUpon()
					.appendQueryParameter("utm_source", "inapp")
					.appendQueryParameter("utm_medium", "news")
					.appendQueryParameter("utm_campaign", gettyOrObviTro?"payout_getty":"payout_obvitro")
					.build().toString();
			// Type 7 with the URL is the same event that HardCodedUrlClickListener posts, so the
			// caption link and the icon act alike.
			NewsPhotoTextHolder.NewsEntity.tapify(ssb, start, end, 7, url);

			// A fixed local icon replaces the avatar, so no network load happens here.
			leftImg.setImageResource(R.drawable.ic_market_news);
			leftImg.setFeedback(R.drawable.xml_pressed_state_circle);
			leftImg.setOnClickListener(new HardCodedUrlClickListener(url));
		}



		// For any other newsType the builder stays empty, so the caption is cleared.
		txtCaption.setText(ssb);
		// The adapter reads getData() live, so this reload shows the thumbnails of the newly bound
		// item.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads data at tap time, so it posts the user of the currently bound news item, not the first
	 * aggregated user whose avatar is shown.
	 */
	private View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (data.user != null && bus != null) {
				bus.post(new OnTap.News(NewsMultiPhotoHolder.this, view, 1, data.user));
			}
		}
	};

	@Override
	public void onBubbleClicked(View view, BubbleSpan span) {
		if(!(span.data() instanceof NewsPhotoTextHolder.NewsEntity)){
			return;
		}
		if (bus == null) {
			return;
		}

		NewsPhotoTextHolder.NewsEntity entity = (NewsPhotoTextHolder.NewsEntity) span.data();
		bus.post(new OnTap.News(NewsMultiPhotoHolder.this, view, entity.type, entity.what));
	}

	/**
	 * One placeholder per holder, reconfigured from the URL on each bind.
	 */
	private CirclePlaceholder circlePlaceholder = new CirclePlaceholder();


	/**
	 * Has no list of its own; position indexes into the holder's current aggregation.photos.
	 */
	private class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

		@Override
		public PhotosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.view_news_type_multi_photo_adapter, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(PhotosAdapter.ViewHolder holder, int position) {
			// The photo is also stored on the view holder so that its click handler can post it.
			Photo photo = holder.photo = getData().aggregation.photos.get(position);
			String thumb = Tools.getSquareThumbnail(thumbSize, photo.file_id);
			// The grey shade comes from the thumbnail URL, so a given photo always shows the same
			// placeholder grey.
			int alpha = Tools.stringToAlpha(thumb);
			holder.placeholder.setColor(Color.rgb(alpha, alpha, alpha));
			if (UserAgreementFragment.canIntoInternetz()) {
					Picasso.get().load(thumb).tag(App.PICASSO_TAG)
							.placeholder(holder.placeholder)
							.into(holder.image);
			}

		}

		@Override
		public int getItemCount() {
			// Returns 0 when data, its aggregation or the photos list is null, for example before
			// the first bind.
			try {
				return getData().aggregation.photos.size();
			} catch (NullPointerException e) {
				return 0;
			}
		}

		/**
		 * The inflated layout's root view must itself be an ImageView, because the constructor
		 * casts it.
		 */
		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			ImageView image;
			ColorDrawable placeholder;
			Photo photo;

			public ViewHolder(View itemView) {
				super(itemView);
				image = (ImageView) itemView;
				image.setOnClickListener(this);
				placeholder = new ColorDrawable();
			}

			@Override
			public void onClick(View v) {
				if (bus != null) {
					// Type 4 with the photo from the most recent onBindViewHolder for this view
					// holder.
					bus.post(new OnTap.News(NewsMultiPhotoHolder.this, v, 4, photo));
				}
			}
		}
	}

	/**
	 * Shared by listeners that only need a type and a payload; posts nothing when the bus is
	 * absent.
	 */
	private void postEvent(View v, int type, Object what){
		if (bus == null) {
			return;
		}

		bus.post(new OnTap.News(NewsMultiPhotoHolder.this, v, type, what));
	}

	/**
	 * Holds the URL built during bind, so a recycled row posts the URL of whichever item last set
	 * this listener.
	 */
	private class HardCodedUrlClickListener implements View.OnClickListener{
		private final String url;

		private HardCodedUrlClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View view) {
			postEvent(view, 7, url);
		}
	}
}
