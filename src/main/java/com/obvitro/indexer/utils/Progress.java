/*
 * Process-wide registry that keeps the latest Progress under each name and notifies the observers
 * registered under that name. setProgress stores and broadcasts, and observe registers and at once
 * replays any stored value to the new observer. Delivery is direct on the UI thread; otherwise an
 * OnProgressRunnable is posted via Roll.FG().
 */
package com.obvitro.indexer.utils;

import android.text.TextUtils;

import com.obvitro.indexer.Roll;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class Progress {
  public static interface Progressable{
    public void onProgress(Progress progress);
  }

  private static final ConcurrentHashMap<String, Progress> sProgresses = new ConcurrentHashMap<>();
  private static final ConcurrentHashMap<String, Vector<Progressable>> sProgressables = new ConcurrentHashMap<>();

  /**
   * An empty name or a null observer is ignored, and adding the same observer twice has no effect.
   * Every public method synchronises on the class, so registration and broadcasting never
   * interleave.
   */
  public static synchronized void observe(String name, Progressable progressable) {
    if(TextUtils.isEmpty(name) || progressable == null) return;

    if(!sProgressables.containsKey(name)) {
      sProgressables.put(name, new Vector<Progressable>());
    }

    Vector<Progressable> progressables = sProgressables.get(name);
    if (!progressables.contains(progressable)) progressables.add(progressable);

    // fire right away
    onProgress(sProgresses.get(name), progressable);
  }

  public static synchronized void unobserve(String name, Progressable progressable) {
    if(TextUtils.isEmpty(name) || progressable == null) return;

    if(!sProgressables.containsKey(name)) return;

    Vector<Progressable> progressables = sProgressables.get(name);
    if (progressables.contains(progressable)) {
      progressables.remove(progressable);
    }
  }

  /**
   * name and progress must both be non-null, because ConcurrentHashMap rejects null keys and
   * values.
   */
  public static synchronized void setProgress(String name, Progress progress) {
    sProgresses.put(name, progress);
    onProgress(name, progress);
  }

  public static synchronized Progress getProgress(String name) {
    return sProgresses.get(name);
  }

  /**
   * Calls the observer through a WeakEqualReference and swallows any Throwable the call raises, so
   * nothing propagates back to the caller.
   */
  public static class SafeProgressable implements Progressable {

    WeakEqualReference<Progressable> _progressable;

    public SafeProgressable(Progressable progressable) {
      this._progressable = new WeakEqualReference<>(progressable);
    }

    @Override public void onProgress(Progress progress) {
      try {
        _progressable.get().onProgress(progress);
      } catch (Throwable t) {}
    }
  }

  static class OnProgressRunnable implements Runnable {

    Progress progress;
    /**
     * The observer list is captured at construction, so later observe or unobserve calls do not
     * change who receives this update.
     */
    Vector<WeakEqualReference<Progressable>> _progressables = new Vector<>();

    public OnProgressRunnable(Progress progress, Vector<Progressable> progressables) {
      this.progress = progress;
      for (Progressable p: progressables) {
        _progressables.add(new WeakEqualReference<>(p));
      }
    }

    @Override public void run() {
      if(progress == null || _progressables.size() == 0) return;

      Progressable p = null;
      for (WeakEqualReference<Progressable> ref: _progressables) {
        p = ref.get();
        // A reference whose get returns null is skipped.
        if (p != null) p.onProgress(progress);
      }
    }
  }

  private static void onProgress(String name, Progress progress) {
    if(TextUtils.isEmpty(name)) return;

    Vector<Progressable> progressables = sProgressables.get(name);
    onProgress(progress, progressables);
  }

  private static void onProgress(Progress progress, Progressable progressable) {
    if(progress == null || progressable == null) return;

    Vector<Progressable> vector = new Vector<>();
    vector.add(progressable);
    onProgress(progress, vector);
  }

  private static void onProgress(Progress progress, Vector<Progressable> progressables) {
    if(progress == null || progressables == null || progressables.size() == 0) return;

    if(UiRunnable.isUiThread()) {
      // call directly, no need for delay o_O
      for(Progressable progressable : new Vector<>(progressables)) {
        progressable.onProgress(progress);
      }
    } else {
      // run on UI thread
      Roll.FG().post(new OnProgressRunnable(progress, progressables));
    }
  }
}
