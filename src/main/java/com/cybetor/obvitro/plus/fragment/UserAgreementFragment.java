/*
 * Shows a consent dialog that decides whether the app may use the network. canIntoInternetz
 * decides this from a static flag, a SIM region check and a stored "remember" preference, and
 * showIfNecessary shows the dialog only when that returns false. The body text carries a clickable
 * privacy-policy span that opens PrivacyFragment. Accepting sets the static flag, saves it when
 * the box is checked, sends a tracking event and dismisses; the other button ends the process. The
 * static flag lasts only for the process lifetime, so the saved preference is what carries consent
 * across restarts.
 */
package com.cybetor.obvitro.plus.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.callback.BetterClickableSpan;
import com.cybetor.obvitro.plus.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.plus.utils.BlackBox;
import com.cybetor.obvitro.plus.utils.Persistence;
import com.cybetor.obvitro.plus.utils.SimCardDetection;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.utils.Threading;

public class UserAgreementFragment extends DialogFragment {

  @BindView(R.id.remember_permission)
  CheckBox checkBox;
  @BindView(R.id.agreement_body)
  TextView agreement;

  Unbinder unbinder;
  /**
   * True only on a fresh creation, not after a state restore, so the display event is sent once
   * per real showing.
   */
  boolean firstTimeDisplayed;

  /**
   * Process-wide cache of the consent result; nothing in this class sets it back to false, so once
   * true canIntoInternetz stops reading prefs.
   */
  public static boolean grantedPermission = false;

  public static String SHARED_PREF = UserAgreementFragment.class.getSimpleName() + ".retain";
  public static String KEY_GRANTED_FOREVER = Persistence.key(UserAgreementFragment.class, "grantedForever");

  public static final String TAG = UserAgreementFragment.class.getCanonicalName() + ".TAG";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A null bundle means a new creation rather than a recreation after a configuration change.
    firstTimeDisplayed = savedInstanceState == null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Outside taps and the back key are both disabled, so the user has to press accept or close
    // app.
    getDialog().setCanceledOnTouchOutside(false);
    setCancelable(false);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    View view = inflater.inflate(R.layout.frag_user_agreement, container, false);
    // Binding must happen before checkBox and agreement are used below; the returned Unbinder is
    // released in onDestroyView.
    unbinder = ButterKnife.bind(this, view);

    String privacyPolicy = App.the().getString(R.string.obvitro_privacy_policy);
    String bodyText = App.the().getString(R.string.user_agreement_body, privacyPolicy);
    SpannableStringBuilder sb = new SpannableStringBuilder(bodyText);
    // The policy text was substituted into the body, so its first occurrence marks the clickable
    // range; e.g. body "Read X now" with policy "X" gives start 5 and end 6.
    int start = bodyText.indexOf(privacyPolicy);
    int end = start + privacyPolicy.length();
    int color = App.the().getResources().getColor(R.color.colorTextPrimary);
    int activeColor = App.the().getResources().getColor(R.color.colorTextPrimary_active);
    sb.setSpan(new BetterClickableSpan(new PrivacyListener(getFragmentManager()), color, activeColor), start,
      end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    agreement.setText(sb);
    // The custom movement method is what makes taps on the span reach PrivacyListener.
    agreement.setMovementMethod(BetterLinkMovementMethod.getInstance());

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (firstTimeDisplayed) {
      firstTimeDisplayed = false;

      // Posted to the UI queue, so the event is sent after the current callback returns rather
      // than inline.
      Threading.UI.post(new Runnable() {
        @Override
        public void run() {
          // notify huawei policy
          new Track.Event("permission request").param("permission", "huawei_permissions")
            .param("action", "display").send();
        }
      });
    }
  }

  @Override
  public int getTheme() {
    return R.style.ObviTro_Theme_Compat_Settings_Dialog;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Set after super.onStart so the dialog's window gets full width with a height that follows
    // its content.
    Window window = getDialog().getWindow();
    int width = ViewGroup.LayoutParams.MATCH_PARENT;
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    window.setLayout(width, height);
  }

  @OnClick(R.id.accept)
  void accept() {
    // Only a checked box saves consent; otherwise it lasts only as long as the static flag in this
    // process.
    if (checkBox.isChecked()) {
      prefs().edit()
        .putBoolean(KEY_GRANTED_FOREVER, true)
        .apply();
    }

    grantedPermission = true;
    BlackBox.obtainEnemyBase();
    new Track.Event("permission request").param("permission", "huawei_permissions")
      .param("action", checkBox.isChecked() ? "accept_and_remember" : "accept_now").send();
    dismiss();
  }

  @OnClick(R.id.close_app)
  void closeApp() {
    // Ends the whole process with status 0 instead of just closing the dialog.
    System.exit(0);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The null guard keeps a second call from unbinding twice, since the field is cleared right
    // after.
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  public static void showIfNecessary(FragmentManager manager) {
    // Returns early when consent is already known or there is no manager to show on;
    // canIntoInternetz runs first, so it may read prefs even when manager is null.
    if (canIntoInternetz() || manager == null)
      return;

    new UserAgreementFragment().show(manager, TAG);
  }

  public static SharedPreferences prefs() {
    return App.the().getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
  }

  public static boolean canIntoInternetz() {
    // Recomputed only while false: a SIM that SimCardDetection does not flag grants at once, a
    // flagged one depends on the saved remember flag; e.g. a non-flagged SIM sets true and later
    // calls skip prefs.
    if (!grantedPermission)
      grantedPermission = !SimCardDetection.isChina() || prefs().getBoolean(KEY_GRANTED_FOREVER, false);

    return grantedPermission;
  }

  /**
   * Click handler for the policy span, holding the manager given when the span was built.
   */
  public static class PrivacyListener implements View.OnClickListener {
    FragmentManager fragmentManager;

    public PrivacyListener(FragmentManager fragmentManager) {
      this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
      // Any exception from showing the policy dialog is swallowed so a tap cannot crash the
      // agreement dialog.
      try {
        new PrivacyFragment().show(fragmentManager, PrivacyFragment.TAG);
      } catch (Exception e) {
      }
    }
  }
}
