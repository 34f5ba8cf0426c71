/*
 * Settings row with a large round image. create() inflates the big-icon layout into the base
 * class's stub and keeps its image view. bind() loads item.image into that view. The image can be
 * a URL string, a File or an Integer. Active items load with a circle crop and the app's image
 * tag. Inactive items load plain over a background colour.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.ImageView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.SettingsItem;
import com.squareup.picasso.Picasso;

import java.io.File;

@Layout(R.layout.settings_list_item) @SubType("KEY_TYPE_BIG_ICON")
public class SettingsBigIconHolder extends BaseSettingsHolder {

    private static final CircleTransform circle = CircleTransform.get();

    /**
     * The field stays null until create() has inflated the stub; bind() checks for this.
     */
    ImageView imageView = null;

    public SettingsBigIconHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void create() {
        super.create();
        imageViewStub.setLayoutResource(R.layout.settings_icon_big);
        imageView = (ImageView)imageViewStub.inflate().findViewById(R.id.imageView);

        // The row is clickable, and its divider is indented rather than full width.
        setItemClickable(true);
        setDivider(false);
    }

    @Override
    public void bind(SettingsItem item, int position) {
        super.bind(item, position);

        if (imageView != null) {
            if(item.isActive) {
                if (item.image instanceof String) {
                    Picasso.get().load((String) item.image)
                            .tag(App.PICASSO_TAG)
                            .placeholder(new CirclePlaceholder())
                            .transform(circle)
                            .into(imageView);
                } else if (item.image instanceof File) {
                    Picasso.get().load((File) item.image)
                            .tag(App.PICASSO_TAG)
                            .placeholder(new CirclePlaceholder())
                            .transform(circle)
                            .into(imageView);
                } else if (item.image instanceof Integer) {
                    CirclePlaceholder placeholder = new CirclePlaceholder();
                    placeholder.setAlpha((int) item.image);
                    Picasso.get().cancelRequest(imageView);
                    imageView.setImageDrawable(placeholder);
                }
            } else {
                // Inactive images get no circle crop and no tag. An Integer, or any other type,
                // leaves the view as it was.
                if(item.image instanceof String){
                    Picasso.get().load((String) item.image)
                            .placeholder(R.color.cards_background)
                            .into(imageView);
                } else if(item.image instanceof File){
                    Picasso.get().load((File) item.image)
                            .placeholder(R.color.cards_background)
                            .into(imageView);
                }
            }
        }
    }
}
