/*
 * Drives a photo's release list screen. On entering scope it reads the photo id from the decorated
 * screen's arguments, subscribes to that photo's ObservablePhoto and refreshes it. Each data
 * update loads a width-limited thumbnail through Picasso and hands a formatted release list to the
 * other decorators through onDataProvided. In edit mode, meaning a MarketItemEditDecorator is
 * present, the first update seeds editableReleases; addRelease and removeRelease then change that
 * list locally and record server-side removals in releasesToRemove. save runs UpdateReleases on a
 * background thread, which sends deletions and additions, reloads the photo, updates local storage
 * and the sell-releases task list, and finishes the activity, while blockUI holds a non-cancelable
 * progress dialog up.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.cybetor.obvitro.plus.utils.StorageUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservablePhoto;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Release;
import com.obvitro.sdk.Releases;
import com.obvitro.ui.util.MarketStatus;
import com.obvitro.utils.Threading;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import mortar.MortarScope;

import org.json.JSONObject;

/**
 * Acts as its own Picasso Target, so the loaded thumbnail arrives in onBitmapLoaded rather than in
 * an ImageView.
 */
public class MarketItemDecorator extends BindableDeco implements AbstractObservableData.ObservableDataListener<Photo>, Target {

    /**
     * The first three constants are keys under which values are registered with the context
     * factory for other decorators to read; IS_EDIT is registered by MarketItemEditDecorator.
     */
    public static final String IS_DETAILS = "MarketItemDecorator.IS_DETAILS";
    public static final String IS_EDIT = "MarketItemDecorator.IS_EDIT";
    public static final String BITMAP = "MarketItemDecorator.BITMAP";
    /**
     * Marks releases created by addRelease that are not yet on the server: the id is this prefix
     * followed by the current time in milliseconds, and isReleaseLocal tests for it.
     */
    public static final String ID_LOCAL_PREFIX = "local_";

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Set in onEnterScope and nulled in onExitScope.
     */
    ObservablePhoto observablePhoto;
    String photoId;

    boolean isEdit;
    /**
     * Target thumbnail width in pixels, computed in onTakeView; loadBitmap caps it at 4096 and
     * writes the capped value back here.
     */
    int width;
    Bitmap bitmap;

    /**
     * Stays null outside edit mode and until the first update with releases, so addRelease and
     * removeRelease do nothing until then.
     */
    ArrayList<Release> editableReleases;
    /**
     * Holds only releases that already exist on the server; local additions that are removed are
     * simply dropped.
     */
    ArrayList<Release> releasesToRemove = new ArrayList<>();

    /**
     * True while UpdateReleases runs; onBackPressed returns it and onTakeView uses it to re-show
     * the dialog on a recreated view.
     */
    boolean blockUI;
    /**
     * Created lazily by getDialog against the view's context and cleared in onDropView along with
     * that view.
     */
    private AlertDialog pleaseWaitDialog;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        // isEdit is set before the listener is added and refresh is called, because onDataUpdate
        // reads it.
        isEdit = getDecorators().hasDecorator(MarketItemEditDecorator.class);
        photoId = getDecorated().getArguments().getString("NavIntent.key.photoId");
        observablePhoto = ObservablePhoto.get(photoId);
        observablePhoto.addListener(this);
        observablePhoto.refresh();
    }

    @Override
    protected void onExitScope() {
        if(observablePhoto != null) {
            observablePhoto.removeListener(this);
            observablePhoto = null;
        }

        bitmap = null;
        super.onExitScope();
    }

    @Override
    public void onTakeView(View v, Bundle b) {
        super.onTakeView(v, b);

        // Paints the list background with the theme's colorPrimary attribute resolved from the
        // view's context.
        TypedValue colorPrimary = new TypedValue();
        Resources.Theme theme = v.getContext().getTheme();
        theme.resolveAttribute(com.obvitro.addon.R.attr.colorPrimary, colorPrimary, true);
        recycler.setBackgroundColor(colorPrimary.data);

        registerService(IS_DETAILS, true);

        // The fraction resource is scaled by the screen width, so a fraction of 0.5 on a 1080 px
        // wide screen gives 540.
        width = (int) (App.the().getResources().getFraction(R.dimen.releases_content_width, 1, 1) * DeviceInfo.get(App.the()).widthPixels);
        // If the photo has no data yet, loadBitmap loads nothing and the next onDataUpdate
        // triggers the load.
        loadBitmap(observablePhoto.getData());

        // Restores the progress dialog when the view is recreated while a save is still running.
        if(blockUI)
            getDialog().show();
    }

    /**
     * Height defaults to width, but with a photo it comes from Tools.getRoundedPhotoHeight for the
     * capped width. Both sides are capped at 4096, so a 5000 px width requests a 4096 px wide
     * thumbnail. With a null photo no request is made.
     */
    private void loadBitmap(Photo photo) {
        int height = width;
        if(photo != null) {
            if(width > 4096) width = 4096;
            height = Tools.getRoundedPhotoHeight(photo, width);
            if(height > 4096) height = 4096;
        }

        if(photo != null)
            Picasso.get()
                    .load(Tools.getThumbnailPathByDimensions(width, height, photo))
                    .into(this);
    }

    @Override
    public void onDropView(View v) {
        // Clears the shared bitmap so consumers do not keep the old one after the view goes.
        registerService(BITMAP, null);
        pleaseWaitDialog = null;
        super.onDropView(v);
    }

    /**
     * Any failure from the context factory is swallowed, so a call with no registry available
     * simply has no effect.
     */
    private void registerService(String name, Object service) {
        try {
            getDecorators().getContextFactory().registerService(name, service);
        } catch (Throwable t) {}
    }

    /**
     * Publishes the bitmap as the BITMAP service, then redraws the list so rows can pick it up,
     * and has the first ReleasesHeaderDecorator reload its background. A missing adapter is
     * ignored.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        this.bitmap = bitmap;

        registerService(BITMAP, bitmap);
        try {
            recycler.getAdapter().notifyDataSetChanged();
        } catch (Throwable t) {}

        ReleasesHeaderDecorator deco = (ReleasesHeaderDecorator) getDecorators().getFirstDecoratorOfType(ReleasesHeaderDecorator.class);
        if (deco != null) {
            deco.loadBackground();
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    /**
     * In edit mode editableReleases is seeded only on the first update that carries releases, so
     * later refreshes do not overwrite local edits; a copy is formatted each time. Outside edit
     * mode the server list is flattened anew on every update. Any exception, including from a null
     * photo, is ignored.
     */
    @Override
    public void onDataUpdate(Photo photo) {
        try {
            loadBitmap(photo);

            if (photo.releases != null){

                if(isEdit && editableReleases == null) {
                    editableReleases = flattenReleases(photo.releases);
                }

                getDecorators().onDataProvided(this, formatReleases(isEdit ? new ArrayList<>(editableReleases) : flattenReleases(photo.releases)));
            }
        } catch (Throwable t) {}
    }

    ////////////////////////////////////////////////
    // Release stuff
    ////////////////////////////////////////////////

    public static ArrayList<Release> flattenReleases(Releases releases) {
        // Model entries come first, then property entries, each tagged with its releaseType. The
        // given Release objects are modified in place and put into the list, not copied. A null
        // argument yields an empty list.
        ArrayList<Release> list = new ArrayList<>();
        if(releases != null) {
            if(releases.model != null) {
                for(Release entry : releases.model) {
                    entry.releaseType = "MODEL";
                    list.add(entry);
                }
            }
            if(releases.property != null) {
                for(Release entry : releases.property) {
                    entry.releaseType = "PROPERTY";
                    list.add(entry);
                }
            }
        }
        return list;
    }

    /**
     * Each release is rebuilt from its JSON so label changes do not touch the input. A model with
     * no firstName gets a numbered model label, and a property with no ownerFirstName gets a
     * numbered property label in firstName, each kind with its own counter. Example: unnamed
     * MODEL, unnamed PROPERTY, unnamed MODEL become model 1, property 1, model 2.
     */
    public static ArrayList<Release> formatReleases(ArrayList<Release> releases) {
        int indexProperty = 0;
        int indexModel = 0;

        ArrayList<Release> list = new ArrayList<>();
        for(Release release : releases) {
            Release formatted = new Release(release.toJSON());
            if(TextUtils.isEmpty(formatted.firstName) && "MODEL".equals(formatted.releaseType)) {
                formatted.firstName = App.the().getString(R.string.model_no, String.valueOf(++indexModel));
            } else if(TextUtils.isEmpty(formatted.ownerFirstName) && "PROPERTY".equals(formatted.releaseType)) {
                formatted.firstName = App.the().getString(R.string.property_no, String.valueOf(++indexProperty));
            }
            list.add(formatted);
        }
        return list;
    }

    /**
     * Appends a NEEDED placeholder with a local id and NaN tag coordinates, then republishes the
     * list.
     */
    public void addRelease(String type) {
        if(editableReleases == null) return;

        Release release = new Release();
        release.releaseType = type;
        release.id = ID_LOCAL_PREFIX + System.currentTimeMillis();
        release.tagY1 = release.tagY2 = release.tagX1 = release.tagX2 = Double.NaN;
        release.status = "NEEDED";

        editableReleases.add(release);
        getDecorators().onDataProvided(this, formatReleases(new ArrayList<>(editableReleases)));
    }

    /**
     * Removes every entry whose id matches. Only entries that came from the server are queued for
     * deletion on save. The list is republished even when nothing matched.
     */
    public void removeRelease(String releaseId) {
        if(editableReleases == null || TextUtils.isEmpty(releaseId)) return;

        Iterator<Release> it = editableReleases.iterator();
        while (it.hasNext()) {
            Release next = it.next();
            if(releaseId.equals(next.id)) {
                it.remove();

                if(!isReleaseLocal(next)) {
                    releasesToRemove.add(next);
                }
            }
        }

        getDecorators().onDataProvided(this, formatReleases(new ArrayList<>(editableReleases)));
    }

    /**
     * Adding and then removing the same local release leaves both checks false, so hasChanged
     * reports no change.
     */
    public boolean hasChanged() {
        // check removal
        if (releasesToRemove.size() > 0) {
            return true;
        }

        // check for new additions
        if (editableReleases != null) {
            for (Release release : editableReleases) {
                if (isReleaseLocal(release)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isReleaseLocal(Release release) {
        return !TextUtils.isEmpty(release.id) && release.id.startsWith(ID_LOCAL_PREFIX);
    }

    /**
     * Returns immediately; the request runs on the background thread, and its result is seen only
     * through storage updates and the activity finishing.
     */
    public void save() {
        Threading.BG.post(new UpdateReleases(this));
    }

    /**
     * Holds the decorator weakly so a queued job does not keep it alive. If it has been collected
     * before run, nothing is sent.
     */
    private static class UpdateReleases implements Runnable {

        WeakReference<MarketItemDecorator> decoratorRef;

        public UpdateReleases(MarketItemDecorator deco) {
            decoratorRef = new WeakReference<>(deco);
        }

        @Override
        public void run() {
            MarketItemDecorator deco = decoratorRef.get();
            if(deco == null) return;

            try {
                // Blocks back presses and shows the dialog before any network call.
                deco.blockUI(true);

                String photoId = deco.photoId;

                // A release without multiReleaseId is deleted by its own id; otherwise this photo
                // is detached from its multi-release.
                for(Release release : deco.releasesToRemove) {
                    if(TextUtils.isEmpty(release.multiReleaseId)) {
                        ObviTro.path("/v2/market/releases/" + release.id).with(AccountUtils.compactAccount()).delete().sync().raw();
                    } else {
                        ObviTro.path("/v2/market/multireleases/" + release.multiReleaseId + "/photo/" + photoId).with(AccountUtils.compactAccount()).delete().sync().raw();
                    }
                }

                // Only local additions are posted, each carrying just its releaseType.
                for(Release release : deco.editableReleases) {
                    if(isReleaseLocal(release)) {
                        JSONObject json = new JSONObject();
                        json.put("releaseType", release.releaseType);
                        ObviTro.path("/v2/market/photos/" + photoId + "/releases").with(AccountUtils.compactAccount()).content(json).post().sync().raw();
                    }
                }

                Thread.sleep(1000);

                // Re-fetches the photo synchronously after all changes have been sent.
                final Photo photo = ObservablePhoto.request(deco.photoId).sync().objectOf(Photo.class);

                // The storage push is done on the UI thread, and a failure there is ignored.
                Threading.UI.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PhotoStorage.getInstance().push(photo);
                        } catch (Throwable t2) {}
                    }
                });

                // If no model release is NEEDED or REQUESTED, or any property release is, the
                // photo leaves the "market/sell/releases" list. If models are pending and no
                // property is, it is added at the front, deduplicated, but only when
                // cantGetReleases is "0". Example: two pending models, no pending properties and
                // "0" means the photo is added.
                if (MarketStatus.releasesCount(photo.releases.model, Arrays.asList("NEEDED", "REQUESTED")) == 0 ||
                        MarketStatus.releasesCount(photo.releases.property, Arrays.asList("NEEDED", "REQUESTED")) > 0) {

                    StorageUtils.storageOperation(
                            PhotoStorage.getInstance(),
                            "market/sell/releases",
                            photo,
                            new StorageUtils.RemoveOperation()
                    );

                    TaskProvider.refreshTasks();
                } else if (MarketStatus.releasesCount(photo.releases.model, Arrays.asList("NEEDED", "REQUESTED")) > 0 &&
                        MarketStatus.releasesCount(photo.releases.property, Arrays.asList("NEEDED", "REQUESTED")) == 0) {

                    if ("0".equals(photo.market.cantGetReleases)) {

                        StorageUtils.storageOperation(
                                PhotoStorage.getInstance(),
                                "market/sell/releases",
                                photo,
                                new StorageUtils.AddUpFrontOperation().dedupe()
                        );

                        TaskProvider.refreshTasks();
                    }
                }

            } catch (Throwable t) {
                Log.w(MarketItemDecorator.class.getSimpleName(), "UpdateReleases", t);
            } finally {
                // Runs on success and on failure alike, so the screen always closes and the UI is
                // unblocked once the save attempt ends.
                try {
                    deco.getDecorated().activity().finish();
                    deco.blockUI(false);
                } catch (Throwable t) {}
            }
        }
    }

    ////////////////////////////////////////////////
    // Global stuff
    ////////////////////////////////////////////////

    public static MarketItemDecorator obtainInstance(Activity activity) {
        // Returns null when the activity provides no Presenter.
        Presenter presenter = (Presenter) activity.getSystemService(Presenter.PRESENTER_SERVICE);
        return presenter != null ? (MarketItemDecorator) presenter.getDecorators().getFirstDecoratorOfType(MarketItemDecorator.class) : null;
    }

    @Override
    public boolean onBackPressed() {
        return blockUI;
    }

    /**
     * The flag changes at once on the calling thread. The posted runnable reads the flag when it
     * runs, so quick successive calls leave the dialog matching the last value. Errors from a
     * dropped view are ignored.
     */
    private void blockUI(boolean b) {
        blockUI = b;
        Threading.UI.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (blockUI) {
                        getDialog().show();
                    } else {
                        getDialog().hide();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Built once per view with the decorated view's context and made non-cancelable, so only
     * blockUI(false) dismisses it.
     */
    private Dialog getDialog() {
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = DialogUtil.getProgressDialog(getDecorated().view().getContext());
            pleaseWaitDialog.setMessage(App.the().getResources().getString(R.string.EditProfile_progress_password));
            pleaseWaitDialog.setCancelable(false);
        }

        return pleaseWaitDialog;
    }
}
