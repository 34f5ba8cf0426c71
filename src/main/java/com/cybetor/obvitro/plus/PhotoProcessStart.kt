/*
 * Collects photos for upload from the camera, the system picker or a stream or share intent,
 * stores them as UDraft records in the upload Realm, and opens the filtering or compose screen.
 * onCreate opens the Realm and checks the account and permissions. onCreateWithPermissionGranted
 * then routes on the KEY_TYPE extra. Stream types go through RemoteImages, whose observed states
 * drive the download dialog and call startFiltering on success. Camera and picker results come
 * back through onActivityResult. startFiltering builds one draft or a draft group via
 * makeMeDrafts, which also schedules background location tagging. State survives recreation
 * through Bundle.putState and mutateWith.
 */
package com.cybetor.obvitro.plus

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.cybetor.obvitro.plus.geo.GeocodeProvider
import com.cybetor.obvitro.plus.navi.Navigate
import com.cybetor.obvitro.plus.storage.MissionsStorage
import com.cybetor.obvitro.plus.tasks.OauthTask
import com.cybetor.obvitro.plus.upload.VisionService
import com.cybetor.obvitro.plus.utils.BlackBox
import com.cybetor.obvitro.plus.utils.DialogUtil
import com.cybetor.obvitro.plus.utils.ImageShareIntentHandler
import com.cybetor.obvitro.plus.utils.ImageShareIntentHandler.UriResolution
import com.cybetor.obvitro.plus.utils.Tools
import com.cybetor.obvitro.plus.utils.Track
import com.cybetor.obvitro.plus.widgets.Advice
import com.obvitro.activity.DecoratedActivity
import com.obvitro.activity.install
import com.obvitro.extensions.asUri
import com.obvitro.extensions.exhaustive
import com.obvitro.extensions.isRecent
import com.obvitro.extensions.liteCopy
import com.obvitro.extensions.pmap
import com.obvitro.extensions.trim
import com.obvitro.filters.FileUtils
import com.obvitro.filters.RenderscriptCache
import com.obvitro.indexer.transaction.MeasureTransaction
import com.obvitro.indexer.utils.Progress
import com.obvitro.router.RouterConstants
import com.obvitro.sdk.Album
import com.obvitro.sdk.MarketFab
import com.obvitro.sdk.Mission
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.OpenEdit
import com.obvitro.traktor.LastDriver
import com.obvitro.traktor.Traktor
import com.obvitro.ui.decorator.RollDataCoordinator
import com.obvitro.ui.util.PermissionControl
import com.obvitro.upload.SemTagProgress
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UDraftGroup
import com.obvitro.upload.transaction.AddExifLocation
import com.obvitro.upload.transaction.AddGpsLocation
import com.obvitro.utils.Threading

import io.realm.Realm

import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

import kotlin.coroutines.coroutineContext
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class PhotoProcessStart : DecoratedActivity() {

    companion object {
        /**
         * Request codes for startActivityForResult. REQUEST_FILTERING also covers the compose
         * screens in MainActivity, and a non-OK result for it is handled rather than treated as a
         * plain cancel.
         */
        const val REQUEST_CAMERA = 1
        const val REQUEST_STORAGE = 2
        const val REQUEST_FILTERING = 3

        /**
         * Values stored under KEY_TYPE; onCreateWithPermissionGranted uses them to choose between
         * stream fetch, camera and picker, and makeMeDrafts copies them onto each draft.
         */
        val TYPE_SHARE_INTENT = 0
        private val TYPE_PROFILE = 1
        private val TYPE_MISSION = 2

        const val TYPE_OPEN_CAMERA = 4
        const val TYPE_OPEN_STORAGE = 5
        const val TYPE_OPEN_FILE = 6
        const val TYPE_SUGGESTION = 7

        /**
         * Types for which a cancelled filtering or compose screen reopens the camera or picker
         * instead of finishing.
         */
        private val RELAUNCH_TYPES = listOf(TYPE_PROFILE, TYPE_MISSION, TYPE_OPEN_CAMERA, TYPE_OPEN_STORAGE)

        val KEY_TYPE = "PhotoProcessStart.key.type"

        val KEY_SCREEN_ORIGIN = "PhotoProcessStart.key.screenOrigin"

        val KEY_ALBUM = "PhotoProcessStart.key.album"

        val KEY_MISSION = "PhotoProcessStart.key.mission"

        val KEY_OPEN_EDIT = "PhotoProcessStart.key.openedit"

        val KEY_MARKET_FAB = "PhotoProcessStart.key.marketfab"

        val KEY_IS_PROFILE = "PhotoProcessStart.key.KEY_IS_PROFILE"

        val KEY_IS_MULTIPICKER = "PhotoProcessStart.key.KEY_IS_MULTIPICKER"

        val KEY_MIXED_SOURCE = "PhotoProcessStart.key.MIXED_SOURCE"

        /**
         * The KEY_SAVED_* keys are written by Bundle.putState and onSaveInstanceState, and are
         * read back on the restore branch of onCreateWithPermissionGranted.
         */
        val KEY_SAVED_CAPTURE_LOCATION = "PhotoProcessStart.key.saved.captureLocation"

        val KEY_SAVED_PHOTO_SOURCE = "PhotoProcessStart.key.saved.photoSource"

        val KEY_SAVED_TRACK_PHOTO_SOURCE = "PhotoProcessStart.key.track.photoSource"

        val KEY_SAVED_SCREEN_ORIGIN = "PhotoProcessStart.key.track.screenOrigin"

        // API
        fun getPhoto(c: Context, trackPageOrigin: String?, type: Int, data: Serializable?, filePath: String?, isProfile: Boolean,
                     isMultiPicker: Boolean = false): Intent {

            // The launching context is used only to build the explicit intent; every option
            // travels as an extra.
            val i = getBaseIntent(c).apply {
                putExtra(KEY_TYPE, type)
                // With no explicit origin, the current page of the last presenter is used; if that
                // lookup throws, the error is reported and the screen-origin extra is left out.
                try {
                    putExtra(KEY_SCREEN_ORIGIN, trackPageOrigin ?: Track.currentPageFromContext(Tools.findLastPresenter(c).activity()))
                } catch (t: Throwable) {
                    com.obvitro.base.App.delegate().onSafeCalled(t)
                }
                putExtra(KEY_IS_PROFILE, isProfile)
                putExtra(KEY_IS_MULTIPICKER, isMultiPicker)
                // Attaches data under a key picked by its runtime type, so it can be read back by
                // kind.
                putExtraSuperDuperData(this, data)

                // A stream URI is attached only for open-file and suggestion types with a
                // non-empty path; the other types get their images from the camera or picker
                // instead.
                if (!filePath.isNullOrEmpty() && listOf(TYPE_OPEN_FILE, TYPE_SUGGESTION).contains(type)) {
                    putExtra(Intent.EXTRA_STREAM, filePath.asUri())
                }
            }

            return i
        }

        /**
         * Builds a TYPE_OPEN_FILE intent for several gallery items. It carries every URI in
         * EXTRA_STREAM and a MixedSource list that makeMeDrafts uses to give each draft its own
         * source label.
         */
        fun getMultiPhoto(c: Context, data: Serializable?, photoList: List<RollDataCoordinator.RGrid>): Intent {
            val filePaths = photoList.map { it.filepath }
            val fileUris = filePaths.map { it.asUri() }
            val sources = photoList.map { MixedSource(it.filepath, it.source) }

            val i = getBaseIntent(c).apply {
                putExtra(Intent.EXTRA_STREAM, ArrayList(fileUris))
                putExtra(KEY_TYPE, TYPE_OPEN_FILE)
                putExtra(KEY_MIXED_SOURCE, ArrayList(sources))
                putExtraSuperDuperData(this, data)
            }

            return i
        }

        /**
         * Chooses the extra key from the runtime class, for example a Mission goes under
         * KEY_MISSION. Null or any other type adds no extra.
         */
        private fun putExtraSuperDuperData(intent: Intent, data: Serializable?) {
            val key = when (data) {
                is Album -> KEY_ALBUM
                is Mission -> KEY_MISSION
                is OpenEdit -> KEY_OPEN_EDIT
                is MarketFab -> KEY_MARKET_FAB
                else -> null
            }
            key?.let { intent.putExtra(it, data) }
        }

        private fun getBaseIntent(c: Context): Intent {
            return Intent(c, PhotoProcessStart::class.java)
        }
    }

    // fields
    internal var savedInstanceState: Bundle? = null
    /**
     * Opened in onCreate and closed in onDestroy; the transactions in makeMeDrafts and
     * startMultiuploadFlow write drafts and groups through it.
     */
    internal var uRealm: Realm? = null
    /**
     * View model obtained once per instance; its state drives the download dialog and hands
     * fetched files to startFiltering.
     */
    var remoteImages: RemoteImages? = null

    /**
     * Replaced through copy rather than mutated. It holds the camera target file, the numeric
     * photoSource (1 camera, 2 storage) and the tracking label, and it is saved across recreation.
     */
    private var state: State = State()
    /**
     * Null until onCreateWithPermissionGranted runs; before that, startStorage does nothing and
     * makeMeDrafts throws.
     */
    private var intentExtras: IntentExtras? = null
    /**
     * Non-null only while the downloading dialog is showing, which stops a second dialog from
     * being created.
     */
    private var _downloadingDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        bind(DecoratedActivity.Builder().apply { install() })
        // Kept so that onCreateWithPermissionGranted, which can run later from the permission
        // callback, can tell a fresh start from a restore.
        this.savedInstanceState = savedInstanceState
        super.onCreate(savedInstanceState)

        // If the upload Realm cannot be opened, the error is reported and the activity closes
        // before any other work.
        try {
            uRealm = UploadRealm.get()
        } catch (t: Throwable) {
            Advice.AcidCat().throwsUp(t)
            finish()
            return
        }

        // Without an account, the app is restarted and this screen closes.
        if (AccountUtils.account() == null) {
            App.restart(this)
            finish()
            return
        }

        // On a fresh start all work waits on the storage permissions: success goes through
        // OnCreateActionable and failure through OnFailureActionable.
        if (savedInstanceState == null) {
            PermissionControl.with(this)
                    .require(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .require(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .success(OnCreateActionable::class.java)
                    .failure(OnFailureActionable::class.java)
                    .check()
        } else {
            // On restore, setup continues directly only when the bundle holds no permission state
            // under this key; otherwise this method does not call onCreateWithPermissionGranted.
            val permissionState = savedInstanceState.getSerializable("PermissionControll.KEY_STATE")
            if (permissionState == null) {
                onCreateWithPermissionGranted(false)
            }
        }
    }

    fun onCreateWithPermissionGranted(wasPermissionRequested: Boolean) {
        OauthTask.executeIfNeeded()

        // Starts as cancelled so that every early finish below reports RESULT_CANCELED unless a
        // later setResult replaces it.
        setResult(Activity.RESULT_CANCELED)

        intentExtras = IntentExtras(intent)

        setContentView(View(this@PhotoProcessStart))

        App.the().fusedLocationProvider.requestAccurateLocation(null)

        // The observer is registered only once, bound to this activity's lifecycle, so state
        // changes after the activity is destroyed are not delivered.
        if (remoteImages == null) {
            remoteImages = ViewModelProviders.of(this).get(RemoteImages::class.java)
            remoteImages?.state?.observe(this, remoteImagesObserver)
        }

        // Maps the launch type to a tracking label, for example TYPE_OPEN_STORAGE gives "gallery".
        // Other types keep whatever label the state already holds.
        val s = when (intentExtras?.type) {
            TYPE_OPEN_CAMERA -> "camera"
            TYPE_OPEN_STORAGE -> "gallery"
            TYPE_OPEN_FILE -> "recent"
            TYPE_SUGGESTION -> "folder_suggestions"
            else -> state.trackPhotoSource
        }
        state = state.copy(trackPhotoSource = s)

        // New work starts only on a fresh start or right after a permission prompt; a plain
        // restore only reloads the saved state.
        if (this.savedInstanceState == null || wasPermissionRequested) {
            // The count used for tracking is capped at 50; for example, 70 shared URIs are
            // reported as 50.
            val numberOfPhotosSelectedToUpload = min(ImageShareIntentHandler.getUriFromIntent(intent).size, 50)
            // Share intents are relabelled "share" and send a launch event (only if LastDriver
            // returns one) plus a photo-selection event.
            if (intentExtras?.type == TYPE_SHARE_INTENT) {
                state = state.copy(trackPhotoSource = "share")
                BlackBox.tryInitAmplitude()
                val lastTrack = LastDriver.minsSinceLastLaunch(Track.app_launch("share_extension").entry_screen().upload_edit())
                lastTrack?.dispatch()
                Traktor.upload_photo_select.with().screen().upload_edit()
                        .photos_selected_to_upload(numberOfPhotosSelectedToUpload)
                        .source().value(state.trackPhotoSource)
                        .dispatch()
            }
            // An openEdit extra with file or storage type relabels the source as "recent" or
            // "gallery" and sends its own selection event.
            intentExtras?.openEdit?.let {
                if (listOf(TYPE_OPEN_FILE, TYPE_OPEN_STORAGE).contains(intentExtras?.type)) {
                    state = state.copy(trackPhotoSource = if (intentExtras?.type == TYPE_OPEN_FILE) "recent" else "gallery")
                    Traktor.upload_photo_select.with().screen().upload_edit()
                            .photos_selected_to_upload(numberOfPhotosSelectedToUpload)
                            .source().value(state.trackPhotoSource)
                            .dispatch()
                }
            }

            // Types that carry URIs fetch them through remoteImages and continue in the observer.
            // Otherwise a device with a camera opens the camera or picker according to the type,
            // and a device without one always opens the picker.
            if (listOf(TYPE_SHARE_INTENT, TYPE_OPEN_FILE, TYPE_SUGGESTION).contains(intentExtras?.type)) {
                val items = ImageShareIntentHandler.getUriFromIntent(intent)
                remoteImages?.fetch(items)
            } else if (haveCamera) {
                if (intentExtras?.type == TYPE_OPEN_CAMERA) {
                    startCamera()
                } else if (intentExtras?.type == TYPE_OPEN_STORAGE) {
                    startStorage()
                }
            } else {
                startStorage()
            }
        } else {
            // On restore, the saved state replaces the fresh one, and a saved screen origin
            // overrides the value read from the intent.
            state = state.mutateWith(this.savedInstanceState!!)
            if (this.savedInstanceState!!.containsKey(KEY_SAVED_SCREEN_ORIGIN)) {
                intentExtras = intentExtras?.copy(
                        screenOrigin = this.savedInstanceState!!.getString(KEY_SAVED_SCREEN_ORIGIN)
                )
            }
        }
    }

    /**
     * Turns RemoteImages states into UI actions. Loading shows the dialog and Idle hides it; Fail
     * and Cancelled close with RESULT_CANCELED; Success passes the files to startFiltering and
     * then calls idle(). Errors in these branches are reported instead of thrown.
     */
    private val remoteImagesObserver = object : Observer<RemoteImages.State> {
        override fun onChanged(value: RemoteImages.State) {
            when (value) {
                RemoteImages.State.Idle -> hideDownloadingDialog()
                RemoteImages.State.Loading -> showDownloadingDialog()
                is RemoteImages.State.Fail -> {
                    try {
                        hideDownloadingDialog()
                        Advice.AcidCat().says(value.message)
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } catch (t: Throwable) {
                        com.obvitro.base.App.delegate().onSafeCalled(t)
                        null
                    }
                }
                is RemoteImages.State.Cancelled -> {
                    try {
                        hideDownloadingDialog()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } catch (t: Throwable) {
                        com.obvitro.base.App.delegate().onSafeCalled(t)
                        null
                    }
                }
                is RemoteImages.State.Success -> {
                    try {
                        startFiltering(value.items)
                        remoteImages?.idle()
                    } catch (t: Throwable) {
                        com.obvitro.base.App.delegate().onSafeCalled(t)
                        null
                    }
                }
            }.exhaustive
        }
    }

    /**
     * The dialog is dismissed before the window goes away, and the Realm is closed and cleared so
     * nothing touches it afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideDownloadingDialog()
        uRealm?.close()
        uRealm = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes only the fields that are set, and saves the screen origin that the restore branch
        // reads back.
        outState.putState(state)
        intentExtras?.screenOrigin?.let {
            outState.putString(KEY_SAVED_SCREEN_ORIGIN, it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-OK result from the camera or picker cancels and closes. A filtering result always
        // falls through, because a cancelled filtering screen may reopen a source.
        if (resultCode != RESULT_OK && requestCode != REQUEST_FILTERING) {
            "result not ok and request was not filtering".log()
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        when (requestCode) {
            REQUEST_CAMERA -> {
                // photoSource 1 marks the camera, which the REQUEST_FILTERING branch checks to
                // decide whether to reopen the camera.
                state = state.copy(photoSource = 1)
                // The camera returns no data when EXTRA_OUTPUT is set, so the target file recorded
                // in state by startCamera (and kept across recreation) is the only way to find the
                // photo.
                val file = state.cameraCaptureLocation

                if (file != null && file.exists()) {
                    val filename = file.absolutePath
                    // Makes the new file known to the media store so that galleries show it.
                    MediaScannerConnection.scanFile(this,
                            arrayOf(filename), null, null)

                    // The photo is already a local file, so it skips remoteImages and goes
                    // straight to startFiltering as a single path.
                    val list = arrayListOf(UriResolution(filename, null))

                    startFiltering(list)
                    "request camera. starting filtering".log()
                } else {
                    // we have failed to take photo
                    Advice.AcidCat().says(R.string.toast_photo_loading_failed)
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    "request camera. failed to grab photo".log()
                }
            }

            REQUEST_STORAGE -> {
                // photoSource 2 marks the picker; its URIs are downloaded through remoteImages
                // just like share intents.
                state = state.copy(photoSource = 2)
                val items = ImageShareIntentHandler.getUriFromIntent(data)
                remoteImages?.fetch(items)
            }

            REQUEST_FILTERING -> {
                // A cancelled screen for a relaunch type reopens a source. For example, backing
                // out after a camera shot reopens the camera, or the picker if the camera cannot
                // start. Any other case passes the result to the caller and finishes.
                if (resultCode != RESULT_OK && RELAUNCH_TYPES.contains(intentExtras?.type)) {
                    if (state.photoSource == 1
                            && startCamera()) {
                        "request filtering. blank ?".log()
                    } else {
                        startStorage()
                        "request filtering. starting storage".log()
                    }
                } else {
                    setResult(resultCode, data)
                    finish()
                    "request filtering. finishing".log()
                }
            }
        }
    }

    private fun startCamera(): Boolean {
        try {
            val target = FileUtils.getNewPhotoPublicFolder(false)
            // The target is saved in state before the launch so that onActivityResult and a
            // recreated instance can find the file.
            state = state.copy(cameraCaptureLocation = target)

            val fileLocationForCamera: Uri = if (Build.VERSION.SDK_INT >= 24) {
                FileProvider.getUriForFile(
                        App.the(),
                        "com.cybetor.obvitro.plus.fileprovider",
                        target)
            } else {
                target.asUri()
            }

            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileLocationForCamera)
            startActivityForResult(cameraIntent, REQUEST_CAMERA)
            // Returns true once the camera activity has been started. It returns false if anything
            // throws, for example when no activity handles ACTION_IMAGE_CAPTURE, and the
            // REQUEST_FILTERING branch then falls back to the picker.
            return true
        } catch (t: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(t)
        }

        return false
    }

    private fun startStorage() {
        // Does nothing before intentExtras is set.
        val extras = intentExtras ?: return

        var openStorageIntent: Intent? = null
        try {
            openStorageIntent = Intent(Intent.ACTION_GET_CONTENT)
            openStorageIntent.addCategory(Intent.CATEGORY_OPENABLE)
            openStorageIntent.type = "image/*"

            // don't enable multipicking on profile flow
            if (!extras.isProfile && extras.isMultiPicker) {
                openStorageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            startActivityForResult(openStorageIntent, REQUEST_STORAGE)
        } catch (e: ActivityNotFoundException) {
            openStorageIntent = Intent(Intent.ACTION_PICK)
            openStorageIntent.type = "image/*"

            // don't enable multipicking on profile flow
            if (!extras.isProfile && extras.isMultiPicker) {
                openStorageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            startActivityForResult(openStorageIntent, REQUEST_STORAGE)
        }
    }

    /**
     * Turns local file paths into drafts. It reads EXIF info for every path, blocking the calling
     * thread inside runBlocking until all are done. It then drops undecodable files, builds and
     * stores one UDraft per file, and starts location tagging in the background. Returns the
     * drafts, which may be fewer than the paths and can be empty.
     */
    private fun makeMeDrafts(filePaths: List<String>, isProfileMode: Boolean): List<UDraft> {
        val extras = intentExtras ?: throw IllegalStateException("null intent extras")
        val resolutions = runBlocking {
            filePaths.pmap { it.asExifInfo() }
        }
        // BitmapFactory reports -1 for both sizes when it cannot decode the bounds, so a non-image
        // file is dropped here.
        val filtered = resolutions.filter { it.width >= 0 && it.height >= 0 }
        // Album, mission and openEdit are turned into JSON strings once and attached to every
        // draft.
        val album = extras.album?.toJSON()?.toString()
        val albumName = extras.album?.name

        val mission = extras.mission?.liteCopy()?.toJSON()?.toString()
        val missionTitle = extras.mission?.title
        val tryEdit = extras.openEdit?.toJSON()?.toString()

        // Only getMultiPhoto sets this extra; when it is missing, the cast of null throws and
        // sources becomes null, so every draft uses the state's label.
        val sources = try {
            intent.getSerializableExtra(KEY_MIXED_SOURCE) as List<MixedSource>
        } catch (t: Throwable) {
            null
        }

        // per-file source if one was passed in, otherwise the given default
        val trackSource = fun(filePath: String, default: String?): String? {
            return sources?.find { it.filePath == filePath }?.source ?: default
        }

        // Each draft takes the size after orientation correction, the state's sources, the
        // intent's origin and type, and the profile flag. Mission and album are attached only when
        // both their JSON and their name or title are present.
        val drafts = filtered.map {
            val uDraft = UDraft.create().apply {
                addOriginalFilenameFast(it.filePath, it.width, it.height)
                photoSource = state.photoSource
                trackPhotoSource = trackSource(it.filePath, state.trackPhotoSource)
                screenOrigin = extras.screenOrigin
                type = extras.type
                isProfile = isProfileMode
                if (extras.type == TYPE_SUGGESTION) {
                    obvitroSelects = true
                }

                if (mission != null && missionTitle != null) {
                    attachMissionJson(missionTitle, mission)
                }
                if (album != null && albumName != null) {
                    attachAlbumJson(albumName, album)
                }
                if (tryEdit != null) {
                    tryEditJSON = tryEdit
                }
            }
            uDraft
        }

        // All drafts are stored in one transaction. The unmanaged objects built above are what
        // this method returns, not the Realm copies.
        uRealm?.executeTransaction { r ->
            drafts.forEach { r.copyToRealmOrUpdate(it) }
        }

        // Pairs each draft id with the FileInfo whose path equals the draft's originalFilename; a
        // draft with no match gets null and is skipped in the loop below.
        val uDraftLocationList = drafts.map { draft -> draft.id!! to filtered.find { it.filePath == draft.originalFilename } }

        // Runs after makeMeDrafts has returned and is not tied to the activity's lifecycle, so
        // location data can arrive after the next screen has opened.
        GlobalScope.launch(Dispatchers.IO) {
            val hasLocationPermission = Tools.hasLocationPermission()
            val available = App.the().fusedLocationProvider.isGooglePlayAvailable

            for (pair in uDraftLocationList) {
                if (pair.second == null) continue

                var addExifLocation: AddExifLocation? = null
                val exifTuple = pair.second!!
                try {
                    // EXIF coordinates are cached in GeocodeProvider and used for AddExifLocation;
                    // any error is reported and that photo falls through to the GPS check.
                    exifTuple.latlong?.let {
                        GeocodeProvider.get().put(it[0].toDouble(), it[1].toDouble())
                        addExifLocation = AddExifLocation(exifTuple.takenAt, it[0], it[1], pair.first, hasLocationPermission)
                    }
                } catch (t: Throwable) {
                    com.obvitro.base.App.delegate().onSafeCalled(t)
                }

                if (addExifLocation != null) {
                    addExifLocation!!.prepare()
                } else if (exifTuple.takenAt.isRecent() && hasLocationPermission && available) {
                    AddGpsLocation(exifTuple.takenAt, pair.first, true).prepare()
                }
            }
        }

        return drafts
    }

    /**
     * Creates a draft group for several images. Each draft is marked in progress and sent to
     * VisionService before the multi-compose screen opens.
     */
    private fun startMultiuploadFlow(images: List<UriResolution>) {
        val imagePaths = images.trim(50).map { it.path }
        val listOfDrafts = makeMeDrafts(imagePaths, false)
        listOfDrafts.forEach {
            Progress.setProgress(it.id, SemTagProgress(true, null))
        }

        val uploadGroup = UDraftGroup.create(listOfDrafts).apply {
            // images.size is counted before trim and before makeMeDrafts drops undecodable files,
            // so it can be larger than the number of drafts in the group.
            initalDraftCount = images.size
        }
        // The group is stored in the same Realm as its drafts; a null uRealm throws here.
        uRealm!!.executeTransaction {
            it.copyToRealmOrUpdate(uploadGroup)
        }

        uploadGroup.drafts.forEach {
            VisionService.analyze(it)
        }

        // Opened under REQUEST_FILTERING so its result follows the same relaunch-or-finish logic
        // in onActivityResult.
        val i = Intent(this, MainActivity::class.java)
        i.putExtras(Navigate.to(RouterConstants.PATH_UPLOAD_MULTICOMPOSE(uploadGroup.id)).build().route())
        startActivityForResult(i, REQUEST_FILTERING)
    }

    private fun startFiltering(images: List<UriResolution>) {
        // A gallery-selection event is sent only when at least one image is present.
        if (state.trackPhotoSource == "gallery" && images.size > 0) {
            Traktor.upload_photo_select.with()
                    .screen().value(intentExtras?.screenOrigin)
                    .source().gallery()
                    .photos_selected_to_upload(images.size)
                    .dispatch()
        }

        // Starts activities and shows messages, so a call from another thread is posted to the UI
        // thread and runs again there.
        if (!Threading.isUIThread()) {
            Threading.UI.post { startFiltering(images) }
            return
        }

        // single image upload
        if (images.size <= 1 && com.obvitro.base.App.delegate().carousel_single_upload <= 0L) {
            val imagePath = images.firstOrNull()?.path
            // The profile flag comes from the intent extras; a lookup error or a missing bundle
            // counts as false.
            val isProfile = try {
                intent?.extras?.getBoolean(KEY_IS_PROFILE, false)
            } catch (t: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(t)
                null
            } ?: false

            // Null if there is no image or it was filtered out for invalid dimensions.
            val draft = imagePath?.let { makeMeDrafts(listOf(it), isProfile).firstOrNull() }
            if (draft == null) {
                Advice.AcidCat().says(R.string.toast_photo_loading_failed)
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }

            val bundle = Bundle()
            // For a mission with an id, a fetch into MissionsStorage is queued on App.queue;
            // nothing waits for it.
            intentExtras?.mission?.let { mission ->
                mission.id?.let { id ->
                    ObviTro.mission(id)
                            .defaults()
                            .with(AccountUtils.compactAccount())
                            .storeObject(Mission::class.java)
                            .`in`(MissionsStorage.getInstance())
                            .fetch(null)
                            .enqueue(App.queue)
                }
            }
            intentExtras?.marketFab?.let {
                bundle.putSerializable(KEY_MARKET_FAB, it)
            }

            // When RenderscriptCache.doesItWork() is false, the filter screen is skipped. A
            // profile flow returns the draft to the caller with RESULT_OK, and any other flow
            // opens compose directly.
            if (!RenderscriptCache.doesItWork()) {
                if (isProfile) {
                    val intent = Intent()
                    draft.attachTo(intent)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    val i = Intent(this, MainActivity::class.java)
                    i.putExtras(Navigate.to(RouterConstants.PATH_UPLOAD_COMPOSE(draft.id)).build().route())
                    startActivityForResult(i, REQUEST_FILTERING)
                }
            } else {
                // Otherwise PhotoFiltering opens in profile or photo mode; only photo mode gets
                // the extra bundle.
                val i = if (isProfile) {
                    PhotoFiltering.getProfileIntent(this, draft)
                } else {
                    PhotoFiltering.getPhotoIntent(this, draft, bundle)
                }
                startActivityForResult(i, REQUEST_FILTERING)
            }

        } else {
            // carousel upload
            startMultiuploadFlow(images)
        }
    }

    /**
     * True only when the device reports a front or back camera and at least one activity handles
     * ACTION_IMAGE_CAPTURE; any error counts as no camera.
     */
    private val haveCamera: Boolean
        get() {
            try {
                val packageManager = packageManager
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val list = packageManager.queryIntentActivities(intent,
                        0)
                val frontFacing = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                val backFacing = packageManager
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA)
                return (frontFacing || backFacing) && list != null && list.size > 0
            } catch (t: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(t)
            }
            return false
        }

    private fun showDownloadingDialog() {
        // Shows at most one dialog. If DialogUtil returns null, nothing is shown and the field
        // stays null.
        if (_downloadingDialog != null) return

        DialogUtil.getProgressDialog(this)?.let { dialog ->
            _downloadingDialog = dialog
            dialog.setMessage(this.getString(R.string.label_downloading))
            dialog.setCancelable(true)
            // Cancelling the dialog, for example with back, cancels the remote download.
            dialog.setOnCancelListener {
                remoteImages?.cancel()
            }

            dialog.window?.also {
                it.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.setGravity(Gravity.CENTER)
            }

            dialog.show()
        }
    }

    /**
     * Returns Unit after a dismiss, or null if dismissing threw and the error was reported.
     */
    private fun hideDownloadingDialog(): Unit? {
        return try {
            _downloadingDialog?.dismiss()
            _downloadingDialog = null
            Unit
        } catch (t: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(t)
            null
        }
    }
}

/**
 * Writes only values that are set. photoSource 0 means no source was chosen yet, so its key is
 * left out; a camera flow stores the file path, 1 and "camera".
 */
internal fun Bundle.putState(state: State) {
    state.cameraCaptureLocation?.run { putString(PhotoProcessStart.KEY_SAVED_CAPTURE_LOCATION, absolutePath) }
    state.photoSource.let { if (it != 0) putInt(PhotoProcessStart.KEY_SAVED_PHOTO_SOURCE, it) }
    state.trackPhotoSource?.run { putString(PhotoProcessStart.KEY_SAVED_TRACK_PHOTO_SOURCE, this) }
}

/**
 * Returns the extra as T, or null when the key is absent or the value is not a T.
 */
internal inline fun <reified T> Intent.get(key: String): T? = if (hasExtra(key)) getSerializableExtra(key) as? T else null

/**
 * Copies the content behind a URI into a new internal file on the IO dispatcher and returns that
 * file's path. It returns null when the resolver yields no stream or any step throws. Both streams
 * are closed in separate tries so that a failing input close still flushes and closes the output.
 */
internal suspend fun resolveRemoteUri(uri: Uri): String? = withContext(Dispatchers.IO) {
    var input: InputStream? = null
    var output: OutputStream? = null
    return@withContext try {
        val file = FileUtils.getNewPhotoInternalFolder(App.the())
        input = App.the().contentResolver.openInputStream(uri) ?: return@withContext null
        output = BufferedOutputStream(FileOutputStream(file))
        input.weaveTo(output)
        file.absolutePath
    } catch (e: Exception) {
        Log.e("PhotoProcessStart", "Failed to getInternetFile. ", e)
        null
    } finally {
        try {
            input?.close()
        } catch (ignore: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(ignore)
        }
        try {
            output?.flush()
            output?.close()
        } catch (ignore: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(ignore)
        }
    }
}

// Copies the stream to the output for as long as the calling coroutine stays active
suspend fun InputStream.weaveTo(output: OutputStream) {
    // Uses an 8 KiB chunk buffer.
    val buffer = ByteArray(8 * 1024)
    while (coroutineContext.isActive) {
        val count = read(buffer)
        // Checks for cancellation again after each read, so a chunk read after cancellation is not
        // written. A read of -1 means end of stream; cancellation ends the loop without throwing.
        if (count != -1 && coroutineContext.isActive) output.write(buffer, 0, count) else break
    }
}

private fun String.log() = Log.d("PhotoProcessStart", this)

/**
 * Reads size, date and GPS data for a file on the IO dispatcher. Each EXIF step reports its own
 * failure and yields null, while the size always comes from the bitmap bounds.
 */
internal suspend fun String.asExifInfo(): FileInfo = withContext(Dispatchers.IO) {
    val exifInterface = try {
        ExifInterface(this@asExifInfo)
    } catch (ignore: Throwable) {
        com.obvitro.base.App.delegate().onSafeCalled(ignore)
        null
    }
    val dateStr = try {
        exifInterface?.getAttribute(ExifInterface.TAG_DATETIME)
    } catch (ignore: Throwable) {
        com.obvitro.base.App.delegate().onSafeCalled(ignore)
        null
    }
    val timestamp = try {
        MeasureTransaction.figureOutDate(dateStr)
    } catch (ignore: Throwable) {
        com.obvitro.base.App.delegate().onSafeCalled(ignore)
        null
    }
    // getLatLong fills the array only when it returns true, and the array is passed on only in
    // that case.
    val latLong = FloatArray(2)
    val hasLatLon = exifInterface?.getLatLong(latLong) ?: false
    val options = loadBitmapOptions(this@asExifInfo)
    var imageWidth = options.outWidth
    var imageHeight = options.outHeight
    val orientation = exifInterface?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
    // In EXIF, 6 and 8 mean a 90 or 270 degree rotation, so width and height are swapped; for
    // example, 4000x3000 with orientation 6 gives 3000x4000.
    if (orientation == 6 || orientation == 8) {
        val w = imageWidth
        val h = imageHeight
        imageWidth = h
        imageHeight = w
    }
    FileInfo(this@asExifInfo, imageWidth, imageHeight, timestamp, if (hasLatLon) latLong else null)
}

/**
 * inJustDecodeBounds reads only the header, so no pixel memory is allocated. On failure the width
 * and height stay -1, which makeMeDrafts filters out.
 */
private fun loadBitmapOptions(filename: String): BitmapFactory.Options {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(filename, options)
    return options
}
