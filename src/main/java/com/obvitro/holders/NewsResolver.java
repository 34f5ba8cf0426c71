/*
 * Chooses which holder layout a News item gets by returning a subtype key.
 */
package com.obvitro.holders;

import com.obvitro.holdem.GenericResolver;
import com.obvitro.sdk.News;

public class NewsResolver extends GenericResolver.SubResolver<News> {

	public static final String TYPE_PHOTO_TEXT = "PHOTO_TEXT";
	public static final String TYPE_MULTI_PHOTO = "MULTI_PHOTO";

	@Override
	public String key(News data) {
		// The multi-photo key needs all three: an aggregation, type "photo", and at least two
		// photos. For example, two photos give MULTI_PHOTO, while one photo or a non-photo
		// aggregation gives PHOTO_TEXT.
		if (data.hasAggregation()
				&& data.aggregation.type.equals("photo")
				&& data.aggregation.photos.size() > 1) {
			return TYPE_MULTI_PHOTO;
		}
		return TYPE_PHOTO_TEXT;
	}
}
