/*
 * Hosts a color-editing screen for an upload draft kept in Realm. onCreate loads the draft from
 * the launching intent, reads optional next-activity extras, and adds a ColorKitFragment whose
 * arguments carry the draft. onComplete leads to moveForward, which runs a ColorKitTransaction
 * with the edit spec, draft id and progress. It then either returns RESULT_OK to the caller, or,
 * when a next activity and request code were supplied, sends an analytics event and opens
 * MainActivity on the upload compose route. The Realm instance opened in onCreate is shared by
 * these steps and closed in onDestroy.
 */
package com.obvitro.filters.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.Transformation;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.traktor.Traktor;
import com.obvitro.upload.UploadRealm;
import com.obvitro.upload.model.UDraft;
import com.obvitro.upload.transaction.ColorKitTransaction;

import io.realm.Realm;

public class ColorKitActivity extends AppCompatActivity implements Track.Page {

    /**
     * Set from the application context by the first instance created and not cleared by this
     * class.
     */
    public static Context app;

    /**
     * Cleared in every onCreate.
     */
    public static final String DEBOUNCE_KEY = ColorKitActivity.class.getSimpleName() + "#debounce";

    /**
     * A fragment implementing this can consume a back press by returning true.
     */
    public interface BackPressedListener {
        boolean onBackPressed();
    }

    public UDraft draft;
    public Realm uRealm;

    String nextActivity;
    Bundle nextActivityExtraBundle;
    /**
     * Request code for the next activity, or Integer.MIN_VALUE when the extra is absent.
     */
    int nextActivityResult;
    String nextActivityPackage;

    public static final String KEY_NEXT_ACTIVITY = "next_activity";
    public static final String KEY_NEXT_ACTIVITY_PACKAGE = "next_activity_package";
    public static final String KEY_NEXT_ACTIVITY_EXTRA_BUNDLE = "next_activity_extra_bundle";
    public static final String KEY_NEXT_ACTIVITY_RESULT = "next_activity_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, which recreates saved fragments, so the field is already
        // set if they read it at that point.
        this.uRealm = UploadRealm.INSTANCE.get();
        super.onCreate(savedInstanceState);
        Tools.adjustFontScale(this);

        if (app == null) {
            app = getApplicationContext();
        }
        setContentView(R.layout.colorkit_activity);
        // Default result, so leaving by back press or after a missing draft reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        Debounce.clear(DEBOUNCE_KEY);

        draft = UDraft.Companion.from(getIntent(), uRealm);
        // With no draft the activity finishes early and the next-activity fields stay unset;
        // moveForward also returns at once on a null draft.
        if (draft == null) {
            Toast.makeText(this, "Draft not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        nextActivity = getIntent().getStringExtra(KEY_NEXT_ACTIVITY);
        nextActivityResult = getIntent().getIntExtra(KEY_NEXT_ACTIVITY_RESULT, Integer.MIN_VALUE);
        nextActivityPackage = getIntent().getStringExtra(KEY_NEXT_ACTIVITY_PACKAGE);
        nextActivityExtraBundle = getIntent().getBundleExtra(KEY_NEXT_ACTIVITY_EXTRA_BUNDLE);

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ColorKitFragment fragment = new ColorKitFragment();
            Bundle b = new Bundle();
            draft.attachTo(b);
            fragment.setArguments(b);
            transaction.add(com.obvitro.addon.R.id.content, fragment, "com.obvitro.filters.ui.ColorKitFragment.TAG");
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Track.onPage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uRealm != null) {
            uRealm.close();
            uRealm = null;
        }
    }

    /**
     * Progress is passed unchanged into the ColorKitTransaction.
     */
    public void onComplete(UploadSpec uploadSpec, float progress) {
        moveForward(uploadSpec, progress);
    }

    public void onSignUp() {
    }

    /**
     * True means "return a result to the caller". For example, next_activity set but
     * next_activity_result absent gives Integer.MIN_VALUE, so this still returns true.
     */
    public boolean isActivityForResult() {
        if (TextUtils.isEmpty(nextActivity)) return true;
        if (TextUtils.isEmpty(nextActivity)) return true;
        if (nextActivityResult <= Integer.MIN_VALUE) return true;
        return false;
    }

    private void moveForward(UploadSpec uploadSpec, float progress) {

        if (draft == null) return;

        Intent intent = new Intent();
        draft.attachTo(intent);
        intent.putExtra(KEY_NEXT_ACTIVITY_EXTRA_BUNDLE, nextActivityExtraBundle);

        if (!isActivityForResult()) {

            Track.Event event = new Track.Event("photo edited");
            boolean hasFilter = false;
            String filterName = null;
            boolean hasAdjustment = false;
            // Crop, perspective or rotation each counts as a format change.
            boolean hasFormat = uploadSpec.openEdit != null
                    && (uploadSpec.openEdit.cropped || uploadSpec.openEdit.perspective || uploadSpec.openEdit.rotated);
            if (uploadSpec.openEdit != null && uploadSpec.openEdit.transformations != null) {
                // Only "adjustment" and "filter" types are counted; with several non-original
                // filters, filterName keeps the last one.
                for (Transformation transformation : uploadSpec.openEdit.transformations) {
                    if ("adjustment".equals(transformation.type)) hasAdjustment = true;
                    else if ("filter".equals(transformation.type) && !"original".equals(transformation.name)) {
                        hasFilter = true;
                        filterName = FilterAdapter.fancyFilterName(transformation.name);
                    }
                }
            }
            if (hasFilter) {
                event.param("filter name", filterName);
            }
            event
                    .param("filter", hasFilter)
                    .param("adjustment", hasAdjustment)
                    .param("format", hasFormat);
            // Stays "unknown" if reading the photo source throws; otherwise 1 maps to camera and
            // any other value to gallery.
            event.param("source", "unknown");
            try {
                event.param("source", draft.getPhotoSource() == 1 ? "camera" : "gallery");
            } catch (Exception e) {
            }
            event.send();

            Intent mainActivityIntent = new Intent(this, MainActivity.class);

            // The draft is updated before the compose route is launched.
            uRealm.executeTransaction(new ColorKitTransaction(uploadSpec, draft.getId(), progress));

            mainActivityIntent.putExtras(Navigate.to(RouterConstants.PATH_UPLOAD_COMPOSE(draft.getId())).build().route());
            // The request code is the one onActivityResult compares against.
            startActivityForResult(mainActivityIntent, nextActivityResult);

            Traktor.upload_edit_next.with()
                    .screen().value("upload_compose_filters")
                    .dispatch();

            overridePendingTransition(R.anim.frag_in, R.anim.frag_out);

        } else {

            Traktor.upload_edit_next.with()
                    .screen().value("upload_compose_filters")
                    .dispatch();

            uRealm.executeTransaction(new ColorKitTransaction(uploadSpec, draft.getId(), progress));

            // The result intent carries the draft and the passed-through extra bundle.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // when it comes back from upload flow, finish completely
        if (requestCode == nextActivityResult && resultCode == RESULT_OK) {
            // Any other result, such as a cancel from the upload flow, leaves this activity
            // running.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // The first fragment that returns true stops the loop; if none does, default back handling
        // runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackPressedListener) {
                if (((BackPressedListener) fragment).onBackPressed()) {
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        // Page name supplied through the Track.Page interface.
        return "photo edit";
    }
}
