/*
 * Loads one release by id, shows a model or property form for it through a child release
 * decorator, and submits the filled form back as a signed release. onTakeView issues a GET tagged
 * with the release id on the shared App.queue, or reuses rr if it is already loaded.
 * onStatusUpdate routes tagged GET and PATCH results to onReleaseGet and onReleasePatch. A loaded
 * model release is prefilled from a "myself" record in private SharedPreferences; seller data
 * fills it in while no record is saved, and model-form sends outside parental mode rewrite it. A
 * successful PATCH updates the stored photo's copy of the release and closes the screen, while the
 * child decorator follows this one's view and scope calls.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.tasks.MarkReleaseTask;
import com.cybetor.obvitro.plus.utils.StorageUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.activity.BaseActivity;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.router.AbstractRouter;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Release;
import com.obvitro.sdk.ReleaseRequest;
import com.obvitro.sdk.SellerData;
import com.obvitro.ui.util.AcidSnack;
import com.obvitro.ui.util.MarketStatus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mortar.MortarScope;

import org.json.JSONException;
import org.json.JSONObject;

public class SignReleaseDecorator extends BindableDeco implements ObservableRequestQueue.Listener, Deco.InstigateGetTrackPageName {

    /**
     * Argument keys for the release id and the model identity; configFor writes them and
     * onEnterScope reads them.
     */
    public static final String KEY_ID = SignReleaseDecorator.class.getCanonicalName() + ".key";
    public static final String KEY_MODEL_IDENTITY = SignReleaseDecorator.class.getCanonicalName() + ".modelIdentity";

    public static final String MODEL_IDENTITY_MINE = "MINE";
    public static final String MODEL_IDENTITY_SELF = "SELF";
    public static final String MODEL_IDENTITY_MY_KID = "MY_KID";

    /**
     * The only fields kept in the saved "myself" record; keep drops every other field before it is
     * stored.
     */
    public static final List<String> MYSELF_FIELDS = Arrays.asList(
            "firstName",
            "lastName",
            "email",
            "birthdate",
            "gender",
            "street1",
            "city",
            "state",
            "countryIso",
            "zip"
    );

    @BindView(R.id.progress_overlay)
    View progress;

    @BindView(R.id.focusable_view)
    LinearLayout focusableView;

    /**
     * setData creates this once, as a ModelReleaseDecorator or a PropertyReleaseDecorator
     * according to releaseType, and onExitScope clears it.
     */
    BaseReleaseDecorator releaseDecorator;

    String releaseId;
    String modelIdentity;

    /**
     * Holds the release as fetched, without the "myself" merge, and is later overwritten with form
     * data when the activity stops. While it is non-null, onTakeView skips the fetch.
     */
    public ReleaseRequest rr;

    String tag() {
        // Both the GET and the PATCH carry this tag; a null id gives the tag "null".
        return "" + releaseId;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        releaseId = getDecorated().getArguments().getString(KEY_ID);
        // Defaults to null; sign adds modelIdentity to the body only when it is non-empty.
        modelIdentity = getDecorated().getArguments().getString(KEY_MODEL_IDENTITY, null);
        App.queue.registerListener(this);
    }

    @Override
    public void onTakeView(View screen, Bundle savedInstanceState) {
        super.onTakeView(screen, savedInstanceState);
        if (rr == null) {
            // Requests the release together with its photos, reads the "release" node and parses
            // it as a ReleaseRequest, which reaches onReleaseGet as the event.
            RequestBuilder rb =
                    ObviTro.path("/v2/market/releases/" + releaseId)
                            .get()
                            .param("includeReleasePhotos", 1)
                            .jsonpath("release")
                            .objectOf(ReleaseRequest.class);
            Request req = rb.build();
            req.setTag(tag());
            App.queue.add(req);
        } else {
            // When the view is recreated, the existing data, including form values saved by
            // onStop, is shown again without a new request.
            setData(rr);
        }
    }

    @Override
    public void onDropView(View screen) {
        if (releaseDecorator != null) {
            releaseDecorator.onDropView(screen);
        }
        super.onDropView(screen);
    }

    /**
     * Keeps the current form data when the activity stops
     */
    @Subscribe
    public void onStop(BaseActivity.OnStop e) {
        if (rr == null || releaseDecorator == null) return;
        // getData writes the current form values onto the passed request. The result replaces rr,
        // which the next onTakeView shows instead of fetching again.
        rr = releaseDecorator.getData(rr); // <- should save form data
    }

    @Override
    protected void onExitScope() {
        if (releaseDecorator != null) {
            // The child only enters scope through setData, so here its scope is ended and it is
            // dropped. A later setData creates a new one.
            releaseDecorator.onExitScope();
            releaseDecorator = null;
        }
        App.queue.unregisterListener(this);
        super.onExitScope();
    }

    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext rc, Object model, Bundle arguments) {
        if (model instanceof Map) {
            Map data = (Map) model;
            // The model map must contain an id, because a missing one throws from toString. The
            // route's modelIdentity parameter becomes the model identity, or "OTHER" when it is
            // absent, and the method returns true in every case.
            arguments.putString(KEY_ID, data.get("id").toString());
            arguments.putString(KEY_MODEL_IDENTITY, (rc.getParams().get("modelIdentity") != null) ? rc.getParams().get("modelIdentity").toString() : "OTHER");
        }
        return true;
    }

    @Override
    public void onStatusUpdate(Request req, int status, Object event) {
        // Since the fetch and the submit share tag(), the HTTP method is what tells them apart.
        if (tag().equals(req.getTag()) && req.getMethod() == Request.Method.GET) {
            onReleaseGet(req, status, event);
        } else if (tag().equals(req.getTag()) && req.getMethod() == Request.Method.PATCH) {
            onReleasePatch(req, status, event);
        }
    }

    void onReleaseGet(Request req, int status, Object event) {
        // Statuses -1 and 0 only show progress, 1 and 3 report any Throwable and close the screen,
        // and 2 carries the parsed release.
        switch (status) {
            case -1:
            case 0:
                setProgress(true);
                break;
            case 1:
            case 3:
                if (event instanceof Throwable) {
                    Advice.AcidCat().throwsUp((Throwable) event);
                }
                getDecorated().activity().finish();
                setProgress(false);
                break;
            case 2:
                setProgress(false);
                if (event instanceof ReleaseRequest) {
                    ReleaseRequest release = (ReleaseRequest) event;
                    // A release with null or empty photos closes the screen with a message instead
                    // of showing the form.
                    if (release.photos == null || release.photos.size() == 0) {
                        Advice.AcidCat().says(R.string.something_wrong_with_this_release);
                        getDecorated().activity().finish();
                        return;
                    }
                    // A release whose status is already CLEARED closes the screen rather than
                    // offering the form again.
                    if ("CLEARED".equals(release.status)) {
                        getDecorated().activity().finish();
                        Advice.Meissner().says(R.string.release_already_signed);
                        return;
                    }
                    // rr takes the release before the merge, so a later send starts from the
                    // fetched values and adds the form data on top.
                    rr = release;
                    if ("MODEL".equals(release.releaseType)) {
                        // also prefill form with data from "my self"
                        try {
                            // Presence is checked before reading; a missing key gives "{}", which
                            // seller data then fills. The prefill is not saved here, and
                            // saveMyselfData writes the key only on send, so every load prefills
                            // again until then.
                            boolean empty = !prefs().contains("myself");
                            JSONObject myself = new JSONObject(prefs().getString("myself", "{}"));
                            if (empty) {
                                // prefill with account data only the _first_ time
                                prefillWithSellerData(myself);
                            }
                            JSONObject releaseJson = release.toJSON();
                            // Only null or string fields of the release take the saved values. For
                            // example, a null firstName in the release and "A" in the record puts
                            // "A" into the form.
                            releaseJson = merge(releaseJson, myself, null);
                            release = new ReleaseRequest(releaseJson);
                        } catch (Throwable t) {
                        }
                    }

                    // Non-model releases, or a model release whose merge threw, are shown exactly
                    // as fetched.
                    setData(release);
                }
                break;
        }
    }


    void onReleasePatch(Request req, int status, Object event) {
        switch (status) {
            case -1:
            case 0:
                setProgress(true);
                break;
            case 1:
            case 3:
                if (event instanceof Throwable) {
                    AcidSnack.get(getDecorated().activity()).showError((Throwable) event);
                }
                setProgress(false);
                break;
            case 2:
                // Any failure inside syncPhotoStorage is swallowed, so the success message,
                // tracking and finish still follow.
                syncPhotoStorage(event);
                setProgress(false);
                Advice.HappySeverin().says(R.string.good_job);
                if (releaseDecorator != null) {
                    // Submit tracking is recorded as true here; onClickCheckboxText records it as
                    // false when the form is invalid.
                    releaseDecorator.trackSubmit(true);
                }
                getDecorated().activity().finish();
                break;
        }
    }

    void syncPhotoStorage(Object event) {
        try {
            // The PATCH response arrives as text and either wraps the release in a "release" node
            // or is the release itself.
            JSONObject json = new JSONObject(event.toString());
            if (json.has("release")) {
                json = json.getJSONObject("release");
            }
            // Only the first photo id is used to find the stored photo.
            String photoId = json.getJSONArray("photoIds").getString(0);

            // Any exception from here on, such as the photo missing from storage, stops the sync
            // silently and leaves the task list untouched.
            Photo photo = PhotoStorage.getInstance().get(photoId);

            Release r = Release.fromJSON(json);

            // Finds the release with the same id inside the stored photo, copies status and names
            // from the response onto it, and then pushes the photo back to storage.
            Release trailPhotoRelease = MarkReleaseTask.findReleaseInPhotoObject(photo, r.id);
            trailPhotoRelease.status = r.status;
            trailPhotoRelease.firstName = r.firstName;
            trailPhotoRelease.lastName = r.lastName;
            trailPhotoRelease.ownerFirstName = r.ownerFirstName;
            trailPhotoRelease.ownerLastName = r.ownerLastName;

            PhotoStorage.getInstance().push(photo);

            // remove the photo from the release task list when no model releases are pending
            // or when property releases are pending
            if (MarketStatus.releasesCount(photo.releases.model, Arrays.asList("NEEDED", "REQUESTED")) == 0 || MarketStatus.releasesCount(photo.releases.property, Arrays.asList("NEEDED", "REQUESTED")) > 0) {
                StorageUtils.storageOperation(PhotoStorage.getInstance(), "market/sell/releases", photo, new StorageUtils.RemoveOperation());
                TaskProvider.refreshTasks();
            }
        } catch (Throwable t) {
        }
    }

    public void sendRelease() {
        if (releaseDecorator == null) return;
        // Only model forms update the "myself" record.
        if (releaseDecorator instanceof ModelReleaseDecorator) {
            saveMyselfData((ModelReleaseDecorator) releaseDecorator);
        }
        // getData gets a new ReleaseRequest built from rr's JSON instead of rr itself. The signed
        // result is sent as a PATCH on the release.
        Request req = sign(
                ObviTro.path("/v2/market/releases/" + releaseId).patch(),
                releaseDecorator.getData(new ReleaseRequest(rr.toJSON()))
        ).raw();
        // Uses the same tag as the GET, and the PATCH method routes the result to onReleasePatch.
        req.setTag(tag());
        App.queue.add(req);
    }

    void setData(ReleaseRequest rr) {
        View v = getDecorated().view();
        if (v == null) return;

        if (releaseDecorator == null) {
            // Only a releaseType of "MODEL" gets the model form; any other value, including null,
            // gets the property form.
            releaseDecorator = "MODEL".equals(rr.releaseType) ? new ModelReleaseDecorator() : new PropertyReleaseDecorator();
            // The child enters the scope found from the view's context and receives this
            // decorator's decorated screen.
            releaseDecorator.onEnterScope(MortarScope.getScope(v.getContext()), getDecorated());
        }
        View stub = v.findViewById(R.id.form_stub);
        // A ViewStub removes itself when inflated, so on later calls findViewById no longer
        // returns one and the form is not inflated twice.
        if (stub instanceof ViewStub) {
            ((ViewStub) stub).setLayoutResource(releaseDecorator.getFormLayoutId());
            ((ViewStub) stub).inflate();
        }
        // The child view and data are bound again on every call, including the call from
        // onTakeView with a saved rr.
        releaseDecorator.onTakeView(v, null);
        releaseDecorator.setData(rr, modelIdentity);
    }

    public void setProgress(boolean inProgress) {
        // While progress is not bound, the call is ignored.
        if (progress != null) {
            progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        }
    }

    public RequestBuilder sign(RequestBuilder rb, ReleaseRequest release) {
        try {
            JSONObject json = release.toJSON();
            // tosAcceptedAt is always sent as true.
            json.put("tosAcceptedAt", true);
            if (!TextUtils.isEmpty(modelIdentity)) {
                json.put("modelIdentity", modelIdentity);
            }
            // These keys are dropped from the body, and sanitize then removes null and empty
            // values. If building the JSON throws, rb is returned with no content set.
            json.remove("photos");
            json.remove("uuid");
            json.remove("status");
            json.remove("releaseType");
            json.remove("id");
            json = sanitize(json);
            rb.content(json);
        } catch (Exception e) {
        }
        return rb;
    }

    @OnClick({R.id.btnNotNow, R.id.btnConnect})
    public void onClickCheckboxText(View view) {
        switch (view.getId()) {
            case R.id.btnConnect:
                //verify form fields
                hideKeyboard();
                if (releaseDecorator != null) {
                    // An invalid form is only tracked; nothing is sent and the screen stays open.
                    if (releaseDecorator.isFormValid()) {
                        sendRelease();
                    } else{
                        releaseDecorator.trackSubmit(false);
                    }
                }
                break;
            case R.id.btnNotNow:
                if (releaseDecorator != null) {
                    releaseDecorator.trackNotNow();
                }
                hideKeyboard();
                // Closes without sending anything and without touching the "myself" record.
                getDecorated().activity().finish();
                break;
        }
    }

    private void hideKeyboard() {
        Tools.hideKeyboard(getDecorated().view());
        // Moving focus to focusableView takes it off the field being edited.
        focusableView.requestFocus();
    }

    private void saveMyselfData(ModelReleaseDecorator releaseDecorator) {
        // In parental mode, or with no loaded release, the saved record stays as it was.
        if (releaseDecorator.isInParentalMode() || rr == null) return;
        try {
            JSONObject myself = releaseDecorator.getData(new ReleaseRequest(rr.toJSON())).toJSON();
            myself = keep(myself, SignReleaseDecorator.MYSELF_FIELDS);
            // Stores only the MYSELF_FIELDS that are present and non-null; apply writes in the
            // background.
            prefs().edit().putString("myself", myself.toString()).apply();
        } catch (Throwable t) {
        }
    }

    /**
     * merges two Json objects; non-null values of the second replace nulls and strings in the first
     */
    private static JSONObject merge(JSONObject a, JSONObject b, List<String> exclude) {
        // Only a's keys are visited, so keys found only in b are never added and keys in exclude
        // are skipped. A key missing from b counts as null and keeps a's value. For example, a
        // {"zip":"1","age":5,"city":null} with b {"zip":"2","age":7} gives zip "2", age 5 because
        // it is not a string, and city null. On any error, a is returned unchanged.
        try {
            // result is parsed from a's text, so a itself is not modified.
            JSONObject result = new JSONObject(a.toString());
            Iterator<String> i = a.keys();
            while (i.hasNext()) {
                String s = i.next();
                if (exclude != null && exclude.contains(s)) continue;
                if (a.isNull(s) && !b.isNull(s)) {
                    result.put(s, b.get(s));
                } else if ((a.isNull(s) || a.get(s) instanceof String) && !b.isNull(s)) {
                    result.put(s, b.get(s));
                }
            }
            return result;
        } catch (Throwable t) {
            return a;
        }
    }

    private static JSONObject sanitize(JSONObject a) {
        try {
            // Skips keys whose value is null or prints as empty, so
            // {"zip":"","city":"B","state":null} becomes {"city":"B"}. On any error the input is
            // returned unchanged.
            JSONObject result = new JSONObject();
            Iterator<String> i = a.keys();
            while (i.hasNext()) {
                String s = i.next();
                if (a.isNull(s) || TextUtils.isEmpty(a.get(s).toString())) continue;
                result.put(s, a.get(s));
            }
            return result;
        } catch (Throwable t) {
            return a;
        }
    }

    private static JSONObject keep(JSONObject a, List<String> keys) throws JSONException {
        JSONObject result = new JSONObject();
        for (String s : keys) {
            // Keys absent from a count as null, so only listed keys that are present with a
            // non-null value are copied.
            if (!a.isNull(s)) {
                result.put(s, a.get(s));
            }
        }
        return result;
    }

    private static SharedPreferences prefs() {
        // Private preferences file in which only the "myself" JSON record is kept.
        return App.the().getSharedPreferences("myselfReleaseData", Context.MODE_PRIVATE);
    }

    private void prefillWithSellerData(JSONObject myself) throws JSONException {
        // Without an account or seller data, the record stays as passed, which is "{}" on a first
        // load.
        if (!AccountUtils.hasAccount() || AccountUtils.account().sellerData == null) return;

        SellerData sd = AccountUtils.account().sellerData;
        // Fills every MYSELF_FIELDS entry except gender from the seller data, writing into the
        // object that was passed in.
        myself.put("firstName", sd.first_name);
        myself.put("lastName", sd.last_name);
        myself.put("email", sd.email);
        myself.put("birthdate", sd.birthday);
        myself.put("street1", sd.street1);
        myself.put("city", sd.city);
        myself.put("state", sd.state);
        myself.put("countryIso", sd.country_iso);
        myself.put("zip", sd.zip);
    }

    @Override
    public String getTrackPageName() {
        return "release_form";
    }
}
