/*
 * Connects a PropertyReleaseDecorator to its inflated form. The constructor stores the form's
 * views in the target's fields, then attaches listeners that forward events to the target, and
 * unbind() reverses both steps. Each text watcher calls its on...Changed method on every edit. A
 * debounced click on the terms text calls onCheckBoxTextTap, and the owner checkbox passes its new
 * state to onOwnerCheckBoxChanged. Every view that gets a listener is kept here with that
 * listener, because removal needs the same instance. An instance binds once: after unbind() the
 * target is null, and a further unbind() throws.
 */
package com.obvitro.ui.decorator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Binds the property release form's fields, the text watchers that clear a field's error, the
 * disclaimer tap and the owner checkbox; unbind() undoes every assignment and listener.
 */
public class PropertyReleaseDecorator_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which also uses it as its already-cleared flag.
   */
  private PropertyReleaseDecorator target;

  /**
   * Each view that receives a watcher is paired with that watcher, so unbind() can remove exactly
   * the listener that was added.
   */
  private View onPropertyCategoryChangedView;

  private TextWatcher onPropertyCategoryChangedTextWatcher;

  private View onPropertyCityChangedView;

  private TextWatcher onPropertyCityChangedTextWatcher;

  private View onPropertyZipChangedView;

  private TextWatcher onPropertyZipChangedTextWatcher;

  private View onPropertyAddressChangedView;

  private TextWatcher onPropertyAddressChangedTextWatcher;

  private View onOwnerFirstNameChangedView;

  private TextWatcher onOwnerFirstNameChangedTextWatcher;

  private View onOwnerLastNameChangedView;

  private TextWatcher onOwnerLastNameChangedTextWatcher;

  private View onOwnerEmailChangedView;

  private TextWatcher onOwnerEmailChangedTextWatcher;

  private View onOwnerZIPChangedView;

  private TextWatcher onOwnerZIPChangedTextWatcher;

  private View onOwnerCityChangedView;

  private TextWatcher onOwnerCityChangedTextWatcher;

  private View onOwnerAddressChangedView;

  private TextWatcher onOwnerAddressChangedTextWatcher;

  /**
   * Terms text view, kept so unbind() can clear its click listener.
   */
  private View checkboxtextView;

  /**
   * Owner checkbox, kept so unbind() can clear its checked-change listener.
   */
  private View onOwnerCheckBoxChangedView;

  /**
   * Must run on the UI thread, since it reads views and adds listeners to them.
   */
  @UiThread
  public PropertyReleaseDecorator_ViewBinding(final PropertyReleaseDecorator target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from source or the view has another
    // type; the description string names the field in that error.
    target.checkBoxText = Utils.findRequiredViewAsType(source, R.id.checkbox_text, "field 'checkBoxText'", TextView.class);
    target.propertyAddress = Utils.findRequiredViewAsType(source, R.id.property_address, "field 'propertyAddress'", EditText.class);
    target.propertyCity = Utils.findRequiredViewAsType(source, R.id.property_city, "field 'propertyCity'", EditText.class);
    target.propertyZIP = Utils.findRequiredViewAsType(source, R.id.property_zip, "field 'propertyZIP'", EditText.class);
    target.propertyState = Utils.findRequiredViewAsType(source, R.id.property_state, "field 'propertyState'", EditText.class);
    target.propertyCategory = Utils.findRequiredViewAsType(source, R.id.property_category, "field 'propertyCategory'", EditText.class);
    target.propertyCountry = Utils.findRequiredViewAsType(source, R.id.property_country, "field 'propertyCountry'", EditText.class);
    target.ownerCountry = Utils.findRequiredViewAsType(source, R.id.owner_country, "field 'ownerCountry'", EditText.class);
    target.ownerFirstName = Utils.findRequiredViewAsType(source, R.id.owner_first_name, "field 'ownerFirstName'", EditText.class);
    target.ownerLastName = Utils.findRequiredViewAsType(source, R.id.owner_last_name, "field 'ownerLastName'", EditText.class);
    target.ownerAddress = Utils.findRequiredViewAsType(source, R.id.owner_address, "field 'ownerAddress'", EditText.class);
    target.ownerCity = Utils.findRequiredViewAsType(source, R.id.owner_city, "field 'ownerCity'", EditText.class);
    target.ownerZIP = Utils.findRequiredViewAsType(source, R.id.owner_zip, "field 'ownerZIP'", EditText.class);
    target.ownerState = Utils.findRequiredViewAsType(source, R.id.owner_state, "field 'ownerState'", EditText.class);
    target.ownerCheckBox = Utils.findRequiredViewAsType(source, R.id.owner_checkbox, "field 'ownerCheckBox'", CheckBox.class);
    target.ownerEmailAddress = Utils.findRequiredViewAsType(source, R.id.owner_email, "field 'ownerEmailAddress'", EditText.class);
    target.ownerCompany = Utils.findRequiredViewAsType(source, R.id.owner_company, "field 'ownerCompany'", EditText.class);
    // Kept as a plain View, so no type check is made for it.
    target.ownerAddressGroup = Utils.findRequiredView(source, R.id.owner_address_group, "field 'ownerAddressGroup'");
    // The property_category view is looked up again, this time to hang a watcher on it.
    // propertyState, propertyCountry, ownerCountry, ownerState and ownerCompany get no watcher, so
    // editing them calls nothing here.
    view = Utils.findRequiredView(source, R.id.property_category, "method 'onPropertyCategoryChanged'");
    onPropertyCategoryChangedView = view;
    // onTextChanged fires on every change, including text set from code. The target method takes
    // no arguments, so it only learns that the field changed, not what it now holds.
    onPropertyCategoryChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPropertyCategoryChanged();
      }
      // The other two callbacks are required by TextWatcher and stay empty.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onPropertyCategoryChangedTextWatcher);
    // The property city, zip and address fields follow the same steps: find the view, keep it,
    // build a watcher and attach it.
    view = Utils.findRequiredView(source, R.id.property_city, "method 'onPropertyCityChanged'");
    onPropertyCityChangedView = view;
    onPropertyCityChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPropertyCityChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onPropertyCityChangedTextWatcher);
    // Zip edits reach onPropertyZipChanged; the field itself is bound as propertyZIP.
    view = Utils.findRequiredView(source, R.id.property_zip, "method 'onPropertyZipChanged'");
    onPropertyZipChangedView = view;
    onPropertyZipChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPropertyZipChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onPropertyZipChangedTextWatcher);
    // The address watcher completes the property block.
    view = Utils.findRequiredView(source, R.id.property_address, "method 'onPropertyAddressChanged'");
    onPropertyAddressChangedView = view;
    onPropertyAddressChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPropertyAddressChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onPropertyAddressChangedTextWatcher);
    // The owner fields use the same steps, and each forwards to its own target method.
    view = Utils.findRequiredView(source, R.id.owner_first_name, "method 'onOwnerFirstNameChanged'");
    onOwnerFirstNameChangedView = view;
    onOwnerFirstNameChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOwnerFirstNameChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onOwnerFirstNameChangedTextWatcher);
    // Last name edits reach onOwnerLastNameChanged.
    view = Utils.findRequiredView(source, R.id.owner_last_name, "method 'onOwnerLastNameChanged'");
    onOwnerLastNameChangedView = view;
    onOwnerLastNameChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOwnerLastNameChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onOwnerLastNameChangedTextWatcher);
    // The owner_email view, bound as ownerEmailAddress, reports to onOwnerEmailChanged.
    view = Utils.findRequiredView(source, R.id.owner_email, "method 'onOwnerEmailChanged'");
    onOwnerEmailChangedView = view;
    onOwnerEmailChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOwnerEmailChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onOwnerEmailChangedTextWatcher);
    // ZIP watcher for the owner's address.
    view = Utils.findRequiredView(source, R.id.owner_zip, "method 'onOwnerZIPChanged'");
    onOwnerZIPChangedView = view;
    onOwnerZIPChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOwnerZIPChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onOwnerZIPChangedTextWatcher);
    // City watcher for the owner's address.
    view = Utils.findRequiredView(source, R.id.owner_city, "method 'onOwnerCityChanged'");
    onOwnerCityChangedView = view;
    onOwnerCityChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOwnerCityChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onOwnerCityChangedTextWatcher);
    // Address watcher, the last of the owner text fields.
    view = Utils.findRequiredView(source, R.id.owner_address, "method 'onOwnerAddressChanged'");
    onOwnerAddressChangedView = view;
    onOwnerAddressChangedTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOwnerAddressChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(onOwnerAddressChangedTextWatcher);
    // The terms text gets a click listener rather than a watcher.
    view = Utils.findRequiredView(source, R.id.checkbox_text, "method 'onCheckBoxTextTap'");
    checkboxtextView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has handled the
    // previous one, so a rapid double tap toggles only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // In BaseReleaseDecorator, onCheckBoxTextTap toggles the screen's terms checkbox when a
        // view is taken.
        target.onCheckBoxTextTap(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.owner_checkbox, "method 'onOwnerCheckBoxChanged'");
    onOwnerCheckBoxChangedView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // Fires whenever the state changes, from a tap or from setChecked in code, with the new
      // state in p1.
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is forwarded; the button itself is dropped.
        target.onOwnerCheckBoxChanged(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PropertyReleaseDecorator target = this.target;
    // A second unbind() fails loudly instead of removing listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the check above trips on any later call.
    this.target = null;

    // Nulling the fields lets the decorator outlive this view without holding on to it.
    target.checkBoxText = null;
    target.propertyAddress = null;
    target.propertyCity = null;
    target.propertyZIP = null;
    target.propertyState = null;
    target.propertyCategory = null;
    target.propertyCountry = null;
    target.ownerCountry = null;
    target.ownerFirstName = null;
    target.ownerLastName = null;
    target.ownerAddress = null;
    target.ownerCity = null;
    target.ownerZIP = null;
    target.ownerState = null;
    target.ownerCheckBox = null;
    target.ownerEmailAddress = null;
    target.ownerCompany = null;
    target.ownerAddressGroup = null;

    ((TextView) onPropertyCategoryChangedView).removeTextChangedListener(onPropertyCategoryChangedTextWatcher);
    // Removal needs the very watcher instance that was added; both the watcher and the view
    // references are then dropped so this binding holds no views.
    onPropertyCategoryChangedTextWatcher = null;
    onPropertyCategoryChangedView = null;
    ((TextView) onPropertyCityChangedView).removeTextChangedListener(onPropertyCityChangedTextWatcher);
    onPropertyCityChangedTextWatcher = null;
    onPropertyCityChangedView = null;
    ((TextView) onPropertyZipChangedView).removeTextChangedListener(onPropertyZipChangedTextWatcher);
    onPropertyZipChangedTextWatcher = null;
    onPropertyZipChangedView = null;
    ((TextView) onPropertyAddressChangedView).removeTextChangedListener(onPropertyAddressChangedTextWatcher);
    onPropertyAddressChangedTextWatcher = null;
    onPropertyAddressChangedView = null;
    ((TextView) onOwnerFirstNameChangedView).removeTextChangedListener(onOwnerFirstNameChangedTextWatcher);
    onOwnerFirstNameChangedTextWatcher = null;
    onOwnerFirstNameChangedView = null;
    ((TextView) onOwnerLastNameChangedView).removeTextChangedListener(onOwnerLastNameChangedTextWatcher);
    onOwnerLastNameChangedTextWatcher = null;
    onOwnerLastNameChangedView = null;
    ((TextView) onOwnerEmailChangedView).removeTextChangedListener(onOwnerEmailChangedTextWatcher);
    onOwnerEmailChangedTextWatcher = null;
    onOwnerEmailChangedView = null;
    ((TextView) onOwnerZIPChangedView).removeTextChangedListener(onOwnerZIPChangedTextWatcher);
    onOwnerZIPChangedTextWatcher = null;
    onOwnerZIPChangedView = null;
    ((TextView) onOwnerCityChangedView).removeTextChangedListener(onOwnerCityChangedTextWatcher);
    onOwnerCityChangedTextWatcher = null;
    onOwnerCityChangedView = null;
    ((TextView) onOwnerAddressChangedView).removeTextChangedListener(onOwnerAddressChangedTextWatcher);
    onOwnerAddressChangedTextWatcher = null;
    onOwnerAddressChangedView = null;
    // Clearing the click listener also releases the debouncer that captured target.
    checkboxtextView.setOnClickListener(null);
    checkboxtextView = null;
    ((CompoundButton) onOwnerCheckBoxChangedView).setOnCheckedChangeListener(null);
    // With its listener removed, later setChecked calls on the owner checkbox reach nothing here.
    onOwnerCheckBoxChangedView = null;
  }
}
