package com.obvitro.transition.fabreveal;

import android.os.Build;
import android.view.View;

/**
 * Entry point: {@code FabTransformation.with(fab).setOverlay(overlay).transformTo(sheet)} turns the
 * fab into the sheet, {@code transformFrom(sheet)} turns it back.
 */
public class FabTransformation {

    public static Builder with(View fab) {
        return new Builder(fab);
    }

    public static class Builder {
        private final View fab;
        private final FabAnimator fabAnimator;
        private View overlay;

        Builder(View fab) {
            this.fab = fab;
            // The animator is picked once per builder from the running API level:
            // FabAnimatorLollipop from Lollipop on, FabAnimatorPreL below it.
            this.fabAnimator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new FabAnimatorLollipop() : new FabAnimatorPreL();
        }

        /**
         * A view shown behind the revealed view while it is shown (e.g. to dim and catch taps).
         */
        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public void transformTo(View transformView) {
            // overlay is null unless setOverlay was called first; it is passed to the animator as
            // is.
            fabAnimator.transformTo(fab, transformView, overlay);
        }

        public void transformFrom(View transformView) {
            fabAnimator.transformFrom(fab, transformView, overlay);
        }
    }
}
