/*
 * Asks the signed-in user to accept updated terms in a dialog that cannot be cancelled, and
 * records the acceptance both locally and on the server. onTakeView compares a local Persistence
 * flag with the account's acceptedUmboTos flag. An acceptance held only locally is posted again,
 * and when neither flag is set and the cutoff has passed, the dialog is shown. Confirming sets the
 * local flag and posts the server flag through the shared App.queue with a meta tag;
 * onStatusUpdate picks out that tagged request and, on success, copies the returned flag into the
 * saved account. The queue listener only lives between onEnterScope and onExitScope, so a later
 * response is missed and the next onTakeView posts again.
 */
package com.obvitro.ui.decorator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.SubNav;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.cybetor.obvitro.plus.utils.Persistence;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;

import java.util.Calendar;
import java.util.Date;

import mortar.MortarScope;

import org.json.JSONObject;

public class ShowNewTOSDecorator extends Deco implements ObservableRequestQueue.Listener {

    /**
     * The Persistence key is built from this class and "granted"; it holds the boolean that is set
     * when the user confirms.
     */
    public static String KEY_NEW_UMBO_TOS_GRANTED = Persistence.key(ShowNewTOSDecorator.class, "granted");
    /**
     * Set as the meta tag on the flags request so onStatusUpdate can tell its responses apart from
     * other traffic on the shared queue.
     */
    private static final String UMBO_REQUEST_TAG = "UMBO_REQUEST_TAG";

    /**
     * Assigned before the dialog is shown, so the confirm listener can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        App.queue.registerListener(this);
    }

    @Override
    public void onTakeView(View screen, Bundle savedInstanceState) {
        super.onTakeView(screen, savedInstanceState);

        //show it only after Jan 4, 2021
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are overwritten. Hour, minute, second and millisecond keep the
        // current moment's values from getInstance, so the cutoff falls at the present time of day
        // on that day.
        calendar.set(Calendar.YEAR, 2021);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 4);
        Date date = calendar.getTime();

        boolean shouldHaveShownTOSDialog =  System.currentTimeMillis() > date.getTime();

        boolean accepted = Persistence.getB(KEY_NEW_UMBO_TOS_GRANTED);
        boolean acceptedWebBackend = AccountUtils.account().acceptedUmboTos;


        //in case we have locally saved the accepted state, but server does not have it, trigger saving TOS sate
        if(accepted && !acceptedWebBackend) {
            saveTOSAcceptedServer();
        }

        // Either flag alone suppresses the dialog, so an acceptance known only to the server also
        // keeps it hidden.
        if(shouldHaveShownTOSDialog && !accepted && !acceptedWebBackend) {
           showTOSDialog();
        }
    }

    void showTOSDialog(){
        View content = LayoutInflater.from(getDecorated().activity()).inflate(R.layout.dialog_umbo_tos, null, false);
        content.findViewById(R.id.btn_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photo-market.example/terms/photographers-feb2021update"));
                    // NEW_TASK opens the viewer in its own task. If no app can handle the view
                    // intent, the ActivityNotFoundException is ignored and the tap does nothing.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getDecorated().activity().startActivity(browserIntent);
                } catch (ActivityNotFoundException ignored) { }
            }
        });

        content.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag is written before the request, so the acceptance survives a
                // failed post and onTakeView sends it again on a later visit.
                Persistence.setB(KEY_NEW_UMBO_TOS_GRANTED, true);
                alertDialog.dismiss();

                saveTOSAcceptedServer();
            }
        });

        // Because setCancelable is false, back presses and outside touches do not close the
        // dialog; only the confirm button dismisses it.
        alertDialog = DialogUtil.getAlertDialogBuilder(getDecorated().activity())
                .setView(content)
                .setCancelable(false)
                .create();
        SubNav.showAndStyleAlert(getDecorated().activity(), alertDialog);
    }

    void saveTOSAcceptedServer(){
        // Posts accepted_umbo_tos as "1" to the current user's flags. Nothing is handled here; the
        // result comes back through onStatusUpdate.
        final RequestBuilder rb = ObviTro.path("/v2/users/me/flags").with(AccountUtils.compactAccount()).post();
        rb.param("accepted_umbo_tos", "1");
        rb.metaTag(UMBO_REQUEST_TAG);
        App.queue.add(rb.raw());
    }

    @Override
    protected void onExitScope() {
        App.queue.unregisterListener(this);
        super.onExitScope();
    }

    @Override
    public void onStatusUpdate(Request req, int status, Object event) {
        // Requests of other types on the shared queue are ignored before the cast below.
        if (!(req instanceof MjolnirRequest)) return;
        if (!UMBO_REQUEST_TAG.equals(((MjolnirRequest)req).getRequestBuilder().metaTag())) return;
        // 2 = request succeeded
        if (status != 2) return;

        try {
            // The event is expected to be the response text. Any other type, or malformed JSON,
            // throws, and the catch only prints it.
            JSONObject response = new JSONObject((String)event);
            if(response.has("flags")){
                JSONObject flags = response.optJSONObject("flags");
                // Only an explicit true in the returned flags marks and saves the account. A
                // response without it leaves acceptedUmboTos false, so a later onTakeView posts
                // again if the local flag is set.
                if (flags.has("accepted_umbo_tos") && flags.optBoolean("accepted_umbo_tos")) {
                    Account account = AccountUtils.account();
                    account.acceptedUmboTos = true;
                    account.save();
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

    }
}
