/*
 * Main screen host that assembles a set of decorators from intent extras, API level and account
 * state, binds them and applies the theme before the base onCreate runs. It then either sends the
 * Flutter path to FlutterPathActivity or installs a ScreenFrameLayout with an AnimationRunner
 * overlay. Back presses and activity results go first to a Presenter found through
 * getSystemService, then to the base class or LoginFactory. The type checks read navigation extras
 * and return false when the extras are missing or unreadable, because each catches the exception.
 */
package com.cybetor.obvitro.plus;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatDelegate;

import com.cybetor.obvitro.plus.fragment.AppRateDialog;

import com.obvitro.activity.AcidSnackDecorator;
import com.obvitro.activity.BaseModuleKt;
import com.obvitro.activity.DecoratedActivity;
import com.obvitro.activity.NavigationDecorator;
import com.obvitro.activity.SelectCoverPhotoDecorator;
import com.obvitro.activity.TrackAppStartDecorator;
import com.obvitro.activity.TrackOnboardingDecorator;
import com.obvitro.activity.TrackPageDecorator;
import com.obvitro.activity.TransitionDecorator;
import com.obvitro.activity.TranslucentNavigationWorkaround;
import com.obvitro.activity.UndoSnackDecorator;
import com.obvitro.activity.UploadToHomeDecorator;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.extensions.XBundleKt;
import com.obvitro.login.LoginFactory;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.view.AnimationRunner;
import com.obvitro.ui.view.ScreenFrameLayout;

public class MainActivity extends DecoratedActivity {

    public static final String ACTION_SIGNUP = "MainActivity.action.signUp";
    public static final String KEY_PHOTO_UPLOADED = "FutureMainActivity.key.photoUploaded";

    static {
        // Runs once when the class loads, before any instance is created, so vector drawables from
        // resources work for every screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

            // Reuses a builder passed in the launching intent so its decorators are kept; a fresh
            // builder is created when the cast result is null.
            DecoratedActivity.Builder builder = (DecoratedActivity.Builder) getBuilder(getIntent().getSerializableExtra("NavigationIntent.key.activityDecorators"));

            if (builder == null)
                builder = new DecoratedActivity.Builder();

            builder.addDecorator(AcidSnackDecorator.class)
                    .addDecorator(UndoSnackDecorator.class)
                    .addDecorator(TrackPageDecorator.class)
                    .addDecorator(UploadToHomeDecorator.class);

            BaseModuleKt.install(builder);

            // Exactly one of TransitionDecorator or NavigationDecorator is added; the cover-photo
            // branch below may remove it again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                builder.addDecorator(TransitionDecorator.class);
            } else {
                builder.addDecorator(NavigationDecorator.class);
            }

            // Added only when this instance is a Start.
            if (this instanceof Start) {
                builder.addDecorator(TrackAppStartDecorator.class);
            }

            if (isHome()) {
                builder.addDecorator(TrackOnboardingDecorator.class);
            }

            // Cover-photo selection gets SelectCoverPhotoDecorator and mission submission gets its
            // SubmitToMission variant.
            if (isSelectPhoto() || isMissionSubmit()) {

                builder.addDecorator(isSelectPhoto() ? SelectCoverPhotoDecorator.class : SelectCoverPhotoDecorator.SubmitToMission.class);

                // When the account already has photos, both transition decorators are removed,
                // because either one may have been added above.
                if (AccountUtils.account().user.totalPhotos != 0) {
                    builder.removeDecorator(TransitionDecorator.class);
                    builder.removeDecorator(NavigationDecorator.class);
                }

            }

            if (isReveal()) {
                // isReveal has already confirmed this extra is non-null; it holds the decorator
                // class to add.
                builder.addDecorator((Class) getIntent().getExtras().getSerializable("navigate.key.revealDecorator"));
            }

            if (TranslucentNavigationWorkaround.fixNeeded(this)) {
                builder.addDecorator(TranslucentNavigationWorkaround.class);
            }

            // All decorator choices are made before bind, and bind and the theme step both run
            // before super.onCreate.
            bind(builder);
            applyTheme(getTheme());

            super.onCreate(savedInstanceState);

                if (isFlutter()) {
                    // The Flutter screen can't show the user agreement: it shows here first, and
                    // once accepted this screen starts over (UserAgreementDecorator).
                    if (showPopup()) return;
                    // finish() follows the start so this activity leaves the back stack and the
                    // Flutter onboarding screen replaces it.
                    Intent intent = new Intent(this, FlutterPathActivity.class);
                    intent.putExtra("flutterPath", "onboarding");
                    startActivity(intent);
                    finish();
                    return;
                }

            ScreenFrameLayout contentView = null;

            // A NullPointerException while building the content view is logged. contentView then
            // stays null and the activity finishes before any further setup.
            try {
                contentView = new ScreenFrameLayout(this);
                contentView.setId(R.id.screen_layout);
                setContentView(contentView);
            } catch (NullPointerException e) {
                Log.e(MainActivity.class.getSimpleName(), "Could not inflate content view", e);
            }

            if (contentView == null) {
                finish();
                return;
            }

            // A full-size overlay added to the content view with its own id, so it can be found by
            // that id.
            AnimationRunner animationRunner = new AnimationRunner(this);
            animationRunner.setId(R.id.animation_runner);
            contentView.addView(animationRunner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The popup is shown only on a first creation, not after a state restore; home counts
            // the launch for the rate prompt when no other popup was shown.
            if (savedInstanceState == null) {
                if (!showPopup() && isHome()) AppRateDialog.onAppOpen(this);
            }

    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets only the title of the toolbar view, when one exists; super is not called, so the
        // window title is left unchanged.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        DeviceInfo.get(this);  // result unused, called for its side effect
    }

    @Override
    public void finishAfterTransition() {
        // Runs the decorated pre-finish step before the framework's transition finish.
        beforeFinishAfterTransition();
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the first chance to consume the press. Then the base class's
        // backPressed(), and only then the default handling, whose IllegalStateException is
        // swallowed.
        Presenter presenter = (Presenter) getSystemService(BasePresenter.PRESENTER_SERVICE);
        if (presenter != null && presenter.onBackPressed()) {
            return;
        }

        if (backPressed()) {
            return;
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the presenter after the base handling and then to LoginFactory;
        // any Throwable from LoginFactory is ignored.
        Presenter presenter = (Presenter) getSystemService(BasePresenter.PRESENTER_SERVICE);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
        try {
            LoginFactory.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
        }
    }

    /**
     * Missing extras raise inside the try, so this returns false.
     */
    private boolean isSelectPhoto() {
        try {
            return "coverPhoto".equals(getIntent().getExtras().getString("NavIntent.key.typeString"));
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isMissionSubmit() {
        try {
            return "mission_submit".equals(getIntent().getExtras().getString("NavIntent.key.typeString"));
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isReveal() {
        try {
            return getIntent().getExtras().getSerializable("navigate.key.revealDecorator") != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isDialog() {
        try {
            return isDialog(getIntent().getExtras());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDialog(Bundle bundle) {
        return XBundleKt.isDialog(bundle);
    }

    public boolean isHome() {
        try {
            return isHome(getIntent().getExtras());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The empty default means a missing type never matches a non-empty type.
     */
    public boolean is(String type) {
        try {
            return getIntent().getExtras().getString("NavIntent.key.typeString", "").equals(type);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * getInt returns 0 for a missing key, so such a bundle is not home. A null bundle throws here,
     * which the instance isHome catches.
     */
    public static boolean isHome(Bundle bundle) {
        return bundle.getInt("NavIntent.key.type") == 31;
    }

    /**
     * A null bundle or a missing "flutter" flag gives false.
     */
    public boolean isFlutter() {
        Bundle bundle = getExtras();
        return bundle != null && bundle.getBoolean("flutter");
    }

    /**
     * Returns null unless the flutter flag is set.
     */
    public String flutterPath() {
        return isFlutter() ? getExtras().getString("flutterPath") : null;
    }
}
