/*
 * Binds a ModelReleaseDecorator to the release form. Twenty-two required views are stored in the
 * target's fields. Eight of the text fields then get a watcher that calls that field's own
 * handler, and the three radio buttons get debounced click listeners that all call onSexChanged.
 * Each listener's view is found again by the same id as its field, so it is the view already
 * stored there; the binding keeps it together with its watcher. unbind() nulls every target field
 * first, then detaches each listener through the binding's own references, and it may run only
 * once.
 */
package com.obvitro.ui.decorator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Binds the model release form's fields, the text watchers that clear a field's error and the
 * gender buttons' click handler; unbind() undoes every assignment and listener.
 */
public class ModelReleaseDecorator_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled at the start of unbind(); null means the bindings are
   * already cleared.
   */
  private ModelReleaseDecorator target;

  /**
   * Each View and TextWatcher pair below is a view a watcher was added to, plus that watcher, kept
   * so unbind() can remove the same instance.
   */
  private View onFirstNameChangedView;

  private TextWatcher onFirstNameChangedTextWatcher;

  private View onLastNameChangedView;

  private TextWatcher onLastNameChangedTextWatcher;

  private View onParentFirstNameChangedView;

  private TextWatcher onParentFirstNameChangedTextWatcher;

  private View onParentLastNameChangedView;

  private TextWatcher onParentLastNameChangedTextWatcher;

  private View onStreetAddressChangedView;

  private TextWatcher onStreetAddressChangedTextWatcher;

  private View onZipChangedView;

  private TextWatcher onZipChangedTextWatcher;

  private View onCityChangedView;

  private TextWatcher onCityChangedTextWatcher;

  private View onEmailChangedView;

  private TextWatcher onEmailChangedTextWatcher;

  /**
   * The three radio buttons that hold a click listener, kept so unbind() can clear them.
   */
  private View maleView;

  private View femaleView;

  private View otherView;

  @UiThread
  public ModelReleaseDecorator_ViewBinding(final ModelReleaseDecorator target, View source) {
    this.target = target;

    View view;
    // Any required lookup throws IllegalStateException naming the field when the id is missing or
    // the view has another type, so the form layout must contain every one of these ids.
    target.firstNameText = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'firstNameText'", EditText.class);
    target.lastNameText = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'lastNameText'", EditText.class);
    target.parentFirstNameText = Utils.findRequiredViewAsType(source, R.id.et_parent_first_name, "field 'parentFirstNameText'", EditText.class);
    target.parentLastNameText = Utils.findRequiredViewAsType(source, R.id.et_parent_last_name, "field 'parentLastNameText'", EditText.class);
    target.streetAddressText = Utils.findRequiredViewAsType(source, R.id.et_street_address, "field 'streetAddressText'", EditText.class);
    target.zipText = Utils.findRequiredViewAsType(source, R.id.et_zip, "field 'zipText'", EditText.class);
    target.cityText = Utils.findRequiredViewAsType(source, R.id.et_city, "field 'cityText'", EditText.class);
    // State and country are bound, but no watcher is added to them below, so editing them calls no
    // target method.
    target.stateText = Utils.findRequiredViewAsType(source, R.id.et_state, "field 'stateText'", EditText.class);
    target.countryText = Utils.findRequiredViewAsType(source, R.id.et_country, "field 'countryText'", EditText.class);
    // The date picker gets no listener from this binding.
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.birthdate, "field 'datePicker'", DatePicker.class);
    target.checkBoxText = Utils.findRequiredViewAsType(source, R.id.checkbox_text, "field 'checkBoxText'", TextView.class);
    // sexNeeded, like the parent views below, is bound as a plain View with no listener.
    target.sexNeeded = Utils.findRequiredView(source, R.id.sex_needed, "field 'sexNeeded'");
    target.male = Utils.findRequiredViewAsType(source, R.id.male, "field 'male'", RadioButton.class);
    target.female = Utils.findRequiredViewAsType(source, R.id.female, "field 'female'", RadioButton.class);
    target.other = Utils.findRequiredViewAsType(source, R.id.other, "field 'other'", RadioButton.class);
    target.parentContainer = Utils.findRequiredView(source, R.id.parent_container, "field 'parentContainer'");
    target.parentExtraSpace = Utils.findRequiredView(source, R.id.parent_extra_space, "field 'parentExtraSpace'");
    target.parentInformation = Utils.findRequiredView(source, R.id.parent_information, "field 'parentInformation'");
    target.parentInformationHeadline = Utils.findRequiredView(source, R.id.parent_information_headline, "field 'parentInformationHeadline'");
    target.parentInformationSubline = Utils.findRequiredView(source, R.id.parent_information_subline, "field 'parentInformationSubline'");
    target.emailText = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'emailText'", EditText.class);
    target.emailTil = Utils.findRequiredViewAsType(source, R.id.til_email, "field 'emailTil'", TextInputLayout.class);
    // Same id as firstNameText above, so this is the same EditText; a plain View is enough here
    // because it is only cast to TextView to add the watcher.
    view = Utils.findRequiredView(source, R.id.et_first_name, "method 'onFirstNameChanged'");
    onFirstNameChangedView = view;
    onFirstNameChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The change details are dropped. The handler runs on every change, including text set in
        // code through setText.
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
    // Same pattern as the first name: one watcher per field, each calling its own handler with no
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
    // The parent fields get their watchers unconditionally, whatever the state of the parent
    // container.
    view = Utils.findRequiredView(source, R.id.et_parent_first_name, "method 'onParentFirstNameChanged'");
    onParentFirstNameChangedView = view;
    onParentFirstNameChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onParentFirstNameChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onParentFirstNameChangedTextWatcher);
    // Second parent field, wired the same way to onParentLastNameChanged.
    view = Utils.findRequiredView(source, R.id.et_parent_last_name, "method 'onParentLastNameChanged'");
    onParentLastNameChangedView = view;
    onParentLastNameChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onParentLastNameChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onParentLastNameChangedTextWatcher);
    // Street address edits go to onStreetAddressChanged.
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
    // Zip edits go to onZipChanged; the handler is not given the new text.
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
    // City edits go to onCityChanged.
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
    // Email edits go to onEmailChanged; emailTil, bound above, gets no listener.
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
    // These are click listeners, not checked-change listeners, so onSexChanged runs when the user
    // taps a button but not when a button is checked from code with setChecked.
    view = Utils.findRequiredView(source, R.id.male, "method 'onSexChanged'");
    maleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three buttons call the same handler with no argument, so it is not told which button
        // was tapped.
        target.onSexChanged();
      }
    });
    // Female button, wired the same way as male.
    view = Utils.findRequiredView(source, R.id.female, "method 'onSexChanged'");
    femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSexChanged();
      }
    });
    // Other button, wired the same way as male.
    view = Utils.findRequiredView(source, R.id.other, "method 'onSexChanged'");
    otherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSexChanged();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ModelReleaseDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else makes a second unbind() throw at the check above instead
    // of failing on the nulled references below.
    this.target = null;

    // Target fields go first; the listeners are removed afterwards through the binding's own view
    // references, which do not depend on these fields.
    target.firstNameText = null;
    target.lastNameText = null;
    target.parentFirstNameText = null;
    target.parentLastNameText = null;
    target.streetAddressText = null;
    target.zipText = null;
    target.cityText = null;
    target.stateText = null;
    target.countryText = null;
    target.datePicker = null;
    target.checkBoxText = null;
    target.sexNeeded = null;
    target.male = null;
    target.female = null;
    target.other = null;
    target.parentContainer = null;
    target.parentExtraSpace = null;
    target.parentInformation = null;
    target.parentInformationHeadline = null;
    target.parentInformationSubline = null;
    target.emailText = null;
    target.emailTil = null;

    ((TextView) onFirstNameChangedView).removeTextChangedListener(onFirstNameChangedTextWatcher);
    // With the watcher removed on the line above, both references are dropped, so the binding no
    // longer holds the view.
    onFirstNameChangedTextWatcher = null;
    onFirstNameChangedView = null;
    ((TextView) onLastNameChangedView).removeTextChangedListener(onLastNameChangedTextWatcher);
    onLastNameChangedTextWatcher = null;
    onLastNameChangedView = null;
    ((TextView) onParentFirstNameChangedView).removeTextChangedListener(onParentFirstNameChangedTextWatcher);
    onParentFirstNameChangedTextWatcher = null;
    onParentFirstNameChangedView = null;
    ((TextView) onParentLastNameChangedView).removeTextChangedListener(onParentLastNameChangedTextWatcher);
    onParentLastNameChangedTextWatcher = null;
    onParentLastNameChangedView = null;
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
    // Clearing the click listeners stops taps on the radio buttons from reaching the decorator
    // after unbind.
    maleView.setOnClickListener(null);
    maleView = null;
    femaleView.setOnClickListener(null);
    femaleView = null;
    otherView.setOnClickListener(null);
    otherView = null;
  }
}
