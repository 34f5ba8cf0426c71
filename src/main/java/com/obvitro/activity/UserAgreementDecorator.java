package com.obvitro.activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;

/**
 * Shows the user agreement on a screen's first showing while network use is not allowed yet; the
 * request queue stays stopped until it is accepted. A screen that hands off to Flutter (onboarding)
 * shows it before the hand-off and starts over once it is accepted.
 */
public class UserAgreementDecorator extends ActivityDeco {

    private final FragmentManager.FragmentLifecycleCallbacks startOverOnceAccepted = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
            // Destroyed while network use is allowed means the agreement was accepted. The
            // callback is removed before recreate so it fires once.
            if (fragment instanceof UserAgreementFragment && UserAgreementFragment.canIntoInternetz()) {
                manager.unregisterFragmentLifecycleCallbacks(this);
                getDecorated().recreate();
            }
        }
    };

    @Override
    public boolean showPopup() {
        if (UserAgreementFragment.canIntoInternetz()) return false;
        FragmentManager manager = getDecorated().getSupportFragmentManager();
        if (getDecorated() instanceof MainActivity && ((MainActivity) getDecorated()).isFlutter()) {
            // false limits this to fragments in this manager itself, not child fragments.
            manager.registerFragmentLifecycleCallbacks(startOverOnceAccepted, false);
        }
        // the agreement a restored screen already shows
        if (manager.findFragmentByTag(UserAgreementFragment.TAG) == null) UserAgreementFragment.showIfNecessary(manager);
        // Returns true even when the agreement is already showing, so later decorators don't put a
        // popup over it.
        return true;
    }
}
