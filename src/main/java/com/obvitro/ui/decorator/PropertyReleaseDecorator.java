/*
 * Drives the property-release form: it fills the bound fields from a ReleaseRequest, checks the
 * user's input, and copies it back into a ReleaseRequest for submission. onTakeView builds three
 * pop-up pickers whose ids are releaseId plus a suffix, and onPopUpChanged, an Otto subscriber,
 * matches incoming events against those same ids to update field text, tags and the cached
 * category and country codes. The ownerAddressNeeded flag, driven by the owner checkbox, decides
 * together whether the owner address group is visible, validated and copied out. onDropView
 * detaches the pickers, so the next onTakeView builds fresh ones.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.SimCardDetection;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.router.RouterLoader;
import com.obvitro.sdk.ReleaseRequest;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.util.PopUpList;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PropertyReleaseDecorator extends BaseReleaseDecorator {

   /**
    * Each suffix is joined to releaseId to name one picker, and onPopUpChanged compares event ids
    * with the same joined strings, so both sides must change together.
    */
   public final static String PROPERTY_CATEGORY_SUFFIX = "_property_category";
   public final static String PROPERTY_COUNTRY_SUFFIX = "_property_country";
   public final static String OWNER_COUNTRY_SUFFIX = "_owner_country";
   @BindView(R.id.checkbox_text)
   TextView checkBoxText;
   @BindView(R.id.property_address)
   EditText propertyAddress;
   @BindView(R.id.property_city)
   EditText propertyCity;
   @BindView(R.id.property_zip)
   EditText propertyZIP;
   @BindView(R.id.property_state)
   EditText propertyState;
   @BindView(R.id.property_category)
   EditText propertyCategory;
   @BindView(R.id.property_country)
   EditText propertyCountry;
   @BindView(R.id.owner_country)
   EditText ownerCountry;
   @BindView(R.id.owner_first_name)
   EditText ownerFirstName;
   @BindView(R.id.owner_last_name)
   EditText ownerLastName;
   @BindView(R.id.owner_address)
   EditText ownerAddress;
   @BindView(R.id.owner_city)
   EditText ownerCity;
   @BindView(R.id.owner_zip)
   EditText ownerZIP;
   @BindView(R.id.owner_state)
   EditText ownerState;
   @BindView(R.id.owner_checkbox)
   CheckBox ownerCheckBox;
   @BindView(R.id.owner_email)
   EditText ownerEmailAddress;
   @BindView(R.id.owner_company)
   EditText ownerCompany;
   @BindView(R.id.owner_address_group)
   View ownerAddressGroup;

   /**
    * Null until the user picks a category in the pop-up; getData then sends a null property
    * description.
    */
   private PropertyCategory selectedPropertyCategory;
   /**
    * False until enableOwnerAdressNeeded is called; it controls visibility, the owner city, zip
    * and street checks in isFormValid, and whether getData copies the owner address.
    */
   private boolean ownerAddressNeeded;
   /**
    * ISO codes are kept apart from the display text, which holds a localized country name; setData
    * only fills them when empty, and onPopUpChanged overwrites them.
    */
   private String ownerCountryISO, propertyCountryISO;
   private PopUpList propertyCategoryPopUp;
   private PopUpList propertyCountryPopUp;
   private PopUpList ownerCountryPopUp;


   /**
    * Order matters: index i pairs with the string resource named property_category_i, so index 2
    * gives value OWN_PROPERTY with label property_category_2.
    */
   List<String> PROPERTY_VALUE = Arrays.asList("OWN_ARTWORK", "ARTWORK", "OWN_PROPERTY", "PROPERTY", "OWN_BRAND", "BRAND", "OTHER");

   /**
    * The pop-up item for a category: toString yields the localized label, while value holds the
    * code written to the release.
    */
   public class PropertyCategory {
      String name;
      String value;

      @Override
      public String toString() {
         return name;
      }
   }

   /**
    * Builds one category per PROPERTY_VALUE entry, resolving the label resource by name through
    * RouterLoader because the resource id is computed from the index.
    */
   List<PropertyCategory> propertyCategories() {
      int size = PROPERTY_VALUE.size();

      ArrayList<PropertyCategory> ret = new ArrayList<PropertyCategory>();
      for (int i = 0; i < size; i++) {
         PropertyCategory category = new PropertyCategory();
         int resId = RouterLoader.getResIDByName(App.the(), "R.string.property_category_" + i);
         category.name = App.the().getResources().getString(resId);
         category.value = PROPERTY_VALUE.get(i);

         ret.add(category);
      }

      return ret;
   }

   @Override
   public void onTakeView(View view, final Bundle savedInstance) {
      super.onTakeView(view, savedInstance);
      ModelReleaseDecorator.legalText(R.string.sign_release_disclaimer,
         new int[]{R.string.property_releases, R.string.signup_privacy},
         new String[]{"http://downloads.example/market/property_release.pdf", "http://downloads.example/market/privacy_policy_for_releases.pdf"},
         checkBoxText,
         R.color.green, R.color.green_active);

      // The picker id here must equal the one onPopUpChanged checks, or selections from this
      // picker are ignored.
      propertyCategoryPopUp = new PopUpList(releaseId + PROPERTY_CATEGORY_SUFFIX, propertyCategories());
      propertyCategoryPopUp.attach(propertyCategory);

      propertyCountryPopUp = new PopUpList(releaseId + PROPERTY_COUNTRY_SUFFIX, countryList);
      propertyCountryPopUp.attach(propertyCountry);

      ownerCountryPopUp = new PopUpList(releaseId + OWNER_COUNTRY_SUFFIX, countryList);
      ownerCountryPopUp.attach(ownerCountry);

      // The view is freshly bound, so the current flag is applied again to restore the owner
      // address group's visibility.
      enableOwnerAdressNeeded(ownerAddressNeeded);
   }

   @Override
   public void onDropView(View view) {
      if (propertyCategoryPopUp != null) {
         propertyCategoryPopUp.detach();
         propertyCategoryPopUp = null;
      }

      if (propertyCountryPopUp != null) {
         propertyCountryPopUp.detach();
         propertyCountryPopUp = null;
      }

      if (ownerCountryPopUp != null) {
         ownerCountryPopUp.detach();
         ownerCountryPopUp = null;
      }

      super.onDropView(view);
   }

   /**
    * Called by the owner checkbox handler with the checked state inverted, so a checked box hides
    * the owner address and stops requiring it.
    */
   public void enableOwnerAdressNeeded(boolean needed) {
      ownerAddressNeeded = needed;
      if (ownerAddressNeeded) {
         ownerAddressGroup.setVisibility(View.VISIBLE);
      }
      else {
         ownerAddressGroup.setVisibility(View.GONE);
      }
   }

   @Override
   protected int getFormLayoutId() {
      return R.layout.release_property_form;
   }

   @Override
   protected boolean isFormValid() {

      ArrayList<View> errors = new ArrayList<View>();

      boolean noErrors = true;
      //accept terms
      if (!checkBox.isChecked()) {
         errors.add(needAcceptTerms);
         needAcceptTerms.setVisibility(View.VISIBLE);
         noErrors = false;
      }
      //city
      if (TextUtils.isEmpty(propertyCity.getText())) {
         Tools.error.showError(propertyCity, R.string.error_city);
         errors.add(propertyCity);
         noErrors = false;
      }
      //zip
      if (TextUtils.isEmpty(propertyZIP.getText())) {
         Tools.error.showError(propertyZIP, R.string.error_zip);
         errors.add(propertyZIP);
         noErrors = false;
      }
      //street address
      if (TextUtils.isEmpty(propertyAddress.getText())) {
         Tools.error.showError(propertyAddress, R.string.error_street_address);
         errors.add(propertyAddress);
         noErrors = false;
      }
      //owner_last_name
      if (TextUtils.isEmpty(ownerLastName.getText())) {
         Tools.error.showError(ownerLastName, R.string.error_last_name);
         errors.add(ownerLastName);
         noErrors = false;
      }
      //owner_first_name
      if (TextUtils.isEmpty(ownerFirstName.getText())) {
         Tools.error.showError(ownerFirstName, R.string.error_first_name);
         errors.add(ownerFirstName);
         noErrors = false;
      }
      //owner_email
      String emailAddress = ownerEmailAddress.getText().toString();
      // An empty email gets error_email; a non-empty value such as "abc" gets error_invalid_email
      // only when Tools.isValidEmail rejects it.
      if (TextUtils.isEmpty(emailAddress)) {
         Tools.error.showError(ownerEmailAddress, R.string.error_email);
         errors.add(ownerEmailAddress);
         noErrors = false;
      }
      else if (!Tools.isValidEmail(emailAddress)) {
         Tools.error.showError(ownerEmailAddress, R.string.error_invalid_email);
         errors.add(ownerEmailAddress);
         noErrors = false;
      }

      //owner_city
      if (ownerAddressNeeded && TextUtils.isEmpty(ownerCity.getText())) {
         Tools.error.showError(ownerCity, R.string.error_city);
         errors.add(ownerCity);
         noErrors = false;
      }
      //owner_zip
      if (ownerAddressNeeded && TextUtils.isEmpty(ownerZIP.getText())) {
         Tools.error.showError(ownerZIP, R.string.error_zip);
         errors.add(ownerZIP);
         noErrors = false;
      }
      //owner_street_address
      if (ownerAddressNeeded && TextUtils.isEmpty(ownerAddress.getText())) {
         Tools.error.showError(ownerAddress, R.string.error_street_address);
         errors.add(ownerAddress);
         noErrors = false;
      }
      //property_category
      if (TextUtils.isEmpty(propertyCategory.getText())) {
         Tools.error.showError(propertyCategory, R.string.error_category);
         errors.add(propertyCategory);
         noErrors = false;
      }

      scrollToNearestView(errors);

      return noErrors;
   }

   @Override
   protected ReleaseRequest getData(ReleaseRequest release) {

      release.propertyDescription = selectedPropertyCategory != null ? selectedPropertyCategory.value : null;
      release.propertyStreet1 = propertyAddress.getText().toString();
      release.propertyZip = propertyZIP.getText().toString();
      release.propertyCity = propertyCity.getText().toString();
      release.propertyCountryIso = propertyCountryISO;
      release.propertyState = propertyState.getText().toString();

      release.ownerFirstName = ownerFirstName.getText().toString();
      release.ownerLastName = ownerLastName.getText().toString();
      release.ownerCompany = ownerCompany.getText().toString();
      release.ownerEmail = ownerEmailAddress.getText().toString();
      // When the owner address is not needed these fields are not touched, so they keep whatever
      // the passed request already held.
      if (ownerAddressNeeded) {
         release.ownerStreet1 = ownerAddress.getText().toString();
         release.ownerZip = ownerZIP.getText().toString();
         release.ownerCountryIso = ownerCountryISO;
         release.ownerState = ownerState.getText().toString();
         release.ownerCity = ownerCity.getText().toString();
      }

      return release;
   }

   @Override
   protected void setData(ReleaseRequest property, String propertyType) {
      super.setData(property, propertyType);

      // A propertyType of "MINE" selects the self-release headings; any other value, null
      // included, gets the generic release headings.
      if ("MINE".equals(propertyType)) {
         title.setText(R.string.sign_release_for_your_property);
         message.setText(R.string.release_self_sub_headline);
      }
      else {
         title.setText(R.string.release_form);
         message.setText(R.string.release_sub_headline);
      }

      // Owner name and email are seeded from the request's firstName, lastName and email fields,
      // not from owner-prefixed ones.
      ownerFirstName.setText(property.firstName);
      ownerLastName.setText(property.lastName);

      ownerAddress.setText(property.ownerStreet1);
      ownerZIP.setText(property.ownerZip);
      ownerCity.setText(property.ownerCity);
      ownerState.setText(property.ownerState);
      ownerEmailAddress.setText(property.email);

      // Fallback chain: the request's countryIso, then the SIM country, then US; with an empty
      // countryIso and no SIM country the result is "US".
      String country = property.countryIso;
      if (TextUtils.isEmpty(country)) {
         country = SimCardDetection.getCountrySimIso();
      }

      if (TextUtils.isEmpty(country)) {
         country = Locale.US.getCountry();
      }

      // An existing ISO code wins, so a country already picked in the pop-up survives a later
      // setData call.
      ownerCountryISO = TextUtils.isEmpty(ownerCountryISO) ? country : ownerCountryISO;
      propertyCountryISO = !TextUtils.isEmpty(propertyCountryISO) ? propertyCountryISO : country;

      // The tag keeps the ISO code while the text shows the name in the device language, for
      // example "DE" showing "Germany" under English.
      ownerCountry.setTag(ownerCountryISO);
      ownerCountry.setText(new Locale(Locale.getDefault().getLanguage(), ownerCountryISO).getDisplayCountry());

      propertyCountry.setTag(propertyCountryISO);
      propertyCountry.setText(new Locale(Locale.getDefault().getLanguage(), propertyCountryISO).getDisplayCountry());
   }

   @Subscribe
   public void onPopUpChanged(PopUpList.Event e) {
      if (e == null) return;

      if (TextUtils.equals(e.id, releaseId + PROPERTY_CATEGORY_SUFFIX)) {
         PropertyCategory propertyCategory = (PropertyCategory) e.item;
         this.propertyCategory.setTag(propertyCategory.value);
         this.propertyCategory.setText(propertyCategory.name);
         selectedPropertyCategory = propertyCategory;
      }

      if (TextUtils.equals(e.id, releaseId + PROPERTY_COUNTRY_SUFFIX)) {
         // The country pickers were built from countryList, so their items are cast to
         // SellerDetailsDecorator.Country.
         SellerDetailsDecorator.Country country = (SellerDetailsDecorator.Country) e.item;
         propertyCountry.setTag(country.iso);
         propertyCountry.setText(country.name);
         propertyCountryISO = country.iso;
      }

      if (TextUtils.equals(e.id, releaseId + OWNER_COUNTRY_SUFFIX)) {
         SellerDetailsDecorator.Country country = (SellerDetailsDecorator.Country) e.item;
         ownerCountry.setTag(country.iso);
         ownerCountry.setText(country.name);
         ownerCountryISO = country.iso;
      }
   }

   @Override
   @OnClick(R.id.checkbox_text)
   public void onCheckBoxTextTap(View v) {
      // Tapping the disclaimer text toggles the accept-terms checkbox next to it.
      checkBox.toggle();
   }

   @OnCheckedChanged(R.id.owner_checkbox)
   public void onOwnerCheckBoxChanged(boolean isChecked) {
      enableOwnerAdressNeeded(!isChecked);
   }

   @OnTextChanged(R.id.property_category)
   void onPropertyCategoryChanged() {
      Tools.error.removeError(propertyCategory);
   }

   @OnTextChanged(R.id.property_city)
   void onPropertyCityChanged() {
      Tools.error.removeError(propertyCity);
   }

   @OnTextChanged(R.id.property_zip)
   void onPropertyZipChanged() {
      Tools.error.removeError(propertyZIP);
   }

   @OnTextChanged(R.id.property_address)
   void onPropertyAddressChanged() {
      Tools.error.removeError(propertyAddress);
   }

   @OnTextChanged(R.id.owner_first_name)
   void onOwnerFirstNameChanged() {
      Tools.error.removeError(ownerFirstName);
   }

   @OnTextChanged(R.id.owner_last_name)
   void onOwnerLastNameChanged() {
      Tools.error.removeError(ownerLastName);
   }

   @OnTextChanged(R.id.owner_email)
   void onOwnerEmailChanged() {
      Tools.error.removeError(ownerEmailAddress);
   }

   @OnTextChanged(R.id.owner_zip)
   void onOwnerZIPChanged() {
      Tools.error.removeError(ownerZIP);
   }

   @OnTextChanged(R.id.owner_city)
   void onOwnerCityChanged() {
      Tools.error.removeError(ownerCity);
   }

   @OnTextChanged(R.id.owner_address)
   void onOwnerAddressChanged() {
      Tools.error.removeError(ownerAddress);
   }

   @Override
   public void trackNotNow() {
      Traktor.release_form_property_not_now.with().screen().value(trackScreenName).release_id(releaseId).photo_id(photoId).dispatch();
   }

   @Override
   public void trackSubmit(boolean isValid) {
      Traktor.release_form_property_submit.with().screen().value(trackScreenName).release_id(releaseId).is_valid(isValid ? "yes" : "no").photo_id(photoId).dispatch();
   }
}
