/*
 * Screen for editing the seller email in a form with a toolbar cancel button. The field starts
 * with the stored seller email and keeps the user's edit across view drops in the email field.
 * Saving posts a seller-email tap on the bus once the address is valid. Queue updates tagged with
 * REQUEST_TAG drive the progress overlay and show errors; on success they store the returned email
 * and finish with RESULT_OK. A back press with unsaved edits opens a discard dialog until finish()
 * turns that check off.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.fragment.DiscardEmailFragment;
import com.cybetor.obvitro.plus.utils.SmartProgressBar;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.SellerData;
import com.obvitro.ui.util.AcidSnack;

import mortar.MortarScope;

import org.json.JSONObject;

public class ChangeSellerEmailDecorator extends BindableDeco implements View.OnClickListener, ObservableRequestQueue.Listener, Deco.InstigateGetLayoutId, Deco.MenuDecorator {

	/**
	 * Fragment tag for the discard-changes dialog.
	 */
	private static final String DIALOG_TAG = "ChangeSellerEmailDecorator.DIALOG_TAG";
    /**
     * onStatusUpdate ignores any request whose tag is not this value.
     */
    public static final String REQUEST_TAG = "ChangeSellerEmailDecorator.REQUEST_TAG";

    @BindView(R.id.et_email) EditText emailEditText;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.progress_overlay) View progress;
    @BindView(R.id.btn_save_and_send) Button saveButton;
    private SmartProgressBar smartProgressBar = null;
    /**
     * Holds the field's text while no view is attached; onEnterScope fills it from the stored
     * seller email, and onDropView stores the edit.
     */
    String email = null;
    /**
     * Cleared by finish() so that the next back press leaves without the discard dialog.
     */
    boolean showDismiss = true;

    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.actionbar_cancel);
        // A click on the navigation icon reaches onClick(View), which calls the activity's back
        // handling.
        toolbar.setNavigationOnClickListener(this);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // grab email if possible
        if (App.the().account().sellerData != null && // may be null
                App.the().account().sellerData.email != null) { // may be null
            email = App.the().account().sellerData.email;
        }
        App.queue.registerListener(this);
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
	    super.onTakeView(view, savedInstanceState);

        getDecorators().onNewTitle(App.the().getResources().getString(R.string.change_email));

        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEditText.setText(email);
        // the cursor is placed at the end of the current text.
        emailEditText.setSelection(emailEditText.length());

        // Created for each view, because it wraps the overlay bound to that view.
        smartProgressBar = new SmartProgressBar(progress);
    }

    @Override
    public void onDropView(View view) {
        // Stores the edit so the next onTakeView restores it instead of the stored email.
        email = emailEditText.getText().toString();
        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        App.queue.unregisterListener(this);

        super.onExitScope();
    }

    @Override
    public void onClick(View v) {
        // navigation icon acts as back press
        getDecorated().activity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Leaving with unsaved changes asks for confirmation first, and finish() turns that check
        // off. This reads the stored seller email, if any.
        if(showDismiss &&
                // edit field differs from the stored email
                !emailEditText.getText().toString().equals(storedEmail())) {
            showDismissDialog();
            // notify the chain
            return true;
        }
        // not interested
        return false;
    }

    private void showDismissDialog() {
        new DiscardEmailFragment().show(getDecorated().activity().getSupportFragmentManager(), DIALOG_TAG);
    }

    private String storedEmail() {
        SellerData sellerData = App.the().account().sellerData;
        // Missing seller data or a missing email compares as an empty string, so an empty field
        // counts as unchanged.
        return sellerData != null && sellerData.email != null ? sellerData.email : "";
    }

    public void finish() {
        // Turns the discard prompt off before the back press is issued.
        showDismiss = false;
        getDecorated().activity().onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.change_seller_email;
    }

    @Override
    public void onDropOptionsMenu(Menu menu) {

    }

    @Override
    public void onTakeOptionsMenu(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Listener
     * <p/>
     * Observe change email call status and manipulate loading indicators
     *
     * @param request
     * @param status
     * @param data
     */
    @Override
    public void onStatusUpdate(Request request, int status, Object data) {
        if(!REQUEST_TAG.equals(request.getTag())) return;

        switch (status) {
            case -1:
            case 0:
                setProgress(true);
                break;
            case 1:
            case 3:
                setProgress(false);
                // Only exceptions are shown, decoded into a message under the email field.
                if(data instanceof Exception) {
                    Tools.error.showError(emailEditText, AcidSnack.decodeException((Exception) data, false));
                }
                break;
            case 2:
                setProgress(false);
                try {
                    JSONObject json = new JSONObject((String) data);
                    Account account = App.the().account();
                    // Example: a response {"marketUser":{"email":X}} stores X, creating seller
                    // data if there was none; a response without marketUser leaves the account as
                    // it was.
                    if(!json.isNull("marketUser")) {
                        String email = json.getJSONObject("marketUser").optString("email");
                        if(email!=null) {
                            if(account.sellerData==null) {
                                account.sellerData = new SellerData();
                            }
                            account.sellerData.email = email;

                            account.save();
                        }
                    }
                } catch (Exception e) {
                    // nothing
                }

                // Runs even when parsing fails, because the exception above is swallowed.
                getDecorated().activity().setResult(Activity.RESULT_OK);
                getDecorated().activity().finish();
                break;
        }
    }

    /**
     * Starts or finishes the progress indicator
     * @param progress
     */
    private void setProgress(boolean progress) {
        if(smartProgressBar!=null) {
            if(progress) {
                smartProgressBar.start();
            } else {
                smartProgressBar.finish();
            }
        }
    }

    // BINDING

    @OnTextChanged(R.id.et_email)
    void onTextChanged(CharSequence cs) {
        // Any error shown on the field is cleared as soon as the text changes.
        Tools.error.removeError(emailEditText);
        String email = emailEditText.getText().toString();
        // Example: with no stored email, typing any text enables the button; text equal to the
        // stored email, or an empty field, disables it.
        saveButton.setEnabled(!email.equals(storedEmail()) && cs.length()!=0);
    }

    @OnClick(R.id.btn_save_and_send)
    void onClick() {
        String email = emailEditText.getText().toString();
        if(Tools.isValidEmail(email)) {
            // Nothing is sent from here; the event carries the number 3 and the address typed into
            // the field.
            OnTap.SellerEmail evt = new OnTap.SellerEmail(3);
            evt.email = email;
            bus.post(evt);
        } else {
            // An invalid address shows an error under the field and posts nothing.
            Tools.error.showError(emailEditText, R.string.error_invalid_email);
        }

    }
}
