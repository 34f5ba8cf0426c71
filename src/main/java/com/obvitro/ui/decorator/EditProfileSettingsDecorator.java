/*
 * Runs an edit-profile screen whose name, handle and about text are three editable settings items.
 * Alongside them it tracks a newly picked avatar draft and cover photo, and it enables the save
 * action only when something differs from the stored account and the text passes validation.
 * Saving either writes the photo changes straight into the stored account or posts the fields as a
 * tagged request; queue callbacks filtered by that tag show a progress dialog, update the account
 * and close the screen. Entering the scope registers with the bus and the request queue and opens
 * a realm, and leaving the scope undoes all three.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTextChanged;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.upload.DeferredFileWatcher;
import com.cybetor.obvitro.plus.upload.UploadStorage;
import com.cybetor.obvitro.plus.utils.DialogUtil;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.activity.BaseActivity;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holders.settings.SettingsAboutEditTextHolder;
import com.obvitro.holders.settings.SettingsHandleEditTextHolder;
import com.obvitro.holders.settings.SettingsNameEditTextHolder;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.mortar.MortarActivity;
import com.obvitro.recyclerviewtools.OnItemClickListener;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.SettingsItem;
import com.obvitro.sdk.User;
import com.obvitro.sdk.Utils;
import com.obvitro.transition.EditProfileCircularReveal;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.view.OttoFloatingActionButton;
import com.obvitro.upload.UploadRealm;
import com.obvitro.upload.model.UDraft;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import mortar.MortarScope;

import org.json.JSONObject;

public class EditProfileSettingsDecorator extends Deco implements ObservableRequestQueue.Listener, OnItemClickListener, Deco.InstigateGetAdapter, Deco.MenuDecorator {
    /**
     * Only requests carrying this tag are handled by onStatusUpdate or counted by isOngoing, so
     * other traffic on the shared queue is ignored.
     */
    private static final String REQUEST_TAG = "EE_SettingsEditProfileFragment.REQUEST_TAG";
    /**
     * Passed to navigation by changeCoverPhoto and matched in onActivityResult to pick up the
     * chosen cover photo.
     */
    private static final int REQUEST_COVER_PHOTO=6943;
    private static final int REQUEST_PROFILE_PIC=6128;

    public static final String ID_FULLNAME = "fullname";
    public static final String ID_USERNAME = "username";
    public static final String ID_ABOUT = "about";

    /**
     * Runs updateProfilePhoto again for the current draft; it is paused and resumed together with
     * the view.
     */
    private DeferredFileWatcher fileWatcher;
    private AlertDialog pleaseWaitDialog = null;

    private Bus bus;
    private UDraft specs;
    private WrapAdapter wrapAdapter;

    private String name, handle, about;
    /**
     * Built lazily by getList from name, handle and about, so it reflects the values captured when
     * the scope was entered.
     */
    List<SettingsItem> list = null;
    Photo newCoverPhoto = null;
    /**
     * Holds whatever the header should load as avatar: a thumbnail URI string, a File for a picked
     * image, or the value from Tools.stringToAlpha.
     */
    Object newAvatarFile = null;
    private Realm uRealm;
    /**
     * Set just before doClose calls activity.onBackPressed, so that onBackPressed returns false
     * and does not start the close flow again.
     */
    private boolean finishing;

    @Override
    protected void onEnterScope(MortarScope scope) {
        // The bus may be absent, so every use of it below is null-guarded.
        bus = scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");
        uRealm = UploadRealm.INSTANCE.get();
        if (bus != null) bus.register(this);

        // initList reads these three values, so the list should be built only after this point.
        User me = App.the().account().user;
        name = me.fullname;
        handle = me.nickname;
        about = me.description;

        // On a fresh entry specs is still null, so the immediate run below falls back to the
        // account's square thumbnail.
        fileWatcher = new DeferredFileWatcher(specs)
                .addRunnable(updateProfilePhoto);

        // initial run
        updateProfilePhoto.run();

        // Registers for onStatusUpdate callbacks; onExitScope unregisters.
        App.queue.registerListener(this);
    }

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter adapter) {
        this.wrapAdapter = wrapAdapter;
        // Item clicks go to onItemClick, which only hides the keyboard.
        this.wrapAdapter.setOnItemClickListener(recyclerView, this);
    }

    List<SettingsItem> getList() {
        if (list == null)
            initList();
        return list;
    }

    /**
     * Linear scan returning null for an empty id or no match; the three ids used by callers always
     * match an item from initList, so their .text reads do not hit null.
     */
    public SettingsItem findById(String id) {
        if (TextUtils.isEmpty(id))
            return null;

        for(SettingsItem item : getList())
            if (id.equals(item.id))
                return item;
        return null;
    }

    private void initList() {
        // Arrays.asList gives a fixed-size list; callers never add or remove items and only read
        // each item's text.
        list = Arrays.asList(
                new SettingsItem("KEY_TYPE_NAME_EDIT_TEXT", name, App.the().getString(R.string.SignupEmailForm_dialog_name_hint)).id(ID_FULLNAME)
                ,new SettingsItem("KEY_TYPE_HANDLE_EDIT_TEXT", handle, App.the().getString(R.string.SignupEmailForm_dialog_username_hint)).id(ID_USERNAME)
                ,new SettingsItem("KEY_TYPE_ABOUT_YOU_EDIT_TEXT", about, App.the().getString(R.string.settings_profile_label_description)).id(ID_ABOUT)
        );
    }

    @Override
    public void onTakeView(View view, Bundle saved) {
        super.onTakeView(view, saved);
        // onDropView dismissed the dialog, so if the save request is still queued when the view
        // returns, the progress dialog is shown again.
        if (isOngoing())
            getDialog().show();
        if (fileWatcher != null)
            fileWatcher.onResume();
        // Recomputes the save button state for the view that was just attached.
        onDataChanged(new OnTextChanged());
    }

    @Override
    public void onDropView(View view) {
        if (fileWatcher != null)
            fileWatcher.onPause();
        // Dismissing here keeps the dialog from outliving the view whose context created it.
        dialogDismiss();
        super.onDropView(view);
    }

    @Override
    public void onTakeOptionsMenu(Menu menu) {

    }

    @Override
    public void onDropOptionsMenu(Menu menu) {

    }

    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {
        DeviceInfo info = DeviceInfo.get(toolbar);
        // Only tablets in landscape get the 152dp left inset; other layouts keep the toolbar's
        // default insets.
        if (info.isTablet && info.isLandscape) {
            int width = Tools.dp2px(152);
            toolbar.setContentInsetsAbsolute(width, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            saveSettings();
            // Hides the keyboard whether or not saveSettings went ahead, since it may return early
            // when saving is disabled.
            Tools.hideKeyboard(getDecorated().view());
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 3 is the one changeProfilePhoto passes to launchCamera.
            if (requestCode == 3) {
                specs = UDraft.Companion.from(data, uRealm);
                newAvatarFile = Tools.stringToAlpha(specs.getSelectedImage().getFilename());
                String transitionName = App.the().getResources().getString(R.string.transition_avatar);
                // Evicts the bitmap cached under the avatar transition name so reloadAvatar cannot
                // show the previous image.
                BitmapCache.get().remove(transitionName);
                reloadAvatar();

                // Points the watcher at the new draft so later updateProfilePhoto runs use its
                // file.
                fileWatcher.setDraft(specs);
            } else if (requestCode == REQUEST_COVER_PHOTO) {
                // A null photo leaves any earlier cover choice untouched.
                Bundle args = data.getBundleExtra("NavigationIntent.key.navigationIntentBundle");
                Photo photo = (Photo) args.getSerializable("NavIntent.key.photo");
                if (photo != null) {
                    newCoverPhoto = photo;
                    EditProfileHeaderInstigator dec = (EditProfileHeaderInstigator) getDecorators().getFirstDecoratorOfType(EditProfileHeaderInstigator.class);
                    if (dec != null) {
                        dec.loadCoverPhoto(newCoverPhoto);
                    }
                }
            }
            // Runs for both request codes, but only for RESULT_OK, because a cancelled pick
            // changes nothing.
            onDataChanged(new OnTextChanged());
        }

    }

    /**
     * Asks the header decorator, if present, to load the avatar; any exception is swallowed so a
     * missing header or view cannot crash the screen.
     */
    void reloadAvatar() {
        try {
            EditProfileHeaderInstigator dec = (EditProfileHeaderInstigator) getDecorators().getFirstDecoratorOfType(EditProfileHeaderInstigator.class);

            if (dec != null) {
                dec.loadAvatar();
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onExitScope() {
        if (bus != null) {
            // Unregistering ends onDataChanged bus deliveries to this object.
            bus.unregister(this);
            bus = null;
        }
        specs = null;
        wrapAdapter = null;
        // Drops the runnable along with the watcher that held it.
        updateProfilePhoto = null;
        fileWatcher = null;
        App.queue.unregisterListener(this);

        if (uRealm != null) {
            uRealm.close();
            uRealm = null;
        }
    }


    /**
     * Uses the account's square thumbnail at profile_image size when there is no draft or its file
     * name is empty, otherwise a File for the draft image, then reloads the header avatar.
     */
    private Runnable updateProfilePhoto = new Runnable() {
        @Override
        public void run() {

            if (specs == null || TextUtils.isEmpty(specs.getSelectedImage().getFilename())) {
                User me = App.the().account().user;
                int size = App.the().getResources().getDimensionPixelSize(R.dimen.profile_image);
                String uri = Utils.getSquareThumbnail(size, me);

                newAvatarFile = uri;
                reloadAvatar();
            } else {
                // load the photo
                newAvatarFile = new File(specs.getSelectedImage().getFilename());
                reloadAvatar();
            }
        }
    };

    /**
     * Prefers the pending cover photo over the account's own and builds a square thumbnail URL at
     * the profile_image size.
     */
    private String getCoverPhotoImage() {
        Photo photo = (newCoverPhoto == null) ? App.the().account().user.coverPhoto : newCoverPhoto;
        int size = App.the().getResources().getDimensionPixelSize(R.dimen.profile_image);
        return Tools.getSquareThumbnail(size, photo.file_id);
    }


    /**
     * Called both by the bus on text edits and directly after view attach and picker results, so
     * the save button always tracks the current state.
     */
    @Subscribe
    public void onDataChanged(OnTextChanged event) {
        SaveSettingsDecorator dec = (SaveSettingsDecorator) getDecorators().getFirstDecoratorOfType(SaveSettingsDecorator.class);
        dec.setEnabled(shouldButtonSaveBeEnabled());
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
        Tools.hideKeyboard(parent);
    }

    void changeProfilePhoto() {
        MortarActivity activity = (MortarActivity) getDecorated().activity();
        if (activity != null) {
            // Centre of the avatar icon on screen: an icon at (100, 200) sized 48 by 48 gives
            // (124, 224) as the reveal origin.
            int[] xy = new int[2];
            View ic = getDecorated().view().findViewById(R.id.avatar_ic);
            ic.getLocationOnScreen(xy);
            xy[0] += ic.getWidth() / 2;
            xy[1] += ic.getHeight() / 2;
            // Launches with request code 3, which onActivityResult then matches.
            OttoFloatingActionButton.launchCamera(xy[0], xy[1], EditProfileCircularReveal.class, 3, (BaseActivity) activity, null);
        }
    }

    void changeCoverPhoto() {
        MortarActivity activity = (MortarActivity) getDecorated().activity();
        if (activity != null) {
            Navigate.from(activity).to("coverPhoto").requestCode(REQUEST_COVER_PHOTO).go();
        }
    }

    /**
     * The catch also covers a null dialog, so this is harmless to call when nothing is showing.
     */
    public void dialogDismiss() {
        try {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        } catch (Throwable t) { }
    }

    @Override
    public void onStatusUpdate(Request request, int id, Object extra) {
        try {
            // Ignores other requests and any update arriving after the view has been dropped.
            if (!REQUEST_TAG.equals(request.getTag()) || getDecorated().view() == null) return;

            // Ids -1 and 0 show the progress dialog, 1 and 3 dismiss it and surface the Throwable
            // in extra, and 2 handles the JSON response.
            switch (id) {
                case -1:
                case 0: {
                    getDialog().show();
                    break;
                }

                case 1:
                case 3: {
                    dialogDismiss();

                    if (extra != null)
                        Advice.AcidCat().throwsUp((Throwable) extra);

                    break;
                }

                case 2: {
                    dialogDismiss();

                    try {
                        String response = (String) extra;
                        JSONObject o = new JSONObject(response);

                        // Rebuilds the account from the response, merged with the current one.
                        AccountUtils.setAccount(Account.fromAPI(o, App.the().account()));

                        // The server reply is applied first, then the locally picked image file
                        // and cover photo override it, so the new avatar shows at once from disk.
                        if (profilePhotoChanged()) {
                            App.the().account().user.thumbUrl = "file://" + specs.getSelectedImage().getFilename();
                        }

                        if (coverPhotoChanged()) {
                            App.the().account().user.coverPhoto = newCoverPhoto;
                        }

                        App.the().account().save();
                        // Closes the screen only after the account has been saved.
                        doClose(true);
                    } catch (Exception e) {
                        Advice.AcidCat().throwsUp(e);
                    }

                    break;
                }

                default: {
                    break;
                }
            }
        } catch (Throwable t) {
        }
    }

    private boolean profilePhotoChanged() {
        // True only when a draft exists with a selected image that has a file name.
        return specs != null && specs.getSelectedImage() != null && specs.getSelectedImage().getFilename() != null;
    }

    private boolean coverPhotoChanged() {
        return newCoverPhoto != null;
    }

    private boolean metaDataChanged(String name, String handle, String about) {
        // Compares against the stored account; the account's fullname, nickname and description
        // must be non-null for these equals calls.
        return !App.the().account().user.fullname.equals(name) || !App.the().account().user.nickname.equals(handle) || !App.the().account().user.description.equals(about);
    }

    private boolean shouldButtonSaveBeEnabled() {
        return shouldButtonSaveBeEnabled(null, null, null);
    }

    /**
     * A null argument means the value is read, trimmed, from its settings item.
     */
    private boolean shouldButtonSaveBeEnabled(String name, String handle, String about) {
        if (name == null) name = findById(ID_FULLNAME).text.trim();
        if (handle == null) handle = findById(ID_USERNAME).text.trim();
        if (about == null) about = findById(ID_ABOUT).text.trim();

        // Photo or cover changes alone enable saving whatever the text; text changes also need
        // valid name, handle and about. While a tagged request is queued, saving stays disabled,
        // which blocks double posts.
        return !isOngoing() &&
                (profilePhotoChanged()
                || coverPhotoChanged()
                || (metaDataChanged(name, handle, about)
                && SettingsNameEditTextHolder.isValidName(name)
                && SettingsHandleEditTextHolder.isValidUserhandle(handle)
                && (SettingsAboutEditTextHolder.isValidAbout(about))));
    }

    /**
     * Created once and non-cancelable, so the user cannot dismiss it while the request runs.
     */
    private Dialog getDialog() {
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = DialogUtil.getProgressDialog(getDecorated().view().getContext());
            pleaseWaitDialog.setMessage(App.the().getResources().getString(R.string.EditProfile_progress_password));
            pleaseWaitDialog.setCancelable(false);
        }
        return pleaseWaitDialog;
    }

    private void saveSettings() {
        // Uses the same rule as the save button, so a disabled state means no save.
        if (!shouldButtonSaveBeEnabled()) return;

        if (profilePhotoChanged()) {
            // Hands the draft id to upload storage for the profile picture.
            UploadStorage.INSTANCE.newProfilePic(specs.getId());
        }

        String coverPhotoId = null;
        if (coverPhotoChanged()) {
            coverPhotoId = newCoverPhoto.id;
        }

        String name = findById(ID_FULLNAME).text.trim(); // name
        String handle = findById(ID_USERNAME).text.trim(); // nickname
        String about = findById(ID_ABOUT).text.trim(); // about

        // With unchanged text, the photo changes are written into the stored account and the
        // screen is closed.
        if (!metaDataChanged(name, handle, about)) {
            if (profilePhotoChanged()) {
                App.the().account().user.thumbUrl = "file://" + specs.getSelectedImage().getFilename();
            }

            if (coverPhotoChanged()) {
                App.the().account().user.coverPhoto = newCoverPhoto;
            }

            App.the().account().save();
            doClose(true);
        }

        // Name is checked before handle, so only the first failing field's message is shown.
        if (!SettingsNameEditTextHolder.isValidName(name)) {
            // Invalid name!
            Advice.AcidCat().says(R.string.SignupEmailForm_dialog_name_invalid_message);
        } else if (!SettingsHandleEditTextHolder.isValidUserhandle(handle)) {
            // Invalid username!
            Advice.AcidCat().says(R.string.SignupEmailForm_dialog_email_invalid_nickname);
        } else {
            // do it
            ObviTro em = (ObviTro) ObviTro.path("/v2/users/me")
                    .with(AccountUtils.compactAccount())
                    .param("fullname", name)
                    .param("nickname", handle)
                    .param("cover_photo_id", coverPhotoId)
                    .post();
            // The description goes straight into params, wrapped in RequestBuilder.StringWrapper.
            em.params.put("description", new RequestBuilder.StringWrapper(about));
            MjolnirRequest request = em.raw();
            // The tag links this request to onStatusUpdate and isOngoing.
            request.setTag(REQUEST_TAG);
            App.queue.add(request);
        }
    }

    /**
     * Closing without asking is allowed exactly when there is nothing the save button would save.
     */
    public boolean canClose() {
        return !shouldButtonSaveBeEnabled();
    }

    public void tryClose() {
        // if settings did not change
        // allow close without saving
        if (canClose())
            doClose(false);
        else
            askClose();
    }

    /**
     * The positive action discards edits and closes; the negative action just cancels the dialog
     * and keeps the screen.
     */
    public void askClose() {
        Resources resources = App.the().getResources();
        DialogUtil
                .getAlertDialogBuilder(getDecorated().activity())
                .setTitle(resources.getString(R.string.ck_confim_popup_title))
                .setMessage(resources.getString(R.string.ck_confirm_popup_message))
                .setPositiveButton(resources.getString(R.string.ck_confirm_popup_positive_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                doClose(false);
                            }
                        }
                )
                .setNegativeButton(resources.getString(R.string.ck_confirm_popup_cancel_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                )
                .setCancelable(true)
                .show();
    }

    /**
     * Prefers the reveal decorator's hide animation; without one it marks finishing and lets the
     * activity handle the back press.
     */
    public void doClose(boolean success) {
        Activity activity = getDecorated().activity();
        Presenter presenter = (Presenter) activity.getSystemService(Presenter.PRESENTER_SERVICE);
        EditProfileRevealDecorator dec = (EditProfileRevealDecorator) presenter.getDecorators().getFirstDecoratorOfType(EditProfileRevealDecorator.class);
        if (dec != null) {
            dec.editProfileHide();
        } else {
            finishing = true;
            activity.onBackPressed();
        }
    }

    private boolean isOngoing() {
        // Scans the queue's ongoing requests for the tag on every call, so the result is never
        // stale.
        for (Request r : App.queue.ongoing())
            if (REQUEST_TAG.equals(r.getTag()))
                return true;

        return false;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context ctx) {
        // Builds the adapter over the lazily created list of three items.
        return BaseSettingsDecorator._getAdapter(null, getList());
    }

    @Override
    public boolean onBackPressed() {
        // Until doClose sets finishing, the back press is consumed and goes through tryClose.
        if (!finishing) {
            tryClose();
            return true;
        }

        return false;
    }
}
