/*
 * Drives a model release form: it fills the fields from a ReleaseRequest, checks them, and writes
 * them back into a request. setData picks the headline by role and restores name, address,
 * country, birth date and gender, and the birth date decides whether parental mode shows the
 * parent fields. isFormValid and getData read that same parental flag, so the parent names are
 * required and copied only while it is on. The country comes from a popup whose events are matched
 * against the release id. The disclaimer gets tappable links that open documents in a browser.
 */
package com.obvitro.ui.decorator;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.callback.BetterClickableSpan;
import com.cybetor.obvitro.plus.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.plus.utils.SimCardDetection;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.activity.BaseActivity;
import com.obvitro.sdk.ReleaseRequest;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.util.PopUpList;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ModelReleaseDecorator extends BaseReleaseDecorator {

    @BindView(R.id.et_first_name) EditText firstNameText;
    @BindView(R.id.et_last_name) EditText lastNameText;
    @BindView(R.id.et_parent_first_name) EditText parentFirstNameText;
    @BindView(R.id.et_parent_last_name) EditText parentLastNameText;
    @BindView(R.id.et_street_address) EditText streetAddressText;
    @BindView(R.id.et_zip) EditText zipText;
    @BindView(R.id.et_city) EditText cityText;
    @BindView(R.id.et_state) EditText stateText;
    @BindView(R.id.et_country) EditText countryText;
    @BindView(R.id.birthdate) DatePicker datePicker;
    @BindView(R.id.checkbox_text) TextView checkBoxText;
    @BindView(R.id.sex_needed) View sexNeeded;
    @BindView(R.id.male) RadioButton male;
    @BindView(R.id.female) RadioButton female;
    @BindView(R.id.other) RadioButton other;
    @BindView(R.id.parent_container) View parentContainer;
    @BindView(R.id.parent_extra_space) View parentExtraSpace;
    @BindView(R.id.parent_information) View parentInformation;
    @BindView(R.id.parent_information_headline) View parentInformationHeadline;
    @BindView(R.id.parent_information_subline) View parentInformationSubline;
    @BindView(R.id.et_email) EditText emailText;
    @BindView(R.id.til_email) TextInputLayout emailTil;

    /**
     * ISO code sent as countryIso; setData fills it from the request, the SIM or a US fallback,
     * and onCountryChanged replaces it.
     */
    private String selectedCountryIso = null;
    /**
     * While true, the parent name fields are shown, validated and copied into the request.
     */
    private boolean parentalMode;

    private PopUpList countryListPopUp;

    @Override
    protected int getFormLayoutId() {
        return R.layout.release_model_form;
    }

    @Override
    public void onTakeView(View v, Bundle extras) {
        super.onTakeView(v, extras);

        // The popup is keyed by releaseId, which onCountryChanged checks so it accepts only this
        // form's selections.
        countryListPopUp = new PopUpList(releaseId, countryList);
        countryListPopUp.attach(countryText);

        // The two link labels are paired by index with the two document URLs, and both share the
        // same normal and pressed colors.
        legalText(R.string.sign_release_disclaimer,
                new int[]{R.string.model_releases, R.string.signup_privacy},
                new String[]{"http://dl.example/market/model_release.pdf", "http://dl.example/market/privacy_policy_for_releases.pdf"},
                checkBoxText, R.color.green, R.color.green_active);
    }

    @Override
    public void onDropView(View v) {
        // The popup is detached before the base class drops the view, and then cleared so a later
        // onTakeView builds a fresh one.
        if (countryListPopUp != null) {
            countryListPopUp.detach();
            countryListPopUp = null;
        }
        super.onDropView(v);
    }

    /**
     * Runs every check instead of stopping at the first one, so all failing fields show their
     * errors together. Each failing view is collected, and scrollToNearestView receives the whole
     * list at the end.
     */
    @Override
    protected boolean isFormValid() {

        boolean formIsValid = true;
        ArrayList<View> viewsWithError = new ArrayList<>();

        // did you scroll al the way down
        // and press the checkbox?
        if (!checkBox.isChecked()) {
            // show the accept-terms hint
            viewsWithError.add(needAcceptTerms);
            needAcceptTerms.setVisibility(View.VISIBLE);

            formIsValid = false;
        }

        if (TextUtils.isEmpty(cityText.getText())) {
            Tools.error.showError(cityText, R.string.error_city);
            viewsWithError.add(cityText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(zipText.getText())) {
            Tools.error.showError(zipText, R.string.error_zip);
            viewsWithError.add(zipText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(streetAddressText.getText())) {
            Tools.error.showError(streetAddressText, R.string.error_street_address);
            viewsWithError.add(streetAddressText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(lastNameText.getText())) {
            Tools.error.showError(lastNameText, R.string.error_last_name);
            viewsWithError.add(lastNameText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(firstNameText.getText())) {
            Tools.error.showError(firstNameText, R.string.error_first_name);
            viewsWithError.add(firstNameText);
            formIsValid = false;
        }

        // The parent name checks apply only while parental mode is on, so hidden parent fields
        // never block submission.
        if (parentalMode && TextUtils.isEmpty(parentFirstNameText.getText())) {
            Tools.error.showError(parentFirstNameText, R.string.error_first_name);
            viewsWithError.add(parentFirstNameText);
            formIsValid = false;
        }

        if (parentalMode && TextUtils.isEmpty(parentLastNameText.getText())) {
            Tools.error.showError(parentLastNameText, R.string.error_last_name);
            viewsWithError.add(parentLastNameText);
            formIsValid = false;
        }

        // An empty address gets the missing-email message, and a non-empty one that fails
        // Tools.isValidEmail gets the invalid-email message, never both.
        String email = emailText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Tools.error.showError(emailText, R.string.error_email);
            viewsWithError.add(emailText);
            formIsValid = false;
        } else if (!Tools.isValidEmail(email)) {
            Tools.error.showError(emailText, R.string.error_invalid_email);
            viewsWithError.add(emailText);
            formIsValid = false;
        }

        // One of the three gender buttons must be checked; otherwise the hint stays visible until
        // onSexChanged hides it.
        if (!male.isChecked() && !female.isChecked() && !other.isChecked()) {
            viewsWithError.add(sexNeeded);
            sexNeeded.setVisibility(View.VISIBLE);
            formIsValid = false;
        }

        scrollToNearestView(viewsWithError);

        return formIsValid;
    }

    /**
     * Read entered data and send it to 'req'.
     * Return 'req'.
     *
     * @param req instance of ReleaseRequest
     * @return passed in 'req'
     */
    @Override
    protected ReleaseRequest getData(ReleaseRequest req) {
        req.firstName = firstNameText.getText().toString();
        req.lastName = lastNameText.getText().toString();
        // Outside parental mode the request keeps whatever parent names it already held.
        if(parentalMode) {
            req.parentFirstName = parentFirstNameText.getText().toString();
            req.parentLastName = parentLastNameText.getText().toString();
        }
        req.street1 = streetAddressText.getText().toString();
        req.zip = zipText.getText().toString();
        req.city = cityText.getText().toString();
        req.state = stateText.getText().toString();
        req.email = emailText.getText().toString();
        req.countryIso = selectedCountryIso;
        // The birth date is always read from the picker, even in child mode where setData left it
        // at today.
        final Date dateFromDatePicker = getDateFromDatePicker(datePicker);
        req.birthdate = BIRTHDAY_FORMAT.format(dateFromDatePicker);

        // If no gender button is checked, req.gender is left unchanged.
        if(male.isChecked()) req.gender = "MALE";
        else if(female.isChecked()) req.gender = "FEMALE";
        else if(other.isChecked()) req.gender = "OTHER";

        return req;
    }

    /**
     * "SELF" and "MY_KID" get their own headlines, and any other role, including null, gets the
     * generic form.
     */
    @Override
    protected void setData(ReleaseRequest req, String role) {
        super.setData(req, role);

        // detect what kind of
        // form we are sypposed
        // to display
        enum Mode {
            self, child, none;
        }

        Mode mode;
        if ("SELF".equals(role)) {
            title.setText(R.string.sign_release_for_yourself);
            message.setText(R.string.release_self_sub_headline);
            mode = Mode.self;

        } else if ("MY_KID".equals(role)) {
            title.setText(R.string.sign_release_for_your_child);
            message.setText(R.string.release_self_sub_headline);
            // Child mode turns parental mode on directly; the other modes set it only through the
            // birth date.
            enableParentalMode(true);
            mode = Mode.child;

        } else {
            title.setText(R.string.release_form);
            message.setText(R.string.release_sub_headline);
            mode = Mode.none;
        }

        // In child mode the request's name fills the parent fields, and the model name fields are
        // left untouched.
        if (mode != Mode.child) {
            firstNameText.setText(req.firstName);
            lastNameText.setText(req.lastName);

        } else {
            parentFirstNameText.setText(req.firstName);
            parentLastNameText.setText(req.lastName);
        }

        streetAddressText.setText(req.street1);
        zipText.setText(req.zip);
        cityText.setText(req.city);
        stateText.setText(req.state);
        emailText.setText(req.email);

        selectedCountryIso = req.countryIso;
        if (TextUtils.isEmpty(selectedCountryIso)) {
            // Fallback using SIM-Card country as a best guess for country selection in case we do not know it yet:
            selectedCountryIso = SimCardDetection.getCountrySimIso();
        }

        // The tag and selectedCountryIso hold the ISO code, while the text shows the country name
        // in the device language. For example, code "DE" under an English default locale shows
        // "Germany".
        if (!TextUtils.isEmpty(selectedCountryIso)) {
            countryText.setTag(selectedCountryIso);
            Locale countryLocale = new Locale(Locale.getDefault().getLanguage(), selectedCountryIso);
            String country = countryLocale.getDisplayCountry();
            countryText.setText(country);
        } else {
            // With neither a stored nor a SIM country, US is chosen, so countryIso is never left
            // empty by this path.
            selectedCountryIso = Locale.US.getCountry();
            countryText.setTag(selectedCountryIso);
            Locale countryLocale = new Locale(Locale.getDefault().getLanguage(), Locale.US.getCountry());
            String country = countryLocale.getDisplayCountry();
            countryText.setText(country);
        }

        // cal starts at now; in child mode it stays there, so the picker opens on today.
        Calendar cal = Calendar.getInstance();
        if (mode != Mode.child) {
            // Default is allways 18 years
            // thus we set the the year from
            // 'now' minus 18 years
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 18);

            // the user might not have a birthdate
            // thus we do a try-catch-swallow block
            try {
                // When parsing succeeds, the picker starts at the stored date and onDateChanged
                // sets parental mode from that age. On failure, cal keeps the 18-years-back
                // default and parental mode is left as it was.
                Date date = BIRTHDAY_FORMAT.parse(req.birthdate);
                cal.setTime(date);
                onDateChanged(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } catch (Exception e) {

            }
        }
        // The listener attached here is what keeps parental mode in step with later date changes
        // by the user.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener(this));

        // Gender is restored only outside child mode, and a button is checked only when the
        // request holds its exact upper-case value.
        if (mode != Mode.child) {
            male.setChecked("MALE".equals(req.gender));
            female.setChecked("FEMALE".equals(req.gender));
            other.setChecked("OTHER".equals(req.gender));
        }
    }

    @Override
    public void trackNotNow() {
        // Both tracking events carry the screen name, release id and photo id; the submit event
        // adds is_valid as "yes" or "no".
        Traktor.release_form_model_not_now.with()
                .screen().value(trackScreenName)
                .release_id(releaseId)
                .photo_id(photoId)
                .dispatch();
    }

    @Override
    public void trackSubmit(boolean isFormValid) {
        Traktor.release_form_model_submit.with()
                .screen()
                .value(trackScreenName)
                .release_id(releaseId)
                .is_valid(isFormValid ? "yes" : "no")
                .photo_id(photoId)
                .dispatch();
    }

    /**
     * Each edit clears only that field's error; the other errors stay until the next validation.
     */
    @OnTextChanged(R.id.et_first_name) void onFirstNameChanged() {
        Tools.error.removeError(firstNameText);
    }

    @OnTextChanged(R.id.et_last_name) void onLastNameChanged() {
        Tools.error.removeError(lastNameText);
    }

    @OnTextChanged(R.id.et_parent_first_name) void onParentFirstNameChanged() {
        Tools.error.removeError(parentFirstNameText);
    }

    @OnTextChanged(R.id.et_parent_last_name) void onParentLastNameChanged() {
        Tools.error.removeError(parentLastNameText);
    }

    @OnTextChanged(R.id.et_street_address) void onStreetAddressChanged() {
        Tools.error.removeError(streetAddressText);
    }

    @OnTextChanged(R.id.et_zip) void onZipChanged() {
        Tools.error.removeError(zipText);
    }

    @OnTextChanged(R.id.et_city) void onCityChanged() {
        Tools.error.removeError(cityText);
    }

    @OnTextChanged(R.id.et_email) void onEmailChanged() {
        Tools.error.removeError(emailText);
    }

    /**
     * Any gender choice hides the hint that isFormValid shows.
     */
    @OnClick({R.id.male, R.id.female, R.id.other}) void onSexChanged() {
        sexNeeded.setVisibility(View.GONE);
    }

    /**
     * Parental mode applies when the birth date is not before the same day 18 years back, with the
     * month zero-based as in Calendar and DatePicker. Example: a date 17 years ago lies after the
     * threshold, so the parent fields appear, while one 30 years ago hides them. A date exactly 18
     * years back still counts, because its time of day is taken after the threshold's.
     */
    public void onDateChanged(int year, int month, int dayOfMonth) {
        Calendar yes = Calendar.getInstance();
        yes.set(Calendar.YEAR, yes.get(Calendar.YEAR) - 18);

        Calendar selected = Calendar.getInstance();
        selected.set(year, month, dayOfMonth);

        enableParentalMode(!selected.before(yes));
    }

    @Subscribe
    public void onCountryChanged(PopUpList.Event countryChange) {
        // A null event or an event from another popup is ignored; the item is cast to
        // SellerDetailsDecorator.Country.
        if ((countryChange != null) && TextUtils.equals(countryChange.id, releaseId)) {
            SellerDetailsDecorator.Country country = (SellerDetailsDecorator.Country) countryChange.item;
            countryText.setTag(country.iso);
            countryText.setText(country.name);
            selectedCountryIso = country.iso;
        }
    }

    /**
     * The flag and all five parent-related views are switched together, so visibility always
     * matches what validation requires.
     */
    void enableParentalMode(boolean yes) {
        parentalMode = yes;
        if (parentalMode) {
            parentContainer.setVisibility(View.VISIBLE);
            parentExtraSpace.setVisibility(View.VISIBLE);
            parentInformation.setVisibility(View.VISIBLE);
            parentInformationHeadline.setVisibility(View.VISIBLE);
            parentInformationSubline.setVisibility(View.VISIBLE);
        } else {
            parentContainer.setVisibility(View.GONE);
            parentExtraSpace.setVisibility(View.GONE);
            parentInformation.setVisibility(View.GONE);
            parentInformationHeadline.setVisibility(View.GONE);
            parentInformationSubline.setVisibility(View.GONE);
        }
    }

    boolean isInParentalMode() {
        return parentalMode;
    }

    public static class UrlTapListener implements View.OnClickListener {
        final String url;

        public UrlTapListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            try {
                // Opens the URL with an ACTION_VIEW intent from the activity found for the view's
                // context. Any failure, such as no app handling the intent, is logged rather than
                // thrown.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                BaseActivity.findActivity(v.getContext()).startActivity(browserIntent);
            } catch (Exception e) {
                Log.e("urlTap", "failed starting activity", e);
            }
        }
    }

    public static class OnDateChangedListener implements DatePicker.OnDateChangedListener {

        /**
         * Held weakly so the picker does not keep the decorator reachable; once it is collected,
         * get() returns null and the resulting exception is swallowed.
         */
        WeakReference<ModelReleaseDecorator> modelReleaseDecorator;

        public OnDateChangedListener(ModelReleaseDecorator modelReleaseDecorator) {
            this.modelReleaseDecorator = new WeakReference<>(modelReleaseDecorator);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                modelReleaseDecorator.get().onDateChanged(year, monthOfYear, dayOfMonth);
            } catch (Throwable t) {
                // swallow
            }
        }

    }

    /**
     * Formats text with the resolved link labels as arguments, then makes the first occurrence of
     * each label tappable, opening the targetUrl at the same index. Example: a label 7 characters
     * long found at index 40 gets a span from 40 to 47. Each label must appear in the formatted
     * text, since a missing one gives index -1, which setSpan rejects. targetUrl needs at least as
     * many entries as link.
     */
    public static void legalText(@StringRes int text,
                                 @StringRes int[] link,
                                 String[] targetUrl,
                                 TextView target,
                                 @ColorRes int colorNormal,
                                 @ColorRes int colorActive) {

        Resources res = App.the().getResources();

        String[] links = new String[link.length];
        for(int i=0;i<link.length;i++) {
            links[i] = res.getString(link[i]);
        }

        String rawText = App.the().getString(text, (Object[]) links);
        Spannable spannableText = new SpannableStringBuilder(rawText);

        int normal = App.the().getResources().getColor(colorNormal);
        int active = App.the().getResources().getColor(colorActive);

        for(int i=0;i<link.length;i++) {

            int iStart = rawText.indexOf(links[i]);
            int iEnd = iStart + links[i].length();
            final UrlTapListener tapListener = new UrlTapListener(targetUrl[i]);
            spannableText.setSpan(new BetterClickableSpan(tapListener, normal, active, true), iStart, iEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        target.setText(spannableText);
        // The link movement method is what makes the clickable spans respond to taps.
        target.setMovementMethod(BetterLinkMovementMethod.getInstance());
    }

}
