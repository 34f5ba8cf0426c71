package com.obvitro.holders;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.R;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.ui.util.Library;
import com.squareup.otto.Bus;

@Layout(R.layout.library_card)
public class LibraryHolder extends GenericHolder<Library> {

	@BindView(R.id.library_title) TextView libraryTitle;
	@BindView(R.id.library_subtitle) TextView librarySubtitle;
	@BindView(R.id.library_button) View libraryButton;
	Bus bus;

	public LibraryHolder(View v) {
		super (v);
	}

	public void create() {
		ButterKnife.bind(this, itemView);
		bus = BusService.get(getContext());
	}
	public void bind(Library data, int position) {

		libraryTitle.setText(data.libraryName);

		String copyrightStatement = data.copyrightStatement.replace("&copy;","\u00A9");
		String license = data.license;
		String version = data.version;

		librarySubtitle.setText(copyrightStatement + "\n" + license + "\nVersion: " + version);

		// The button is hidden when url is null or empty, since there would be nothing to open.
		libraryButton.setVisibility( TextUtils.isEmpty(data.url) ? View.GONE : View.VISIBLE );
	}

	@OnClick(R.id.library_button)
	public void onTapLink(View v) {
		// Any failure here, such as no activity able to handle the view intent, is caught and
		// ignored, so the tap simply does nothing.
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getData().url));
			v.getContext().startActivity(browserIntent);
		} catch (Exception e) {
		}
	}
}
