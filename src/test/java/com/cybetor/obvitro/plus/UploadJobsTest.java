package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.obvitro.filters.EffectProcessorService;
import com.obvitro.standin.ApiServer;
import com.obvitro.standin.Store;
import com.obvitro.ui.view.FallbackTextView;
import com.obvitro.upload.UploadRealm;
import com.obvitro.upload.model.UDraft;
import com.obvitro.upload.model.UDraftGroup;
import com.obvitro.upload.model.UImage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.realm.Realm;

/**
 * The upload jobs, through the manifest's App, the router and the navigation map, with the API
 * stand-in: a shared image becomes a draft that opens in compose.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
	private static ApiServer server;

	@BeforeClass
	public static void startApiServer() {
		server = ApiServer.start(0, new File("src/test/resources/standin/sample-data.json"));
		server.pointAppAtThis();
	}

	@AfterClass
	public static void stopApiServer() {
		server.stop();
	}

	/** The real WorkManager, on a validated network, as BackgroundJobsTest runs it. */
	@Before
	public void startWorkManager() {
		AppRun.startWorkManager();
	}

	@After
	public void endProcess() {
		WorkManagerImpl.setDelegate(null);
		AppRun.endProcess();
	}

	/** Taps the shown toolbar button of the screen (MenuButtonDecorator's Next / Done). */
	private static boolean tapMenuButton(View view) {
		if (view instanceof FallbackTextView && view.isShown()) {
			view.performClick();
			// compose posts its next step after 333 ms: let the main looper's clock pass that
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapMenuButton(((ViewGroup) view).getChildAt(i))) return true;
			}
		}
		return false;
	}

	private static Store.Photo photoOf(String userId, String description) {
		for (Store.Photo photo : server.store().photos.values()) {
			if (photo.userId.equals(userId) && photo.description.equals(description)) return photo;
		}
		return null;
	}

	private static File photo(String name, int width, int height) throws IOException {
		File file = new File(AppRun.app().getFilesDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static Intent share(File file) {
		return new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
				.setClass(AppRun.app(), PhotoProcessStart.class);
	}

	/** The device's media store: the JPEGs in external storage's DCIM folder, newest first, with the columns asked for. */
	public static class CameraRoll extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
			if (files == null) return cursor;
			java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (int i = 0; i < files.length; i++) {
				android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
				size.inJustDecodeBounds = true;
				android.graphics.BitmapFactory.decodeFile(files[i].getPath(), size);
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					switch (projection[c]) {
						case MediaStore.Images.ImageColumns._ID: row[c] = i + 1L; break;
						case MediaStore.Images.ImageColumns.DATA: row[c] = files[i].getPath(); break;
						case MediaStore.Images.ImageColumns.WIDTH: row[c] = size.outWidth; break;
						case MediaStore.Images.ImageColumns.HEIGHT: row[c] = size.outHeight; break;
						case MediaStore.Images.ImageColumns.BUCKET_ID: row[c] = "DCIM"; break;
						case MediaStore.Images.ImageColumns.DATE_TAKEN: row[c] = files[i].lastModified(); break;
						default: row[c] = files.length;
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A photo the camera took, in DCIM, taken the given minutes ago. */
	private static File cameraPhoto(String name, int minutesAgo) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		file.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
		return file;
	}

	private static TextView shownText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Settles the screens while the main looper's clock moves on: the lists swap in new data after
	 * a delay (ListAdapterDecorator), which a paused looper only runs once its clock passes it.
	 */
	private static boolean waitOnClock(AppRun run, java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
			run.settle();
			if (condition.getAsBoolean()) return true;
		} while (System.currentTimeMillis() < end);
		return false;
	}

	private static long drafts() {
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			return realm.where(UDraft.class).count();
		}
	}

	@Test
	public void aSharedImageBecomesADraftThatOpensInCompose() throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		File harbour = photo("harbour.jpg", 800, 600);
		photo("gate.jpg", 600, 800);
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		long before = drafts();

		run.open(share(harbour));
		assertTrue(run.waitFor(() -> run.activity() instanceof MainActivity && run.activity().findViewById(R.id.et_caption) != null, 5000));

		String path = run.activity().getIntent().getStringExtra("NavIntent.key.path");
		assertTrue(path, path.matches("upload/.+/compose"));
		String draftId = path.split("/")[1];
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			UDraft draft = UDraft.Companion.from(draftId, realm);
			assertNotNull(draft);
			assertEquals(harbour.getPath(), draft.getOriginalFilename());
		}
		assertEquals(before + 1, drafts());
		// the compose screen shows the draft's empty caption and no location yet
		assertEquals("", ((EditText) run.activity().findViewById(R.id.et_caption)).getText().toString());
		assertEquals(AppRun.app().getString(R.string.add_location), ((TextView) run.activity().findViewById(R.id.tv_location)).getText().toString());
	}

	@Test
	public void withoutAnAccountASharedImageMakesNoDraft() throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		File harbour = photo("harbour.jpg", 800, 600);
		AppRun run = new AppRun().launch();
		long before = drafts();

		run.open(share(harbour));

		assertEquals(before, drafts());
		assertTrue(String.valueOf(run.activity()), !(run.activity() instanceof PhotoProcessStart));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy graphics read any file as an image
	public void aSharedFileThatIsNoImageMakesNoDraftAndTheScreenCloses() throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		File notes = new File(AppRun.app().getFilesDir(), "notes.jpg");
		try (FileOutputStream out = new FileOutputStream(notes)) {
			out.write("not a picture".getBytes());
		}
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		long before = drafts();

		run.open(share(notes));

		assertTrue(run.describe(), run.waitFor(() -> !(run.activity() instanceof PhotoProcessStart), 5000));
		assertEquals(before, drafts());
		assertEquals(AppRun.app().getString(R.string.toast_photo_loading_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** J27: upload/start, where Start sends a new user after onboarding: both its buttons go on from the tap. */
	@Test
	public void theUploadStartsButtonsGoOnFromOnboarding() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		// Next (on to the upload) and Not now both go home
		for (int[] button : new int[][] {{R.id.btn_next, R.string.next}, {R.id.skip_button, R.string.not_now}}) {
			run.link("upload/start?source=onboarding");
			// one button goes on: no second, unwired "Upload" beside Next
			assertNull(shownText(run.activity().getWindow().getDecorView(), AppRun.app().getString(R.string.upload)));
			TextView tap = run.activity().findViewById(button[0]);
			assertEquals(AppRun.app().getString(button[1]), tap.getText().toString());
			tap.performClick();
			run.settle();
			assertEquals("home", run.activity().getIntent().getStringExtra("NavIntent.key.path"));
		}
	}

	/**
	 * J29: an edit in the filters editor, opened as PhotoFiltering opens it for a pick (the app skips it
	 * here, as RenderScript's kernels don't run under Robolectric: a rotation needs none), is rendered
	 * by the service the editor starts, and compose takes the rendered photo.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFiltersEditReachesComposeWithItsRenderedImage() throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		File bridge = photo("bridge.jpg", 2400, 1800);
		run.open(share(bridge));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.et_caption) != null, 5000));
		String draftId = run.activity().getIntent().getStringExtra("NavIntent.key.path").split("/")[1];
		Intent editor;
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			editor = PhotoFiltering.getPhotoIntent(run.activity(), UDraft.Companion.from(draftId, realm), null);
		}
		run.open(editor);
		// the window gives the preview its surface (Robolectric makes none)
		SurfaceView preview = run.activity().findViewById(R.id.ck_rs_image);
		for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(preview.getHolder());
		run.activity().findViewById(R.id.ck_nav_format).performClick();
		run.settle();
		((View) shownText(run.activity().getWindow().getDecorView(), "Rotate").getParent()).performClick();
		run.activity().findViewById(R.id.menu_button).performClick();
		// compose waits for the rotated photo: its market switch is off
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.switch_market) != null, 5000));
		assertFalse(run.activity().findViewById(R.id.switch_market).isClickable());

		Robolectric.buildIntentService(EffectProcessorService.class, Shadows.shadowOf(AppRun.app()).getNextStartedService()).create().startCommand(0, 1);
		// once the service has written it, the draft's image is rendered and compose offers the market
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.switch_market).isClickable(), 10000));
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			UImage image = UDraft.Companion.from(draftId, realm).getSelectedImage();
			assertTrue(image.getRendered());
			assertFalse(bridge.getPath().equals(image.getFilename()));
		}
	}

	@Test
	public void aComposedDraftGoesThroughTagsAndUploadsToTheProfile() throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		int before = server.store().photos.size();
		run.open(share(photo("quay.jpg", 640, 480)));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.et_caption) != null, 5000));

		((EditText) run.activity().findViewById(R.id.et_caption)).setText("Quay at dusk");
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.tags_recycler) != null, 5000));
		String path = run.activity().getIntent().getStringExtra("NavIntent.key.path");
		assertTrue(path, path.matches("upload/.+/tag"));

		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.waitFor(() -> photoOf("1", "Quay at dusk") != null, 20000));
		Store.Photo uploaded = photoOf("1", "Quay at dusk");
		assertEquals(640, uploaded.width);
		assertEquals(before + 1, server.store().photos.size());
	}

	@Test
	public void editingAnOwnPhotoSavesItsCaptionToTheStandIn() {
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		// what the own photo's "Edit" option runs: load p1 into a draft, open it in compose
		new com.obvitro.upload.transaction.ResolvePhotoEditTransaction(com.cybetor.obvitro.plus.utils.Tools.findPresenter(run.activity()), "p1").run();
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.et_caption) != null, 5000));
		assertEquals("photo/p1/edit", run.activity().getIntent().getStringExtra("NavIntent.key.path"));
		EditText caption = run.activity().findViewById(R.id.et_caption);
		assertTrue(caption.getText().toString(), caption.getText().toString().startsWith("Evening light over the gate"));

		caption.setText("Gate in the evening");
		// J32/J34: a tag typed on the create page joins the photo's own (the draft is named after the photo)
		assertEquals(java.util.Arrays.asList("#sunset", "#berlin"), tagsOf("p1"));
		run.activity().findViewById(R.id.btn_tag).performClick();
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.add_new_tag) != null, 5000));
		run.activity().findViewById(R.id.add_new_tag).performClick();
		assertTrue(run.describe(), waitOnClock(run, () -> typedTag(run) != null, 5000));
		typedTag(run).setText("dusk");
		typedTag(run).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.describe(), waitOnClock(run, () -> tagsOf("p1").size() == 3, 5000));
		assertEquals(java.util.Arrays.asList("#sunset", "#berlin", "dusk"), tagsOf("p1"));
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.et_caption) != null, 5000));

		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		// the draft's tags go out with the caption (UDraft.getDescription)
		assertTrue(server.store().photos.get("p1").description, run.waitFor(() -> server.store().photos.get("p1").description.startsWith("Gate in the evening"), 10000));
		assertEquals("Gate in the evening [a:#sunset] [a:#berlin] [a:dusk]", server.store().photos.get("p1").description);
	}

	@Test
	public void theCameraButtonsPickerSelectsDevicePhotosIntoAMultiCompose() throws IOException {
		Robolectric.setupContentProvider(CameraRoll.class, MediaStore.AUTHORITY);
		File quay = cameraPhoto("quay.jpg", 4);
		cameraPhoto("pier.jpg", 3);
		File dunes = cameraPhoto("dunes.jpg", 2);
		cameraPhoto("lighthouse.jpg", 1);
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.camera_fab) != null && run.activity().findViewById(R.id.camera_fab).isShown(), 5000));

		run.activity().findViewById(R.id.camera_fab).performClick();
		assertTrue(run.describe(), run.waitFor(() -> "photopicker/multi".equals(run.activity().getIntent().getStringExtra("NavIntent.key.path")), 5000));
		// the recent page lists the device's four photos, newest first
		RecyclerView recent = run.activity().findViewById(R.id.recycler);
		assertTrue(run.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 4 && recent.getChildCount() == 4, 5000));

		// picked lighthouse, dunes and quay, then dropped lighthouse again: the others are renumbered, the unpicked show none
		for (int tile : new int[] {0, 1, 3, 0}) {
			recent.getChildAt(tile).findViewById(R.id.root).performClick();
			run.settle();
		}
		assertTrue(waitOnClock(run, () -> java.util.Arrays.asList("", "1", "", "2").equals(java.util.Arrays.asList(
				shownNumber(recent.getChildAt(0)), shownNumber(recent.getChildAt(1)), shownNumber(recent.getChildAt(2)), shownNumber(recent.getChildAt(3)))), 5000));

		shownText(run.activity().getWindow().getDecorView(), AppRun.app().getString(R.string.next)).performClick();
		assertTrue(run.describe(), run.waitFor(() -> String.valueOf(run.activity().getIntent().getStringExtra("NavIntent.key.path")).endsWith("/multicompose"), 15000));
		String groupId = run.activity().getIntent().getStringExtra("NavIntent.key.path").split("/")[1];
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			UDraftGroup group = UDraftGroup.Companion.from(groupId, realm);
			assertEquals(2, group.getDrafts().size());
			assertEquals(dunes.getPath(), group.getDrafts().get(0).getOriginalFilename());
			assertEquals(quay.getPath(), group.getDrafts().get(1).getOriginalFilename());
		}
		assertNotNull(shownText(run.activity().getWindow().getDecorView(), "Edit 1 of 2"));

		// an edited caption, then back and "Save and exit": the caption is kept and the screen left
		((EditText) run.activity().findViewById(R.id.et_caption)).setText("Dunes at noon");
		run.activity().onBackPressed();
		run.settle();
		((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(run.describe(), run.waitFor(() -> !String.valueOf(run.activity().getIntent().getStringExtra("NavIntent.key.path")).endsWith("/multicompose"), 5000));
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			assertEquals("Dunes at noon", UDraftGroup.Companion.from(groupId, realm).getDrafts().get(0).getCaption());
		}
	}

	/** The number a picker tile shows: its index, unless it or the mark it sits in is hidden or see-through. */
	private static String shownNumber(View tile) {
		for (View view = tile.findViewById(R.id.index); view != tile; view = (View) view.getParent()) {
			if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return "";
		}
		return ((TextView) tile.findViewById(R.id.index)).getText().toString();
	}

	/** The edit page's avatar opens the picker in profile mode (request 3, Navigate.KEY_IS_PROFILE). */
	@Test
	public void theEditPagesAvatarPicksOneDevicePhotoThatBecomesTheAvatarOnTheStandIn() throws IOException {
		Robolectric.setupContentProvider(CameraRoll.class, MediaStore.AUTHORITY);
		cameraPhoto("kite.jpg", 2);
		File meadow = cameraPhoto("meadow.jpg", 1);
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		Store.User anna = server.store().users.get("1");
		String avatarBefore = anna.avatar;
		run.link("ownprofile/details");
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.menu_button) != null && run.activity().findViewById(R.id.menu_button).isShown(), 5000));
		run.activity().findViewById(R.id.menu_button).performClick();
		assertTrue(run.describe(), run.waitFor(() -> run.activity().findViewById(R.id.avatar_frame) != null && run.activity().findViewById(R.id.avatar_frame).isShown(), 5000));

		// storage access refused: the page says so and opens no picker
		String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
		run.activity().findViewById(R.id.avatar_frame).performClick();
		run.settle();
		run.activity().onRequestPermissionsResult(com.obvitro.ui.util.PermissionControl.REQUEST_CODE, storage,
				new int[] {android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED});
		View page = run.activity().getWindow().getDecorView();
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(page, AppRun.app().getString(R.string.permission_not_granted)) != null, 5000));
		assertTrue(String.valueOf(run.activity().getIntent().getStringExtra("NavIntent.key.path")).endsWith("ownprofile/details"));

		Shadows.shadowOf(AppRun.app()).grantPermissions(storage);
		run.activity().findViewById(R.id.avatar_frame).performClick();
		assertTrue(run.describe(), run.waitFor(() -> "photopicker/multi".equals(run.activity().getIntent().getStringExtra("NavIntent.key.path")), 5000));
		RecyclerView recent = run.activity().findViewById(R.id.recycler);
		assertTrue(run.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2 && recent.getChildCount() == 2, 5000));
		// in profile mode the picker takes one photo: the tap (on the newest, meadow) returns it as a draft to the edit page
		recent.getChildAt(0).findViewById(R.id.root).performClick();
		assertTrue(run.describe(), run.waitFor(() -> String.valueOf(run.activity().getIntent().getStringExtra("NavIntent.key.path")).endsWith("ownprofile/details"), 10000));
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			UDraft draft = realm.where(UDraft.class).equalTo("isProfile", true).sort("createdAt", io.realm.Sort.DESCENDING).findFirst();
			assertEquals(meadow.getPath(), draft.getOriginalFilename());
		}

		// saving uploads it as the account's avatar
		android.view.ViewGroup stack = run.activity().findViewById(R.id.stacks_root);
		stack.getChildAt(0).findViewById(R.id.menu_item_save).performClick();
		assertTrue(run.waitFor(() -> !avatarBefore.equals(anna.avatar), 10000));
		assertEquals(640, Store.imageSize(server.store().images.get(anna.avatar))[0]);
		// the account shows the picked file until the upload's own answer brings the stand-in's thumb
		java.util.function.Predicate<String> newAvatar = url -> url.equals("file://" + meadow.getPath()) || url.contains("/thumb/" + anna.avatar + "/");
		run.waitFor(() -> newAvatar.test(AccountUtils.account().user.thumbUrl), 5000);
		assertTrue(AccountUtils.account().user.thumbUrl, newAvatar.test(AccountUtils.account().user.thumbUrl));
	}

	/** Anna shares a photo and taps compose's location button; gives the draft's id. */
	private static String openLocationOfSharedPhoto(AppRun run, String name) throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		run.launch().signIn("anna", "sunset-42");
		run.open(share(photo(name, 800, 600)));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.btn_location) != null, 5000));
		String draftId = run.activity().getIntent().getStringExtra("NavIntent.key.path").split("/")[1];
		run.activity().findViewById(R.id.btn_location).performClick();
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.search_input) != null, 5000));
		return draftId;
	}

	@Test
	public void aDraftsLocationIsSearchedByCityThenVenueAndTheUploadIsFoundNearby() throws IOException {
		AppRun run = new AppRun();
		String draftId = openLocationOfSharedPhoto(run, "gate.jpg");
		View screen = run.activity().getWindow().getDecorView();
		EditText search = run.activity().findViewById(R.id.search_input);
		search.setText("ber");
		// the query's match, not a recent search another test left (those go once a query is typed)
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "Berlin, DE") != null && shownText(screen, "Recent searches") == null, 5000));
		((View) shownText(screen, "Berlin, DE").getParent()).performClick();
		// the venues around Berlin's centre, nearest first, after the city itself
		RecyclerView list = run.activity().findViewById(R.id.recycler);
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "Hamburg Harbour") != null, 5000));
		assertEquals("Berlin, DE", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("Brandenburg Gate", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

		// a query narrows the venues to those named so
		search.setText("gate");
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "Hamburg Harbour") == null && shownText(screen, "Brandenburg Gate") != null, 5000));
		((View) shownText(screen, "Brandenburg Gate").getParent().getParent()).performClick();
		assertTrue(run.describe(), waitOnClock(run, () -> run.activity().findViewById(R.id.tv_location) != null
				&& "Brandenburg Gate".equals(((TextView) run.activity().findViewById(R.id.tv_location)).getText().toString()), 5000));
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			UDraft draft = UDraft.Companion.from(draftId, realm);
			assertEquals("v1", draft.getSelectedVenue().getVenueId());
			assertEquals("Berlin", draft.getSelectedLocation().getCity());
		}

		// uploaded, the photo keeps the coordinates the draft's place sends (Berlin's centre): nearby there, it comes first
		((EditText) run.activity().findViewById(R.id.et_caption)).setText("Gate at noon");
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.tags_recycler) != null, 5000));
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.waitFor(() -> photoOf("1", "Gate at noon") != null, 20000));
		Store.Photo uploaded = photoOf("1", "Gate at noon");
		assertEquals(52.52, uploaded.latitude, 1e-4);
		assertEquals(13.405, uploaded.longitude, 1e-4);
		run.link("nearby/52.52/13.405");
		RecyclerView grid = run.activity().findViewById(R.id.recycler);
		assertTrue(run.describe(), waitOnClock(run, () -> grid.getChildCount() > 0 && grid.getChildViewHolder(grid.getChildAt(0)) instanceof com.obvitro.holdem.GenericHolder
				&& ((com.obvitro.holdem.GenericHolder<?>) grid.getChildViewHolder(grid.getChildAt(0))).getData() instanceof com.obvitro.sdk.Photo, 5000));
		assertEquals(uploaded.id, ((com.obvitro.sdk.Photo) ((com.obvitro.holdem.GenericHolder<?>) grid.getChildViewHolder(grid.getChildAt(0))).getData()).id);
	}

	/**
	 * A city or place query the stand-in matches nothing for says so (the rotating 'no city' row runs
	 * an endless animation, so the clock is only ever idled in steps); a city once picked is offered
	 * under recent searches when the search is cleared; a city picked and kept with Done is the draft's
	 * place.
	 */
	@Test
	public void aLocationSearchMatchingNothingSaysSoAndPickedCitiesComeBackAsRecent() throws IOException {
		AppRun run = new AppRun();
		openLocationOfSharedPhoto(run, "quay.jpg");
		View screen = run.activity().getWindow().getDecorView();
		EditText search = run.activity().findViewById(R.id.search_input);

		// frames then come only as waitOnClock moves the clock: each frame of the endless rotation
		// would otherwise move it on itself, and idling until nothing is due would never end
		ShadowChoreographer.setPaused(true);
		try {
			search.setText("atlantis");
			assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "No city named \"atlantis\" found") != null, 5000));

			search.setText("ber");
			assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "Berlin, DE") != null, 5000));
			((View) shownText(screen, "Berlin, DE").getParent()).performClick();
			assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "Brandenburg Gate") != null, 5000));
			search.setText("opera");
			assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "No place named \"opera\" found in Berlin") != null, 5000));

			run.activity().findViewById(R.id.remove).performClick();
			assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "Recent searches") != null && shownText(screen, "Berlin, DE") != null, 5000));
		} finally {
			ShadowChoreographer.setPaused(false);
		}

		// a city typed and tapped, then Done: the page closes and compose shows the city as the draft's place
		search.setText("ber");
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "Berlin, DE") != null && shownText(screen, "Recent searches") == null, 5000));
		((View) shownText(screen, "Berlin, DE").getParent()).performClick();
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "Brandenburg Gate") != null, 5000));
		assertTrue(run.describe(), tapMenuButton(screen));
		assertTrue(run.describe(), waitOnClock(run, () -> run.activity().findViewById(R.id.tv_location) != null
				&& "Berlin, DE".equals(((TextView) run.activity().findViewById(R.id.tv_location)).getText().toString()), 5000));
	}

	/** The shown notifications' titles (the "upload" channel's). */
	private static java.util.List<android.app.Notification> notifications() {
		return Shadows.shadowOf(AppRun.app().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
	}

	private static android.app.Notification notificationTitled(int title) {
		for (android.app.Notification n : notifications()) {
			if (AppRun.app().getString(title).equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) return n;
		}
		return null;
	}

	/** Taps the notification's action, as the system would: its service is started with the action's intent. */
	private static void tapAction(android.app.Notification notification, int label) {
		for (android.app.Notification.Action action : notification.actions) {
			if (AppRun.app().getString(label).equals(action.title.toString())) {
				Intent intent = Shadows.shadowOf(action.actionIntent).getSavedIntent();
				assertEquals(com.cybetor.obvitro.plus.upload.UploadService.class.getName(), intent.getComponent().getClassName());
				Robolectric.buildIntentService(com.cybetor.obvitro.plus.upload.UploadService.class, intent).create().handleIntent();
				return;
			}
		}
		throw new AssertionError("no action " + AppRun.app().getString(label));
	}

	/** Shares the photo into compose, gives it the caption and confirms it through the tag page; returns the draft's id. */
	private static String composeAndConfirm(AppRun run, File file, String caption) {
		run.open(share(file));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.et_caption) != null, 5000));
		String draftId = run.activity().getIntent().getStringExtra("NavIntent.key.path").split("/")[1];
		((EditText) run.activity().findViewById(R.id.et_caption)).setText(caption);
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.tags_recycler) != null, 5000));
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		return draftId;
	}

	/**
	 * A composed draft whose binary upload the stand-in answers 503 once: the failed notification
	 * offers retry and cancel. The network is not validated, so WorkManager holds the rescheduled
	 * upload and only the notification's action starts it again.
	 */
	private static String failOnceAndCompose(AppRun run, String caption) throws IOException {
		ConnectivityManager cm = AppRun.app().getSystemService(ConnectivityManager.class);
		Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
		Trackers.setInstance(null);
		Configuration config = new Configuration.Builder().build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(AppRun.app(), config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		run.signIn("anna", "sunset-42");
		server.store().uploadOutages = 1;
		String draftId = composeAndConfirm(run, photo("pier.jpg", 640, 480), caption);
		assertTrue(run.waitFor(() -> notificationTitled(R.string.notification_upload_failed) != null, 20000));
		assertEquals(0, server.store().uploadOutages);
		// the failing pass posts the notification twice: let it end on the upload thread first
		java.util.concurrent.CountDownLatch passOver = new java.util.concurrent.CountDownLatch(1);
		com.cybetor.obvitro.plus.upload.UploadService.BG.post(passOver::countDown);
		try {
			assertTrue(passOver.await(20, java.util.concurrent.TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return draftId;
	}

	@Test
	public void aFailedUploadIsRetriedFromItsNotificationAndThenNotifiesDone() throws IOException {
		AppRun run = new AppRun().launch();
		failOnceAndCompose(run, "Pier in the fog");
		android.app.Notification failed = notificationTitled(R.string.notification_upload_failed);
		assertEquals(AppRun.app().getString(R.string.notification_upload_failed_autoretry), failed.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		assertEquals(null, photoOf("1", "Pier in the fog"));

		tapAction(failed, R.string.action_retry);
		assertTrue(run.waitFor(() -> photoOf("1", "Pier in the fog") != null, 20000));
		assertTrue(run.waitFor(() -> notificationTitled(R.string.notification_upload_success) != null, 5000));
		assertEquals(null, notificationTitled(R.string.notification_upload_failed));
		android.app.Notification done = notificationTitled(R.string.notification_upload_success);
		assertEquals(AppRun.app().getString(R.string.action_view), done.actions[0].title.toString());
		assertEquals(AppRun.app().getString(R.string.action_share), done.actions[1].title.toString());
	}

	@Test
	public void aFailedUploadCancelledFromItsNotificationDropsTheDraft() throws IOException {
		AppRun run = new AppRun().launch();
		long before = drafts();
		String draftId = failOnceAndCompose(run, "Pier at noon");

		tapAction(notificationTitled(R.string.notification_upload_failed), R.string.action_cancel);
		assertEquals(null, notificationTitled(R.string.notification_upload_failed));
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			assertEquals(null, UDraft.Companion.from(draftId, realm));
		}
		assertEquals(before, drafts());
		// nothing is left to upload, so a later pass adds no photo
		com.cybetor.obvitro.plus.upload.UploadService.check(com.cybetor.obvitro.plus.upload.UploadService.CHECK_TYPE_JOB);
		assertEquals(null, photoOf("1", "Pier at noon"));
	}

	/** Opens the dialog a notification's tap or action starts (UploadNotificationActivity). */
	private static com.cybetor.obvitro.plus.upload.UploadNotificationActivity dialogOf(android.app.PendingIntent pending) {
		Intent intent = Shadows.shadowOf(pending).getSavedIntent();
		assertEquals(com.cybetor.obvitro.plus.upload.UploadNotificationActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(com.cybetor.obvitro.plus.upload.UploadNotificationActivity.class, intent).setup().get();
	}

	private static String textOf(android.app.Activity dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theFailedUploadsDialogRetriesAndTheDoneNotificationSharesAndViewsThePhoto() throws IOException {
		AppRun run = new AppRun().launch();
		failOnceAndCompose(run, "Pier at dawn");

		// a tap on the failed notification asks again, and takes the notification away
		android.app.Activity dialog = dialogOf(notificationTitled(R.string.notification_upload_failed).contentIntent);
		assertEquals(AppRun.app().getString(R.string.notification_upload_failed), textOf(dialog, android.R.id.title));
		assertEquals(AppRun.app().getString(R.string.action_retry), textOf(dialog, android.R.id.button1));
		assertEquals(AppRun.app().getString(R.string.action_cancel), textOf(dialog, android.R.id.button2));
		assertEquals(null, notificationTitled(R.string.notification_upload_failed));
		dialog.findViewById(android.R.id.button1).performClick();
		assertTrue(dialog.isFinishing());
		assertTrue(run.waitFor(() -> photoOf("1", "Pier at dawn") != null, 20000));
		String photoId = photoOf("1", "Pier at dawn").id;
		assertTrue(run.waitFor(() -> notificationTitled(R.string.notification_upload_success) != null, 5000));
		android.app.Notification done = notificationTitled(R.string.notification_upload_success);

		// Share hands the photo's page to a chooser and takes the notification away
		android.app.Activity sharing = dialogOf(done.actions[1].actionIntent);
		assertTrue(sharing.isFinishing());
		Intent chosen = Shadows.shadowOf(sharing).getNextStartedActivity();
		Intent send = Intent.ACTION_CHOOSER.equals(chosen.getAction()) ? chosen.getParcelableExtra(Intent.EXTRA_INTENT) : chosen;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(photoId));
		assertEquals(null, notificationTitled(R.string.notification_upload_success));

		// View opens the new photo's comments
		run.open(Shadows.shadowOf(done.actions[0].actionIntent).getSavedIntent());
		assertTrue(run.describe(), run.waitFor(() -> ("photo/" + photoId + "/comments").equals(run.activity().getIntent().getStringExtra("NavIntent.key.path")), 5000));
	}

	@Test
	public void anUploadInFlightShowsItsProgressAndItsDialogCancelsIt() throws Exception {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		int images = server.store().images.size();
		long before = drafts();
		server.store().uploadHold = new java.util.concurrent.CountDownLatch(1);
		try {
			// a photo small enough to go out in one write: its progress is the binary's full share, 93%
			composeAndConfirm(run, photo("buoy.jpg", 32, 24), "Buoy");

			android.app.NotificationManager manager = AppRun.app().getSystemService(android.app.NotificationManager.class);
			String percent = AppRun.app().getString(R.string.notification_upload_percent_complete, "93");
			assertTrue(notifications().toString(), run.waitFor(() -> {
				android.app.Notification n = Shadows.shadowOf(manager).getNotification(com.cybetor.obvitro.plus.upload.UploadNotification.ONGOING_NOTIFICATION);
				return n != null && percent.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
			}, 20000));
			android.app.Notification ongoing = Shadows.shadowOf(manager).getNotification(com.cybetor.obvitro.plus.upload.UploadNotification.ONGOING_NOTIFICATION);
			assertEquals(AppRun.app().getString(R.string.notification_upload_uploading) + "\u2026", ongoing.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
			assertEquals(AppRun.app().getString(R.string.action_cancel), ongoing.actions[0].title.toString());

			// its tap asks whether to cancel: No leaves the upload going
			android.app.Activity dialog = dialogOf(ongoing.contentIntent);
			assertEquals(AppRun.app().getString(R.string.notification_upload_cancel_question), textOf(dialog, android.R.id.title));
			assertEquals(AppRun.app().getString(R.string.action_no), textOf(dialog, android.R.id.button2));
			dialog.findViewById(android.R.id.button2).performClick();
			assertTrue(dialog.isFinishing());
			assertNotNull(Shadows.shadowOf(manager).getNotification(com.cybetor.obvitro.plus.upload.UploadNotification.ONGOING_NOTIFICATION));
			assertEquals(before + 1, drafts());

			// Yes cancels it: the notification and the draft go
			dialog = dialogOf(ongoing.contentIntent);
			assertEquals(AppRun.app().getString(R.string.action_yes), textOf(dialog, android.R.id.button1));
			dialog.findViewById(android.R.id.button1).performClick();
			assertEquals(null, Shadows.shadowOf(manager).getNotification(com.cybetor.obvitro.plus.upload.UploadNotification.ONGOING_NOTIFICATION));
			assertEquals(before, drafts());
		} finally {
			server.store().uploadHold.countDown();
			server.store().uploadHold = null;
		}
		// the held binary is answered, but no photo is made of it
		assertTrue(run.waitFor(() -> server.store().images.size() == images + 1, 10000));
		assertTrue(!run.waitFor(() -> photoOf("1", "Buoy") != null, 2000));
	}

	private static java.util.List<String> tagsOf(String draftId) {
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			java.util.List<String> tags = new java.util.ArrayList<>();
			for (com.obvitro.upload.model.UConcept concept : UDraft.Companion.from(draftId, realm).getSelected()) tags.add(concept.getText());
			return tags;
		}
	}

	/** The shown input of the tag create page. */
	private static EditText typedTag(AppRun run) {
		RecyclerView tags = run.activity().findViewById(R.id.tags_recycler);
		for (int i = 0; tags != null && i < tags.getChildCount(); i++) {
			View input = tags.getChildAt(i).findViewById(R.id.tags_input);
			if (input != null && input.isShown()) return (EditText) input;
		}
		return null;
	}

	@Test
	public void onTheTagPageTagsAreTypedInAndTappedAway() throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		run.open(share(photo("cliffs.jpg", 640, 480)));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.et_caption) != null, 5000));
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.add_new_tag) != null, 5000));
		String draftId = run.activity().getIntent().getStringExtra("NavIntent.key.path").split("/")[1];

		run.activity().findViewById(R.id.add_new_tag).performClick();
		for (String tag : new String[] {"cliffs", "sea"}) {
			assertTrue(run.describe(), waitOnClock(run, () -> typedTag(run) != null, 5000));
			EditText input = typedTag(run);
			input.setText(tag);
			input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		}
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.describe(), waitOnClock(run, () -> tagsOf(draftId).size() == 2, 5000));
		assertEquals(java.util.Arrays.asList("cliffs", "sea"), tagsOf(draftId));
		// back on the list page the two show as selected; tapping one takes it off the draft
		View screen = run.activity().getWindow().getDecorView();
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "sea") != null, 5000));
		((View) shownText(screen, "sea").getParent()).performClick();
		assertTrue(run.describe(), waitOnClock(run, () -> tagsOf(draftId).size() == 1 && shownText(screen, "sea") == null, 5000));
		assertEquals(java.util.Arrays.asList("cliffs"), tagsOf(draftId));
	}

	@Test
	public void pastTheTagLimitTheListWarnsAndOpensNoCreatePage() throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		run.open(share(photo("dune.jpg", 640, 480)));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.et_caption) != null, 5000));
		String draftId = run.activity().getIntent().getStringExtra("NavIntent.key.path").split("/")[1];
		java.util.List<com.obvitro.upload.model.UConcept> thirty = new java.util.ArrayList<>();
		for (int i = 0; i < 30; i++) {
			com.obvitro.upload.model.UConcept concept = com.obvitro.upload.model.UConcept.Companion.create(draftId);
			concept.setText("tag" + i);
			concept.setType("manual");
			thirty.add(concept);
		}
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			realm.executeTransaction(new com.obvitro.upload.transaction.ModifyTagsTransaction.InstantTransaction(thirty, java.util.Collections.emptyList(), draftId, false));
		}
		assertTrue(tapMenuButton(run.activity().getWindow().getDecorView()));
		assertTrue(run.waitFor(() -> run.activity().findViewById(R.id.add_new_tag) != null, 5000));
		View screen = run.activity().getWindow().getDecorView();
		// thirty tags are allowed: no warning yet
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, "tag29") != null, 5000));
		String warning = AppRun.app().getString(R.string.tag_limit_reached);
		assertEquals(null, shownText(screen, warning));

		// a thirty-first is not: the warning shows, the create page stays closed, the draft keeps thirty
		run.activity().findViewById(R.id.add_new_tag).performClick();
		assertTrue(run.describe(), waitOnClock(run, () -> shownText(screen, warning) != null, 5000));
		assertTrue(run.activity().findViewById(R.id.add_new_tag).isShown());
		assertEquals(30, tagsOf(draftId).size());
	}

	@Test
	public void sharedPhotosAreAnalyzedIntoSuggestedTagsThatATapSelects() throws IOException {
		Shadows.shadowOf(AppRun.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
		uris.add(Uri.fromFile(photo("tram.jpg", 640, 480)));
		uris.add(Uri.fromFile(photo("crane.jpg", 480, 640)));
		run.open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).setClass(AppRun.app(), PhotoProcessStart.class));
		assertTrue(run.describe(), waitOnClock(run, () -> String.valueOf(run.activity().getIntent().getStringExtra("NavIntent.key.path")).endsWith("/multicompose"), 10000));
		String draftId;
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			draftId = UDraftGroup.Companion.from(run.activity().getIntent().getStringExtra("NavIntent.key.path").split("/")[1], realm).getDrafts().get(0).getId();
		}
		// VisionService posts each draft's image to /v2/photos/analyze in the background
		assertTrue(waitOnClock(run, () -> suggestedOf(draftId).size() > 0, 15000));
		// the stand-in's photos name "sunset" twice (once on anna's own) and "mountain" once: the analyzer
		// puts anna's own concept on the draft at once and suggests the other
		assertEquals(java.util.Arrays.asList("sunset"), tagsOf(draftId));
		assertEquals(java.util.Arrays.asList("mountain"), suggestedOf(draftId));

		run.link("upload/" + draftId + "/tag");
		View screen = run.activity().getWindow().getDecorView();
		// the tag page shows sunset selected and mountain recommended
		com.obvitro.ui.view.TagsLayout selected = run.activity().findViewById(R.id.selected_tags);
		com.obvitro.ui.view.TagsLayout recommended = run.activity().findViewById(R.id.recommended_tags);
		assertTrue(run.describe(), waitOnClock(run, () -> selected.isShown() && shownText(screen, "sunset") != null
				&& recommended.tagsCount() == 1 && recommended.getChildCount() == 1, 5000));
		// tapping the recommended one selects it onto the draft too
		recommended.getChildAt(0).performClick();
		assertTrue(run.describe(), waitOnClock(run, () -> tagsOf(draftId).equals(java.util.Arrays.asList("sunset", "mountain")), 5000));
	}

	private static java.util.List<String> suggestedOf(String draftId) {
		try (Realm realm = UploadRealm.INSTANCE.get()) {
			java.util.List<String> tags = new java.util.ArrayList<>();
			for (com.obvitro.upload.model.UConcept concept : UDraft.Companion.from(draftId, realm).getSuggested()) tags.add(concept.getText());
			return tags;
		}
	}
}
