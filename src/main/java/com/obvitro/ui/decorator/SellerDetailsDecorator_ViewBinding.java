/*
 * Binds a SellerDetailsDecorator to the views of an inflated layout. The constructor looks up each
 * required view by id and assigns it to the target's fields. It also attaches text watchers, click
 * listeners and a check listener that forward to the target's handler methods. Each watcher is
 * kept with the view it was added to, so unbind() can remove exactly that watcher. unbind() clears
 * the target's view fields and listeners once; a second call throws IllegalStateException.
 */
package com.obvitro.ui.decorator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds the seller form's fields, the text watchers that clear a field's error (the country's
 * checks its tag), the buttons, the terms text and the statement checkbox; unbind() undoes every
 * assignment and listener.
 */
public class SellerDetailsDecorator_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); that null is how a repeated unbind is detected.
   */
  private SellerDetailsDecorator target;

  /**
   * These view fields are kept here rather than read back from the target's fields, because
   * unbind() nulls the target's fields before it removes the watchers.
   */
  private View onFirstNameChangedView;

  private TextWatcher onFirstNameChangedTextWatcher;

  private View onLastNameChangedView;

  private TextWatcher onLastNameChangedTextWatcher;

  private View onStreetAddressChangedView;

  private TextWatcher onStreetAddressChangedTextWatcher;

  private View onZipChangedView;

  private TextWatcher onZipChangedTextWatcher;

  private View onCityChangedView;

  private TextWatcher onCityChangedTextWatcher;

  private View onEmailChangedView;

  private TextWatcher onEmailChangedTextWatcher;

  private View onCountryChangedView;

  private TextWatcher onCountryChangedTextWatcher;

  /**
   * The three button views are kept only so unbind() can clear their click listeners.
   */
  private View btnConnectView;

  private View btnNotNowView;

  private View checkboxTextView;

  /**
   * Every lookup fails straight away if the id is missing from source, and the typed lookups also
   * fail if the view has an unexpected class.
   */
  @UiThread
  public SellerDetailsDecorator_ViewBinding(final SellerDetailsDecorator target, View source) {
    this.target = target;

    // view is reused as the scratch reference for each handler binding below.
    View view;
    target.focusableView = Utils.findRequiredViewAsType(source, R.id.focusable_view, "field 'focusableView'", LinearLayout.class);
    target.firstNameText = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'firstNameText'", EditText.class);
    target.lastNameText = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'lastNameText'", EditText.class);
    target.cityText = Utils.findRequiredViewAsType(source, R.id.et_city, "field 'cityText'", EditText.class);
    target.stateText = Utils.findRequiredViewAsType(source, R.id.et_state, "field 'stateText'", EditText.class);
    target.streetAddressText = Utils.findRequiredViewAsType(source, R.id.et_street_address, "field 'streetAddressText'", EditText.class);
    target.zipText = Utils.findRequiredViewAsType(source, R.id.et_zip, "field 'zipText'", EditText.class);
    // progress is taken as a plain View, so its class is not checked.
    target.progress = Utils.findRequiredView(source, R.id.progress_overlay, "field 'progress'");
    target.emailTil = Utils.findRequiredViewAsType(source, R.id.til_email, "field 'emailTil'", TextInputLayout.class);
    target.emailText = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'emailText'", EditText.class);
    target.parentalStatementError = Utils.findRequiredViewAsType(source, R.id.parental_statement_error, "field 'parentalStatementError'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    // The same view as firstNameText is looked up again, this time for the handler binding.
    view = Utils.findRequiredView(source, R.id.et_first_name, "method 'onFirstNameChanged'");
    onFirstNameChangedView = view;
    // Only onTextChanged forwards to the target. It fires on every edit, including setText from
    // code, and before afterTextChanged.
    onFirstNameChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onFirstNameChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onFirstNameChangedTextWatcher);
    // Same pattern as the first-name watcher: the handler runs on each text change and takes no
    // arguments.
    view = Utils.findRequiredView(source, R.id.et_last_name, "method 'onLastNameChanged'");
    onLastNameChangedView = view;
    onLastNameChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onLastNameChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onLastNameChangedTextWatcher);
    // stateText gets no watcher; only the fields bound here call a handler on change.
    view = Utils.findRequiredView(source, R.id.et_street_address, "method 'onStreetAddressChanged'");
    onStreetAddressChangedView = view;
    onStreetAddressChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onStreetAddressChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onStreetAddressChangedTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_zip, "method 'onZipChanged'");
    onZipChangedView = view;
    onZipChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onZipChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onZipChangedTextWatcher);
    view = Utils.findRequiredView(source, R.id.et_city, "method 'onCityChanged'");
    onCityChangedView = view;
    onCityChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onCityChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onCityChangedTextWatcher);
    // The email watcher sits on the same view as emailText, which is wrapped by emailTil.
    view = Utils.findRequiredView(source, R.id.et_email, "method 'onEmailChanged'");
    onEmailChangedView = view;
    onEmailChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onEmailChangedTextWatcher);
    // The country field opens the country popup on a tap and checks the picked country on a change.
    view = Utils.findRequiredView(source, R.id.et_country, "method 'onCountryChanged'");
    // Unlike the other fields, countryText is assigned from the handler-binding lookup, since the
    // same view carries both the watcher and the click listener.
    target.countryText = Utils.castView(view, R.id.et_country, "field 'countryText'", EditText.class);
    onCountryChangedView = view;
    onCountryChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onCountryChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onCountryChangedTextWatcher);
    // DebouncingOnClickListener drops a repeated tap that arrives before the previous one has been
    // handled, so the popup is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryPopup(p0);
      }
    });
    // All three views call onClickCheckboxText with the tapped view, so the target tells them
    // apart by that view.
    view = Utils.findRequiredView(source, R.id.btnConnect, "method 'onClickCheckboxText'");
    btnConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckboxText(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNotNow, "method 'onClickCheckboxText'");
    btnNotNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckboxText(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_text, "method 'onClickCheckboxText'");
    checkboxTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckboxText(p0);
      }
    });
    // The checkbox field and its listener are bound from one lookup; p1 is the new checked state.
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkBox' and method 'onCheckedChanged'");
    target.checkBox = Utils.castView(view, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SellerDetailsDecorator target = this.target;
    // Calling unbind twice is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.focusableView = null;
    target.firstNameText = null;
    target.lastNameText = null;
    target.cityText = null;
    target.stateText = null;
    target.streetAddressText = null;
    target.zipText = null;
    target.progress = null;
    target.emailTil = null;
    target.emailText = null;
    target.parentalStatementError = null;
    target.scrollView = null;
    // The country click listener and the checkbox listener are cleared through the target's fields
    // before those fields are nulled; the country watcher is removed below through the saved view.
    target.countryText.setOnClickListener(null);
    target.countryText = null;
    target.checkBox.setOnCheckedChangeListener(null);
    target.checkBox = null;

    ((TextView) onFirstNameChangedView).removeTextChangedListener(onFirstNameChangedTextWatcher);
    // Each watcher is removed from the exact view it was added to, then both references are
    // dropped so neither holds on to the target captured by the watcher.
    onFirstNameChangedTextWatcher = null;
    onFirstNameChangedView = null;
    ((TextView) onLastNameChangedView).removeTextChangedListener(onLastNameChangedTextWatcher);
    onLastNameChangedTextWatcher = null;
    onLastNameChangedView = null;
    ((TextView) onStreetAddressChangedView).removeTextChangedListener(onStreetAddressChangedTextWatcher);
    onStreetAddressChangedTextWatcher = null;
    onStreetAddressChangedView = null;
    ((TextView) onZipChangedView).removeTextChangedListener(onZipChangedTextWatcher);
    onZipChangedTextWatcher = null;
    onZipChangedView = null;
    ((TextView) onCityChangedView).removeTextChangedListener(onCityChangedTextWatcher);
    onCityChangedTextWatcher = null;
    onCityChangedView = null;
    ((TextView) onEmailChangedView).removeTextChangedListener(onEmailChangedTextWatcher);
    onEmailChangedTextWatcher = null;
    onEmailChangedView = null;
    ((TextView) onCountryChangedView).removeTextChangedListener(onCountryChangedTextWatcher);
    onCountryChangedTextWatcher = null;
    onCountryChangedView = null;
    // Clears the click listeners that forward to onClickCheckboxText on each of the three views.
    btnConnectView.setOnClickListener(null);
    btnConnectView = null;
    btnNotNowView.setOnClickListener(null);
    btnNotNowView = null;
    checkboxTextView.setOnClickListener(null);
    checkboxTextView = null;
  }
}
