package com.cybetor.obvitro.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cybetor.obvitro.plus.geo.GeocodeProvider;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Group;
import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.indexer.utils.Progress;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.DefaultHeaders;
import com.obvitro.standin.ApiServer;
import com.obvitro.traktor.AmplitudeDriver;
import com.obvitro.traktor.CrashDriver;
import com.obvitro.traktor.FirebaseDriver;
import com.obvitro.traktor.NonStrictDriver;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.UserProperties;
import com.obvitro.ui.decorator.SuggestedPhotos;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import io.realm.Realm;

/**
 * The device's jobs: the photo indexer, tracking and location, each through the app as it joins
 * itself, with the API stand-in on data of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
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

	@After
	public void endProcess() {
		// the indexer's store outlives the test: later feeds start without these suggestions
		Realm realm = Roll.get();
		try {
			// Closing in finally releases the instance from Roll.get() even if the delete throws.
			realm.executeTransaction(r -> r.deleteAll());
		} finally {
			realm.close();
		}
		AppRun.endProcess();
	}

	/** The device's media store: the images under external storage, as MediaStore's DATA and date_modified. */
	public static class MediaStoreOnDisk extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// args[0] is the cutoff in seconds and lastModified() is in milliseconds, hence the /
			// 1000. A file at 1,700,000,000,500 ms is listed only when after is below
			// 1,700,000,000. Projection, selection and sort are ignored, and only the DATA column
			// is returned.
			long after = Long.parseLong(args[0]);
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			java.util.ArrayDeque<File> dirs = new java.util.ArrayDeque<>();
			// This walks all of external storage breadth-first, and files of every type are
			// listed.
			dirs.add(Environment.getExternalStorageDirectory());
			while (!dirs.isEmpty()) {
				File[] files = dirs.poll().listFiles();
				// listFiles gives null for a directory it can't read, which is skipped.
				if (files == null) continue;
				for (File f : files) {
					if (f.isDirectory()) dirs.add(f);
					else if (f.lastModified() / 1000 > after) c.addRow(new Object[]{f.getPath()});
				}
			}
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The device's geocoder backend: the addresses a test gives it, for any position. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * The list is static, so a test sets it before launch and it applies to every lookup. The
		 * default empty list means no address for any position.
		 */
		static java.util.List<Address> addresses = java.util.Collections.emptyList();

		@Implementation
		protected java.util.List<Address> getFromLocation(double latitude, double longitude, int max) {
			return addresses;
		}
	}

	/** A JPEG of the given size, as a camera would leave it in external storage. */
	private static File photo(String dir, String name, int width, int height) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		// A real JPEG is written so the indexer reads its true dimensions; the pixels are all
		// black.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The groups the suggestion strip on the screen lists, or -1 where it shows none. */
	private static int stripItems(android.view.View view) {
		// This is a depth-first search, and the first RecyclerView holding that adapter wins. A
		// strip with 0 items returns 0 and stops the search, while -1 keeps looking.
		if (view instanceof androidx.recyclerview.widget.RecyclerView
				&& ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() instanceof com.obvitro.ui.adapters.SuggestedPhotosAdapter) {
			return ((com.obvitro.ui.adapters.SuggestedPhotosAdapter) ((androidx.recyclerview.widget.RecyclerView) view).getAdapter()).getRealItemCount();
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			int items = stripItems(((android.view.ViewGroup) view).getChildAt(i));
			if (items >= 0) return items;
		}
		return -1;
	}

	/** Lets the indexer start a new pass; set off the main thread, as the indexer itself does, so the
	 *  observers are told through a post and not while an open screen's observer changes the list. */
	private static void resetIndexer() throws InterruptedException {
		// IndexProgress(0) replaces the finished state, so indexPass waits for a new pass rather
		// than returning on the last one. The join makes the reset land before the caller goes on.
		Thread t = new Thread(() -> Progress.setProgress("indexer", new IndexProgress(0)));
		t.start();
		t.join();
	}

	private static void indexPass(AppRun run) {
		// the feed starts a pass once the media store has been quiet for a while
		assertTrue(run.waitFor(() -> {
			// Each poll moves the main looper on by 500 ms, so the feed's quiet period can pass
			// between checks.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			Progress p = Progress.getProgress("indexer");
			// A pass counts as done only once the progress is an IndexProgress in state 3.
			return p instanceof IndexProgress && ((IndexProgress) p).state == 3;
		}, 10000));
	}

	@Test
	public void screensAndActionsAreTrackedWithTheMapsPageNamesAndUserProperties() {
		// Events may be dispatched off the test thread while the assertions stream over this list.
		java.util.List<Traktor.Event> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
		Traktor.Driver recorder = new NonStrictDriver() {
			@Override public void onDispatch(Traktor.Event event) { seen.add(event); }
		};
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		// The recorder is installed after sign-in, so it sees only later events. The finally
		// removes it so later tests don't write into this list.
		Traktor.install(recorder);
		try {
			// home opens on its discover tab and a search screen on its own: the page names the map gives
			assertEquals("discover", Track.currentPage);
			run.link("home_search/street");
			assertEquals("search", Track.currentPage);
			Track.event("photo_like");
			assertTrue(seen.stream().anyMatch(e -> "photo_like".equals(e.name)));
			// the drivers as installed, and the user properties the account init committed
			assertTrue(Traktor.drivers.stream().anyMatch(d -> d instanceof AmplitudeDriver));
			assertTrue(Traktor.drivers.stream().anyMatch(d -> d instanceof FirebaseDriver));
			assertTrue(Traktor.drivers.stream().anyMatch(d -> d instanceof CrashDriver));
			assertEquals("phone", UserProperties.get().getParamsSnapshot().get("device_class"));
		} finally {
			Traktor.uninstall(recorder);
		}
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void theDevicesPositionGoesIntoTheHeadersAndNearbyAndItsCityIsKept() {
		Application app = AppRun.app();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = app.getSystemService(LocationManager.class);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.405);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		Address berlin = new Address(Locale.US);
		berlin.setLocality("Berlin");
		berlin.setCountryCode("DE");
		DeviceGeocoder.addresses = java.util.Collections.singletonList(berlin);

		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		Location position = App.the().getFusedLocationProvider().getLocation();
		assertEquals(52.52, position.getLatitude(), 1e-6);

		// the geocoder's city is kept in the location provider, and sent with the position
		GeocodeProvider.CityCountry city = GeocodeProvider.get().get(position, GeocodeProvider.TYPE_NETWORK);
		assertEquals("Berlin", city.city);
		try (Cursor c = app.getContentResolver().query(android.net.Uri.parse("content://" + app.getPackageName() + ".urimanager.data/location"), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("DE", c.getString(c.getColumnIndex("countryCode")));
		}
		java.util.HashMap<String, String> headers = new DefaultHeaders("1.0", "phone", "35").get();
		assertEquals("52.52", headers.get("X-latitude"));
		assertEquals("13.405", headers.get("X-longitude"));
		assertEquals("Berlin", headers.get("X-city"));
		assertEquals("DE", headers.get("X-countryCode"));

		// nearby for that position lists the stand-in's photos around it
		run.link(RouterConstants.PATH_NEARBY("" + position.getLatitude(), "" + position.getLongitude()));
		androidx.recyclerview.widget.RecyclerView list = run.activity().findViewById(R.id.recycler);
		assertTrue(run.describe(), run.waitFor(() -> list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000));
	}

	@Test
	public void theIndexerGroupsTheDevicePhotosForThePickerAndFindsANewOne() throws Exception {
		// The provider is registered under MediaStore.AUTHORITY, so the app's media queries read
		// the files written below.
		Robolectric.setupContentProvider(MediaStoreOnDisk.class, MediaStore.AUTHORITY);
		photo("DCIM/Camera", "a.jpg", 2500, 2000);
		photo("DCIM/Camera", "b.jpg", 2400, 2000);
		photo("Pictures/screenshots", "s.jpg", 2500, 2000);
		photo("DCIM/Camera", "small.jpg", 200, 100);
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The reset comes before launch, so the pass the launch starts is the one indexPass waits
		// for.
		resetIndexer();
		// home's following feed starts a pass of the indexer
		AppRun run = new AppRun().launch();
		run.signIn("anna", "sunset-42");
		indexPass(run);

		Realm realm = Roll.get();
		try {
			// the screenshot is excluded and the small one below the picker's quality: two suggestions
			assertEquals(4, realm.where(Image.class).findAll().size());
			assertEquals(3, realm.where(Group.class).findAll().size());
			io.realm.RealmResults<Group> suggested = SuggestedPhotos.query(realm, "1", true);
			suggested.load();
			assertEquals(2, suggested.size());
		} finally {
			realm.close();
		}
		// the following feed, opened now, lists them on its suggestion strip
		run.link("feed/follow");
		assertTrue(run.describe(), run.waitFor(() -> stripItems(run.activity().getWindow().getDecorView()) == 2, 10000));

		// a photo taken since is picked up on the next pass, and shown first
		File c = photo("DCIM/Camera", "c.jpg", 2600, 2000);
		// This puts the file a minute ahead. Its seconds then lie above any cutoff the first pass
		// left, so the provider returns it even when it was written in the same second as the
		// others.
		c.setLastModified(System.currentTimeMillis() + 60_000);
		resetIndexer();
		// The change on the images URI is what starts the second pass. resetIndexer has to come
		// before it, or indexPass would see the first pass's state at once.
		AppRun.app().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		indexPass(run);
		realm = Roll.get();
		try {
			io.realm.RealmResults<Group> suggested = SuggestedPhotos.query(realm, "1", true);
			suggested.load();
			assertEquals(3, suggested.size());
			// The newest photo is expected first.
			assertEquals(c.getPath(), suggested.first().image.getPath());
		} finally {
			realm.close();
		}
	}
}
