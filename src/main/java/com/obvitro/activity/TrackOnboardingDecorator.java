package com.obvitro.activity;

import android.os.Bundle;

import com.cybetor.obvitro.plus.Start;
import com.obvitro.traktor.Traktor;

/**
 * On the home screen, tracks that onboarding was completed once the onboarding screen marked it
 * consumed; the mark is then cleared so it is tracked once.
 */
public class TrackOnboardingDecorator extends ActivityDeco {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only on a fresh create, so a recreated home screen does not count onboarding again.
        if (savedInstanceState != null) return;
        // Only an explicit TRUE counts; null and false are skipped.
        if (!Boolean.TRUE.equals(Start.Companion.getOnboardingConsumed())) return;

        Traktor.onboarding_completed.with().screen().value("discover").dispatch();
        Start.Companion.setOnboardingConsumed(null);
    }
}
