package com.obvitro.activity;

import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;

/**
 * Shows the user agreement on a screen's first showing while network use is not allowed yet; the
 * request queue stays stopped until it is accepted.
 */
public class UserAgreementDecorator extends ActivityDeco {

    @Override
    public boolean showPopup() {
        if (UserAgreementFragment.canIntoInternetz()) return false;
        UserAgreementFragment.showIfNecessary(getDecorated().getSupportFragmentManager());
        return true;
    }
}
