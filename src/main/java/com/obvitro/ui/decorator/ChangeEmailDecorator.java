/*
 * Settings screen for changing the account email and password. Three settings items (email,
 * password, confirmation) back the form. Each text change checks again whether the shared save
 * decorator should be enabled, and the save menu item checks the fields and queues a POST to the
 * user endpoint tagged with META_TAG. Queue status updates with that tag show or dismiss a
 * progress dialog; on success the returned account is stored and the activity finished. Queue and
 * bus listeners last as long as the scope, while the dialog, footer button and keyboard detector
 * last as long as the view.
 */
package com.obvitro.ui.decorator;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTextChanged;
import com.cybetor.obvitro.plus.callback.KeyboardDetector;
import com.cybetor.obvitro.plus.fragment.SettingsDeleteAccountFragment;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.bus.BusService;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.SettingsItem;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import mortar.MortarScope;

import org.json.JSONObject;

public class ChangeEmailDecorator extends BaseSettingsDecorator implements
        View.OnClickListener,
	    KeyboardDetector.KeyboardListener,
        ObservableRequestQueue.Listener,
        Deco.MenuDecorator {

    /**
     * Indices into list, in the order initList builds it.
     */
    private static final int EMAIL_POSITION = 0,
							PASSWORD_POSITION = 1,
							PASSWORD_CONFIRM_POSITION = 2,
							ERROR_DELAY = 666;

	/**
	 * Marks this screen's requests so that onStatusUpdate and isOngoing can find them in the
	 * shared queue.
	 */
	private static final String META_TAG = "EE_SettingsEmailPassFragment";

    private Button deleteButton;

    private ProgressDialog dialog;

    private Bus bus;

	private KeyboardDetector keyboardDetector;
	private View footerStub;
    private List<SettingsItem> list;

    @Override
    List<SettingsItem> getList() {
        // Built on first access; onDataChanged and the checks below index list directly and expect
        // it to exist already.
        if (list == null) {
            initList();
        }
        return list;
    }

    private void initList() {
        // Arrays.asList returns a fixed-size list, so the positions stay stable; only the email
        // item starts with text, which is the account's current email.
        list = Arrays.asList(
                new SettingsItem(
                        "KEY_TYPE_EMAIL_EDIT_TEXT",
                        App.the().account().email,
                        App.the().getString(R.string.settings_account_email_label)),
                new SettingsItem(
                        "KEY_TYPE_PASSWORD_EDIT_TEXT",
                        null,
						App.the().getString(R.string.settings_account_password_hint)),
				new SettingsItem(
						"KEY_TYPE_CONFIRM_PASSWORD_EDIT_TEXT",
						null,
						App.the().getString(R.string.settings_account_password_hint2))
        );
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        App.queue.registerListener(this);
	    keyboardDetector = new KeyboardDetector();

        // The bus may be absent, hence the null checks here and in onExitScope.
        bus = BusService.get(getDecorated().activity());
        if (bus != null)
            bus.register(this);
    }

	@Override
	public void onViewInflated(View view) {
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);

		// The footer button layout is inflated into this stub; the keyboard callbacks hide and
		// show it later.
		ViewStub stub = view.findViewById(R.id.extras_stub);
		stub.setLayoutResource(R.layout.settings_footer_button);
		footerStub = stub.inflate();
	}

	@Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        dialog = DialogUtil.getProgressDialog(getDecorated().activity());
        dialog.setMessage(getDecorated().activity().getResources().getString(R.string.EditProfile_progress_password));
        dialog.setCancelable(false);

        view.findViewById(R.id.txt_delete_account).setVisibility(View.VISIBLE);
        deleteButton = (Button) view.findViewById(R.id.btn_footer);
        deleteButton.setText(R.string.settings_account_delete_button_label);
        deleteButton.setOnClickListener(this);

        // A request with this screen's tag can still be running when a new view is taken, so the
        // dialog is shown again.
        if (isOngoing()) dialog.show();

	    keyboardDetector.attachToView(getDecorated().view(), this);
	    // Runs the text-change handler once so the save state matches the prefilled fields.
	    onDataChanged(new OnTextChanged());
    }

    @Override
    public void onDropView(View view) {
	    footerStub = null;
	    dialog = null;
        if (deleteButton != null) {
            deleteButton.setOnClickListener(null);
            deleteButton = null;
        }
	    if(keyboardDetector != null) keyboardDetector.detachFromView();
        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        App.queue.unregisterListener(this);
	    keyboardDetector = null;

        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }

	@Override
	public void onCreateOptionsMenu(Toolbar toolbar) {
		super.onCreateOptionsMenu(toolbar);
	}

	@Override
	public void onDropOptionsMenu(Menu menu) {

	}

	@Override
	public void onTakeOptionsMenu(Menu menu) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The keyboard is hidden even when the checks fail and no request is queued.
		if(item.getItemId() == R.id.menu_item_save) {
			saveCredentials();
			Tools.hideKeyboard(getDecorated().view());
			return true;
		}
		return false;
	}

	@Override
	public void onStatusUpdate(Request request, int status, Object payload) {
        // The queue reports every request; only requests built with META_TAG belong to this
        // screen.
        if(!(request instanceof MjolnirRequest)) {
            return;
        }

		if(!META_TAG.equals(((MjolnirRequest) request).getRequestBuilder().metaTag())) {
			return;
		}

		switch (status) {
			case -1:
			case 0:
				// dialog is null after onDropView, and any exception from show or dismiss is
				// ignored.
				try {
					dialog.show();
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				try {
					// For status 2 the payload is read as the JSON response and merged into the
					// current account before saving. Any failure while parsing or saving is
					// reported through Advice, and the activity is not finished.
					Account a = Account.fromAPI(new JSONObject((String) payload), App.the().account());
					AccountUtils.setAccount(a);
					App.the().account().save();
					if (getDecorated() != null) {
						if (getDecorated().activity() != null) {
							getDecorated().activity().finish();
						}
					}
				} catch (Exception e) {
					Advice.AcidCat().throwsUp(e);
				}
				break;
			case 1:
			case 3:
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				if (payload != null) {
					// For status 1 or 3, a payload that is not null is cast to Throwable.
					Advice.AcidCat().throwsUp((Throwable) payload);
				}
				break;
		}
	}

	@Subscribe
	public void onDataChanged(OnTextChanged dataChanged) {
		// On each text change, copies the password text into the password field of the
		// confirmation item.
		list.get(PASSWORD_CONFIRM_POSITION).password = list.get(PASSWORD_POSITION).text;
		// Enables or disables the first SaveSettingsDecorator found among the decorators.
		SaveSettingsDecorator deco = (SaveSettingsDecorator) getDecorators().getFirstDecoratorOfType(SaveSettingsDecorator.class);
		deco.setEnabled(shouldButtonSaveBeEnabled());
	}

	@Override
	public void onClick(View v) {
        new SettingsDeleteAccountFragment().show(getDecorated().activity().getSupportFragmentManager(), "SettingsDeleteAccountFragment.TAG");
	}

	private boolean shouldButtonSaveBeEnabled() {

		// Null texts count as empty strings, so the checks below need no null handling.
		String currentPassword = list.get(PASSWORD_POSITION).text != null ? list.get(PASSWORD_POSITION).text : "";
		String passwordConfirm = list.get(PASSWORD_CONFIRM_POSITION).text != null ? list.get(PASSWORD_CONFIRM_POSITION).text : "";
		String email = list.get(EMAIL_POSITION).text != null ? list.get(EMAIL_POSITION).text : "";

		// There's something wrong with the password confirmation
		if (!TextUtils.isEmpty(currentPassword) && (!TextUtils.equals(currentPassword, passwordConfirm) || currentPassword.length() < 6)) {
			return false;
		}

		// There's something wrong with the email
		if (!(TextUtils.isEmpty(email) || Tools.isValidEmail(email))) {
			return false;
		}

		// Example: an unchanged email with both passwords "secret1" gives true through the
		// password. A valid new email with empty passwords gives true through the email. An
		// unchanged email with empty passwords gives false, because there is nothing to save.
		boolean isPasswordValidAndFilled = TextUtils.equals(currentPassword, passwordConfirm) && !TextUtils.isEmpty(currentPassword) && currentPassword.length() >= 6;
		boolean isEmailValidAndIsDifferentToOldOne = !TextUtils.isEmpty(email) && Tools.isValidEmail(email) && !email.equals(App.the().account().email);

		return isPasswordValidAndFilled || isEmailValidAndIsDifferentToOldOne;
	}

	private void saveCredentials() {
		String currentPassword = list.get(PASSWORD_POSITION).text;
		String passwordConfirm = list.get(PASSWORD_CONFIRM_POSITION).text;
		String email = list.get(EMAIL_POSITION).text;

		// Built before the checks; an early return drops it without queuing.
		RequestBuilder requestBuilder = ObviTro.path("/v2/users/me")
				.with(App.the().account())
				.metaTag(META_TAG)
				.post();

		// Checked first, so a mismatch is reported even if other rules would also fail.
		if (!TextUtils.equals(currentPassword, passwordConfirm)) {
			Advice.AcidCat().says(R.string.EditProfile_dialog_password_incorrect_message);
			return;
		}

		// An empty password adds no password param, so the request carries only the email.
		if (!TextUtils.isEmpty(passwordConfirm) && passwordConfirm.length() >= 6) {
			requestBuilder.param("password", currentPassword);
		} else if (!TextUtils.isEmpty(passwordConfirm) && passwordConfirm.length() < 6) {
			Advice.AcidCat().says(R.string.SignupEmailForm_dialog_password_length_message);
			return;
		}

		// The email must be valid even when unchanged, and it is always sent as username.
		if (Tools.isValidEmail(email)) {
			requestBuilder.param("username", email);
		} else {
			Advice.AcidCat().says(R.string.SignupEmailForm_dialog_email_invalid_message);
			return;
		}
		App.queue.add(requestBuilder.raw());
		Tools.hideKeyboard(getDecorated().view());
	}

	private boolean isOngoing() {
		// Looks through the queue's running requests for one tagged with META_TAG.
		List<Request> ongoing = App.queue.ongoing();
		for(Request request : ongoing) {
            if(!(request instanceof MjolnirRequest)) continue;
            if(META_TAG.equals(((MjolnirRequest) request).getRequestBuilder().metaTag())) return true;
		}
		return false;
	}

	@Override
	public void onKeyboardShow(int keyboardSize) {
		// footerStub is set in onViewInflated and cleared in onDropView.
		footerStub.setVisibility(View.GONE);
	}

	@Override
	public void onKeyboardHide(int keyboardSize) {
		footerStub.setVisibility(View.VISIBLE);
	}

}
