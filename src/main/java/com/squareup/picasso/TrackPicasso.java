/*
 * Lazily installs the process-wide Picasso instance with an extra crop request handler and a
 * debug-indicator flag. It sits in Picasso's package so it can set Picasso's singleton and
 * indicator fields directly.
 */
package com.squareup.picasso;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.obvitro.ui.decorator.BackgroundImageDecorator;

public class TrackPicasso {

  private static boolean indicatorsEnabled = ObvitroAppSettings.DEBUG;

  public static void init() {
    final App app = App.the();
    // Double-checked locking on Picasso.class means concurrent callers build at most one instance.
    if (Picasso.singleton == null) {
      synchronized (Picasso.class) {
        if (Picasso.singleton == null) {
          Picasso.singleton = new Picasso.Builder(app)
              .addRequestHandler(new BackgroundImageDecorator.Crop())
              .indicatorsEnabled(indicatorsEnabled)
              .build();
        }
      }
    }
  }

  public static void setIndicatorsEnabled(boolean enabled) {
    try {
      indicatorsEnabled = enabled;
      // If init has not run yet, this throws and is swallowed, but the stored flag is still
      // applied when init builds the instance.
      Picasso.singleton.indicatorsEnabled = indicatorsEnabled;
    } catch (Throwable t) {
      // we can't allow this creep to crash us
    }
  }
}
