/*
 * Runs the "check your inbox" screen: it sets the title, writes a subtitle that highlights the
 * seller's stored email, and posts bus events for the change-email and resend buttons. While
 * inside its Mortar scope it listens on App.queue and handles only requests tagged REQUEST_TAG.
 * Status codes switch the progress overlay, show a snack for failures, or store the returned email
 * and finish the activity with RESULT_OK. The progress bar exists only between onTakeView and
 * onDropView, so status updates outside that window change no progress state.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.SmartProgressBar;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.SellerData;
import com.obvitro.ui.util.AcidSnack;

import mortar.MortarScope;

import org.json.JSONObject;

/**
 * Handles email resend
 */
public class CheckYourInboxDecorator extends BindableDeco implements ObservableRequestQueue.Listener, Deco.InstigateGetLayoutId {

    /**
     * Queue updates are filtered on this tag, so only requests carrying it reach the switch in
     * onStatusUpdate.
     */
    public static final String REQUEST_TAG = "CheckYourInboxDecorator.REQUEST_TAG";

    @BindView(R.id.subtitle) TextView subtitle;
    @BindView(R.id.progress_overlay) View progress;

    /**
     * Non-null only while a view is held; setProgress checks for null before using it.
     */
    private SmartProgressBar smartProgressBar = null;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The listener lives as long as the scope, not the view, so updates can arrive after
        // onDropView; onExitScope unregisters it.
        App.queue.registerListener(this);
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        getDecorators().onNewTitle(App.the().getString(R.string.obvitro_market));

        SellerData sellerData = App.the().account().sellerData;
        // With no stored email the subtitle keeps its layout text. Any exception while formatting
        // leaves it unchanged as well.
        if (sellerData!=null && sellerData.email!=null) {
            try {
                CharSequence formatted = formatEmail(App.the().getResources().getString(R.string.we_sent_you_a_verification_email), App.the().account().sellerData.email, App.the().getString(R.string.please_confirm_your_email_address));
                subtitle.setText(formatted);
            } catch (Exception ex) {
                // swallow
            }
        }

        smartProgressBar = new SmartProgressBar(progress);    }

    private SpannableStringBuilder formatEmail(String string, String email, String suffix) {
        String join = String.format(string, email);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(join);

        ForegroundColorSpan fcs = new ForegroundColorSpan(App.the().getResources().getColor(R.color.colorAccent));
        int start = join.indexOf(email);
        stringBuilder.setSpan(fcs, start, start + email.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.append("\n\n").append(suffix);
        return stringBuilder;
    }

    @Override
    public void onDropView(View view) {
        // The bar is reset before being dropped, so it is not left running against a detached
        // view.
        if (smartProgressBar!=null) {
            smartProgressBar.reset();
            smartProgressBar = null;
        }
        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        App.queue.unregisterListener(this);
        super.onExitScope();
    }

    @OnClick(R.id.btn_change_email)
    void onChangeEmail() {
        // Code 1 marks the change-email tap; onResend posts the same event type with code 2.
        bus.post(new OnTap.SellerEmail(1));
    }

    @OnClick(R.id.btn_resend)
    void onResend() {
        bus.post(new OnTap.SellerEmail(2));
    }

    @Override
    public void onStatusUpdate(Request request, int status, Object rsp) {
        // Updates for any other request are ignored.
        if (REQUEST_TAG.equals(request.getTag())==false) return;
        switch (status) {
            // Statuses -1 and 0 show progress. Statuses 1 and 3 hide it and show a snack only when
            // the response is an Exception. Status 2 handles the response body.
            case -1:
            case 0:
                setProgress(true);
                break;
            case 1:
            case 3:
                setProgress(false);
                if (rsp instanceof Exception) {
                    AcidSnack.showDefaultSnack(getDecorated().view(), (Throwable)rsp, 3);
                }
                break;
            case 2:
                try {
                    // The response is expected to be a JSON string. A cast or parse failure skips
                    // the email update, but the screen still finishes below.
                    JSONObject show = new JSONObject((String)rsp);
                    Account account = App.the().account();

                    if (!show.isNull("marketUser")) {
                        JSONObject seller = show.getJSONObject("marketUser");
                        String email = seller.optString("email");
                        if (email!=null) {
                            // A missing SellerData is created so that the email has somewhere to
                            // be stored before the account is saved.
                            if (account.sellerData == null) {
                                account.sellerData = new SellerData();
                            }
                            account.sellerData.email = email;
                            account.save();
                        }
                    }

                } catch (Exception ex) {
                    // no longer interested
                }

                // Progress is hidden and the activity finishes with RESULT_OK whether or not the
                // email update succeeded.
                setProgress(false);
                getDecorated().activity().setResult(Activity.RESULT_OK);
                getDecorated().activity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for request code 3321 also finishes this activity with RESULT_OK. Passing 0
        // and 0 to overridePendingTransition suppresses the exit animation.
        if (requestCode==3321 && resultCode==Activity.RESULT_OK) {
            getDecorated().activity().setResult(Activity.RESULT_OK);
            getDecorated().activity().finish();
            getDecorated().activity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Does nothing when no progress bar exists, such as before onTakeView or after onDropView.
     */
    private void setProgress(boolean on) {
        if (smartProgressBar!=null) {
            if (on) smartProgressBar.start();
            else smartProgressBar.finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.check_your_inbox;
    }
}
