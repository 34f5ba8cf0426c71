/*
 * Runs one indexing pass on the Handler thread given to start, calling onCreate, onHandleIntent
 * and onDestroy in order, where onHandleIntent runs a Runner on the same thread. Runner opens the
 * database and scans files with FilesLookUpTransaction. It counts images, then runs MeasureImages
 * so the configured indexer measures the unmeasured paths. Its finally block publishes the final
 * progress under the indexer key and runs cleanupBrigade to remove missing images and orphan
 * groups. A static running flag allows at most one pass to be queued or executing at a time.
 */
package com.obvitro.indexer.bg;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.transaction.FilesLookUpTransaction;
import com.obvitro.indexer.transaction.MissingImagesTransaction;
import com.obvitro.indexer.transaction.OrphanGroupsTransaction;
import com.obvitro.indexer.utils.Assets;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.indexer.utils.Progress;
import com.obvitro.indexer.utils.TimeUtils;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class Service {

	public static final String TAG = "indexer";
	public static final int ONGOING_NOTIFICATION_ID = 2425;
	public static final String IS_CHECK = "is_check";

	/**
	 * Captured on the first start call and shared with Runner and MeasureImages for reading
	 * assets.
	 */
	private static Context context;

	private void stopSelf() {
	}

	/**
	 * Action names are built from the package name, e.g. "com.example" gives
	 * "com.example.ACTION_STOP".
	 */
	public static String ACTION_STOP(Context c){ return c.getPackageName() + ".ACTION_STOP"; }
	public static String ACTION_PAUSE(Context c){ return c.getPackageName() + ".ACTION_PAUSE"; }
	public static String ACTION_RESUME(Context c){ return c.getPackageName() + ".ACTION_RESUME"; }

	private Progressable progressable;
	private Runner runner;
	private Class<? extends AbstractIndexer> indexerClass;
	/**
	 * Set before the pass is posted and cleared in its finally block, so start calls made in
	 * between return at once.
	 */
	private static boolean running;

	public static void start(Context c, Handler handler) {
		// The application context is stored, and only the first caller's context is kept.
		if(context == null)
			context = c.getApplicationContext();

		if(running)
			return;

		running = true;

		final Service service = new Service();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Any Throwable from the lifecycle is swallowed, and the finally block clears
				// running so a later start can run.
				try{
					service.onCreate();
					service.onHandleIntent();
					service.onDestroy();
				} catch (Throwable t) {
				} finally {
					running = false;
				}
			}
		});
	}

	private void onCreate() {
		if(progressable == null)
			progressable = new Progressable(this);
		// Registers under "indexer", the same key as TAG, which Runner uses when it publishes
		// progress.
		Progress.observe("indexer", progressable);
	}

	private void onHandleIntent() {
		if(runner == null) {
			// Read when the pass runs, so init must have been called; a null class makes execution
			// log an error and skip measuring.
			indexerClass = Roll.DEFAULT_INDEXER();
			runner = new Runner(this);
		}

		// The Runner is called directly, so the pass blocks the handler thread until it ends.
		if(!runner.isRunning) {
			runner.run();
		}
	}

	private void onDestroy() {
		Log.d(TAG, "onDestroy");
		runner = null;
	}

	public static class Progressable implements Progress.Progressable {

		/**
		 * The reference is weak so the observer does not keep the Service alive; onProgress
		 * unregisters itself once the Service is collected.
		 */
		WeakReference<Service> serviceRef;

		public Progressable(Service s) {
			serviceRef = new WeakReference<Service>(s);
		}

		@Override
		public void onProgress(Progress p) {
			Service service = serviceRef.get();
			if(service == null) {
				Progress.unobserve("indexer", this);
				return;
			}

			if(!(p instanceof IndexProgress))
				return;

			if (((IndexProgress)p).state != IndexProgress.STATE_IDLE) {
			}
		}
	}



	private static class Runner implements Runnable {

		private final WeakReference<Service> weakService;

		private Realm realm = null;

		/**
		 * Counts images that are indexed and below the failure limit, plus images still present
		 * that have reached it.
		 */
		private AtomicInteger totalScanned;
		private AtomicInteger totalImages;

		private boolean isRunning = false;
		private boolean serviceDown = false;

		private Runner(Service s) {
			weakService = new WeakReference<Service>(s);

			this.totalScanned = new AtomicInteger();
			this.totalImages = new AtomicInteger();
		}

		@Override
		public void run() {
			isRunning = true;
			try{
				realm = Roll.get();
				execution();

				Service service = weakService.get();
				// stopSelf is only called if this Runner is still the current one or none is set.
				if (service != null && (service.runner == null || service.runner == this)) {
					service.stopSelf();
				}
			} catch (Throwable t) {
				Log.e(TAG, "Runner failed", t);
			} finally {
				if (realm != null) {
					realm.close();
					realm = null;
				}
				if (serviceDown) {
					IndexProgress.setProgress(TAG, new IndexProgress(IndexProgress.STATE_BROKEN));
				} else {
					IndexProgress.setProgress(TAG, new IndexProgress(totalScanned.get(), 0L, totalScanned.get(), IndexProgress.STATE_COMPLETE));
				}
				// Runs after this Realm is closed, even when execution threw, and opens its own
				// instance.
				cleanupBrigade();
				isRunning = false;
			}
		}

		private void execution() {
			IndexProgress.setProgress(TAG, new IndexProgress(IndexProgress.STATE_IDLE));
			Log.d(TAG, "Running photo index service");

			String includePaths = Assets.from(context, "include.in.roll");
			// A null or empty asset means no include patterns; otherwise each line is one pattern,
			// e.g. "DCIM\nPictures" gives two.
			String[] includePathPatterns = includePaths != null && !includePaths.equals("") ? includePaths.split("\n") : null;

			FilesLookUpTransaction filesLookUpTransaction =
			new FilesLookUpTransaction(context, includePathPatterns);
			// executeTransaction commits the scan, or rolls it back if it throws.
			realm.executeTransaction(filesLookUpTransaction);
			Log.d(TAG, "FilesLookUpTransaction took "+filesLookUpTransaction.getExecutionTimeMs()+"ms");

			totalImages.set(realm.where(Image.class).equalTo("isMissing", false).findAll().size());
			// For example, 10 indexed images below the limit plus 2 present images at or over it
			// give 12.
			totalScanned.set(  realm.where(Image.class).equalTo("isIndexed", true).lessThan("failCount", Roll.ACCEPTABLE_FAIL_COUNT).findAll().size() +
							   realm.where(Image.class).greaterThanOrEqualTo("failCount", Roll.ACCEPTABLE_FAIL_COUNT).equalTo("isMissing", false).findAll().size());

			AbstractIndexer indexer;
			try {
				// If the class cannot be instantiated, execution returns before measuring, but
				// run's finally block still publishes progress and cleans up.
				indexer = weakService.get().indexerClass.newInstance();
			} catch (Throwable t) {
				Log.e(TAG, "something went wrong while initalizing indexer", t);
				return;
			}

			indexer.setRealm(realm).
					setTotalImages(totalImages).
					setService(weakService.get());

			long t0 = System.currentTimeMillis();

			try{
				// run is called directly, so measuring is synchronous; MeasureImages catches its
				// own errors.
				new MeasureImages(weakService.get()).run();
			} catch (Throwable t) {
				Log.d(TAG, "Failed joining MeasureImages thread", t);
			}

			long diff = (System.currentTimeMillis() - t0);
			// The milliseconds are truncated to whole seconds, e.g. 125400 becomes 125.
			Log.d(TAG, indexer.getClass().getSimpleName()+" finished in " + TimeUtils.prettyTime((int) (diff/1000L)));

			indexer.tearDown();
		}

		public static final class MeasureImages implements Runnable {
			WeakReference<Service> serviceRef;
			public AbstractIndexer indexer;
			public boolean isRunning;
			CopyOnWriteArraySet<String> measuredPaths;

			public MeasureImages(Service service) {
				this.indexer = null;
				this.serviceRef = new WeakReference<Service>(service);
				this.isRunning = true;
				this.measuredPaths = new CopyOnWriteArraySet<String>();
			}

			@Override
			public void run() {
				Realm realm = null;
				try {
					// Creates its own indexer instance and Realm, separate from the ones Runner
					// holds.
					indexer = serviceRef.get().indexerClass.newInstance();

					realm = Roll.get();

					Pattern pattern;
					{
						// Exclusion lines are joined with | into one case-insensitive regex, e.g.
						// "cache\nthumb" becomes "cache|thumb"; a null asset makes split throw,
						// and the catch ends the pass without measuring.
						String[] patterns = Assets.from(context, "exclude.from.roll").split("\n");
						pattern = Pattern.compile(TextUtils.join("|", patterns), Pattern.CASE_INSENSITIVE);
					}

					// If external storage is unavailable, the indexer gets a null directory.
					String externalDir = Environment.getExternalStorageDirectory() == null ? null :
										 Environment.getExternalStorageDirectory().getPath();

					// The runner is read through the Service, and onHandleIntent sets it before
					// running it.
					indexer.setTotalImages(serviceRef.get().runner.totalImages).
							setRealm(realm).
							setPattern(pattern).
							setExternalDir(externalDir);

					List<String> paths = new ArrayList<String>();
					// Only unmeasured images below the failure limit are collected.
					for(Image i : realm.where(Image.class).equalTo("isMeasured", false).lessThan("failCount", Roll.ACCEPTABLE_FAIL_COUNT).findAll()) {
						paths.add(i.getPath());
					}

					Log.d(TAG, "Images found to measure: "+paths.size());

					if(paths.size() > 0) {
						indexer.measure(paths, measuredPaths);
					}
				} catch (Throwable t) {
					Log.e(TAG, "something went wrong while initalizing indexer", t);
				} finally {
					// tearDown and close run on every exit path, and isRunning then turns false.
					if (indexer != null) indexer.tearDown();
					if (realm != null) realm.close();
					isRunning = false;
				}
			}

			public CopyOnWriteArraySet<String> getLatestProcessedImages() {
				// Returns the same live set that was passed to measure as measuredSkipped.
				return measuredPaths;
			}
		}
	}

	private static void cleanupBrigade() {

		Realm realm = null;
		try{
			// Opens a fresh instance, since the Runner's Realm is closed by the time this runs.
			realm = Roll.get();

			MissingImagesTransaction missingTxn = new MissingImagesTransaction();
			realm.executeTransaction(missingTxn);
			Log.d(TAG, "Previously indexed files: "+missingTxn.beforeCount);
			Log.d(TAG, "Deleted files since last time: "+missingTxn.deletedCount);
			Log.d(TAG, "MissingImagesTransaction took "+missingTxn.getExecutionTimeMs()+"ms");

			OrphanGroupsTransaction orphansTxn = new OrphanGroupsTransaction();
			// Runs only after the missing-images transaction has committed, so it sees that
			// result.
			realm.executeTransaction(orphansTxn);
			Log.d(TAG, "OrphanGroupsTransaction took "+orphansTxn.getExecutionTimeMs()+"ms");

		}catch (Throwable t) {
			// Failures are only logged, and the pass still ends normally.
			Log.w(TAG, "Clean Up Brigade has failed us", t);
		} finally {
			if(realm != null) realm.close();
		}
	}



}
