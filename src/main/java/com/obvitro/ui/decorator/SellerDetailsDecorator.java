/*
 * Drives a seller sign-up form: it reads its routing arguments when its scope starts, fills in the
 * email and country fields, validates the form, and posts the registration to the market users
 * endpoint. Request results come back through onStatusUpdate, keyed by request tag. A successful
 * registration updates and saves the account, then starts a second request for the user's photos.
 * That second result decides whether to post an EnterMarket event directly or go through
 * continueToNextScreen. The queue listener is registered in onEnterScope and removed in
 * onExitScope, so results only reach this decorator while its scope is alive.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.bus.SubTrack;
import com.cybetor.obvitro.plus.tasks.SubmitToMarketTask;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.SimCardDetection;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.addon.R;
import com.obvitro.extensions.XRealmKt;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.router.AbstractRouter;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.MarketUser;
import com.obvitro.sdk.Photos;
import com.obvitro.sdk.SellerData;
import com.obvitro.traktor.Traktor;
import com.obvitro.ui.util.AcidSnack;
import com.obvitro.upload.transaction.AddToMarketTransaction;
import com.obvitro.upload.transaction.MultiAddToMarketTransaction;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mortar.MortarScope;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerDetailsDecorator extends BindableDeco
        implements ObservableRequestQueue.Listener, Deco.InstigateGetLayoutId {

    /**
     * Bundle keys written by configFor and read back in onEnterScope, so both sides must keep
     * using these same constants.
     */
    public static final String FINISH = "finish";
    public static final String DRAFT_ID = "draftId";
    public static final String GROUP_DRAFT_ID = "draftGroupId";
    public static final String SOURCE = "source";
    /**
     * Tags that onStatusUpdate switches on to tell the registration result from the follow-up
     * photos result.
     */
    private static final String REQUEST_TAG = "SellerDetailsDecorator.REQUEST_TAG";
    private static final String REQUEST_FILTERED_PHOTOS_TAG = "SellerDetailsDecorator.REQUEST_FILTERED_PHOTOS_TAG";

    /**
     * When true, continueToNextScreen queues the draft or group upload before posting its event,
     * and a successful photo lookup never enters the market directly.
     */
    boolean shouldFinishActivity = false;

    public String source;
    public String draftId;
    public String groupId;

    @BindView(com.cybetor.obvitro.plus.R.id.focusable_view)
    LinearLayout focusableView;

    @BindView(com.cybetor.obvitro.plus.R.id.et_first_name)
    EditText firstNameText;

    @BindView(com.cybetor.obvitro.plus.R.id.et_last_name)
    EditText lastNameText;

    @BindView(com.cybetor.obvitro.plus.R.id.et_city)
    EditText cityText;

    @BindView(com.cybetor.obvitro.plus.R.id.et_country)
    EditText countryText;

    @BindView(com.cybetor.obvitro.plus.R.id.et_state)
    EditText stateText;

    @BindView(com.cybetor.obvitro.plus.R.id.et_street_address)
    EditText streetAddressText;

    @BindView(com.cybetor.obvitro.plus.R.id.et_zip)
    EditText zipText;

    @BindView(com.cybetor.obvitro.plus.R.id.progress_overlay)
    View progress;

    @BindView(com.cybetor.obvitro.plus.R.id.til_email)
    TextInputLayout emailTil;

    @BindView(com.cybetor.obvitro.plus.R.id.et_email)
    EditText emailText;

    @BindView(com.cybetor.obvitro.plus.R.id.parental_statement_error)
    TextView parentalStatementError;

    @BindView(R.id.checkbox)
    CheckBox checkBox;

    @BindView(com.cybetor.obvitro.plus.R.id.scroll_view)
    ScrollView scrollView;

    /**
     * ISO codes that block submission: isFormValid fails on them, and onCountryChanged shows an
     * error as soon as one is chosen.
     */
    private static final List<String> countriesWithoutPaypal
            = Arrays.asList("AF", "AI", "AM", "AO", "AQ", "AS", "AW", "AX", "AZ", "BD", "BF", "BI", "BJ", "BL", "BN", "BO", "BQ", "BT", "BV", "BY", "CC", "CD", "CF", "CG", "CI", "CK", "CM", "CU",
                    "CV", "CW", "CX", "DJ", "EG", "EH", "ER", "ET", "FK", "FM", "GA", "GG", "GH", "GM", "GN", "GQ", "GS", "GU", "GW", "GY", "HM", "HT", "IM", "IO", "IQ", "IR", "JE", "KG", "KH",
                    "KI", "KM", "KP", "LA", "LB", "LK", "LR", "LY", "ME", "MF", "MG", "MH", "MK", "ML", "MM", "MN", "MO", "MP", "MR", "MS", "MV", "NA", "NE", "NF", "NG", "NP", "NR", "NU", "PG",
                    "PK", "PM", "PN", "PR", "PS", "PY", "RW", "SB", "SD", "SH", "SJ", "SL", "SO", "SR", "SS", "ST", "SX", "SY", "SZ", "TD", "TF", "TG", "TJ", "TK", "TL", "TM", "TN", "TO", "TV",
                    "TZ", "UA", "UG", "UM", "UZ", "VA", "VC", "VG", "VI", "VU", "WF", "WS", "YE", "YT", "ZM", "ZW");

    /**
     * Kept on the decorator rather than the view, so a country picked earlier in this scope wins
     * in prepopulateCountry when the view is taken again.
     */
    public String selectedCountryIso = null;
    /**
     * Built once per scope entry; the popup menu item ids are indexes into this list, which
     * ClickListener uses to map a tap back to a Country.
     */
    private List<Country> countryList;

    /**
     * Registering here and unregistering in onExitScope pairs the queue listener with the scope's
     * lifetime; the four arguments fall back to false or null when absent.
     */
    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        App.queue.registerListener(this);
        countryList = initCountryCodes();
        shouldFinishActivity = getDecorated().getArguments().getBoolean(FINISH, false);
        source = getDecorated().getArguments().getString(SOURCE, null);
        draftId = getDecorated().getArguments().getString(DRAFT_ID, null);
        groupId = getDecorated().getArguments().getString(GROUP_DRAFT_ID, null);
    }

    /**
     * Runs after views are bound, so the bound fields used below are available here.
     */
    @Override
    public void onTakeView(View view, android.os.Bundle saved) {
        super.onTakeView(view, saved);

        // Below API 21, a view with the fake-shadow colour and dimension is inserted at child
        // index 1 of focusableView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // add a fake shadow view on old devices
            View shadow = new View(view.getContext());
            shadow.setBackgroundResource(com.cybetor.obvitro.plus.R.color.colorFakeShadowForOldDevices);
            focusableView.addView(shadow, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , shadow.getResources().getDimensionPixelSize(com.cybetor.obvitro.plus.R.dimen.fakeShadowForOldDevices))
            );
        }

        // The email input layout is made visible only when no usable cached email exists;
        // otherwise the field is pre-filled and getEmail can still fall back to the cache.
        String cachedEmail = getCachedEmail();
        if (TextUtils.isEmpty(cachedEmail)) {
            emailTil.setVisibility(View.VISIBLE);
        } else {
            emailText.setText(cachedEmail);
        }

        prepopulateCountry();
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        App.queue.unregisterListener(this);
    }

    /**
     * Pairs a localized display name with its ISO code; toString returns the name, so the plain
     * string form shows the name.
     */
    public static class Country {
        public String name;
        public String iso;

        public Country(String name, String iso) {
            this.name = name;
            this.iso = iso;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Builds one entry per ISO country code from the JVM, named in the device's default language;
     * for example, with English as default, "DE" gets the name "Germany".
     */
    public static ArrayList<Country> initCountryCodes() {
        String[] isoCountries = Locale.getISOCountries();
        ArrayList<Country> countries = new ArrayList<>(isoCountries.length);
        for (String s : isoCountries) {
            Locale locale = new Locale(Locale.getDefault().getLanguage(), s);
            countries.add(new Country(locale.getDisplayCountry(), s));
        }
        // Sorted with the default-locale Collator rather than String.compareTo, so accented names
        // sort next to their base letters instead of after "Z".
        Collections.sort(countries, countryComparator);
        return countries;
    }

    /**
     * A country chosen or prepopulated earlier in this scope wins, and only its tag is restored. Otherwise text
     * the user already has is left alone. Else the SIM country is used, falling back to the US.
     */
    private void prepopulateCountry() {
        if (selectedCountryIso != null) {
            countryText.setTag(selectedCountryIso);
        } else if (TextUtils.isEmpty(countryText.getText())) {
            String simIso = SimCardDetection.getCountrySimIso();

            if (!TextUtils.isEmpty(simIso)) {
                String simIsoUpperCase = simIso.toUpperCase();
                selectedCountryIso = simIsoUpperCase;
                countryText.setTag(simIsoUpperCase);
                countryText.setText(new Locale(Locale.getDefault().getLanguage(), simIsoUpperCase).getDisplayCountry());
            } else {
                selectedCountryIso = Locale.US.getCountry();
                countryText.setTag(Locale.US.getCountry());
                countryText.setText(new Locale(Locale.getDefault().getLanguage(), Locale.US.getCountry()).getDisplayCountry());
            }
        }
    }

    /**
     * Both the city and state editor actions hide the keyboard and consume the action by returning
     * true; only city also scrolls to the bottom.
     */
    @OnEditorAction({com.cybetor.obvitro.plus.R.id.et_city, com.cybetor.obvitro.plus.R.id.et_state})
    public boolean onEditorAction(TextView v) {
        hideKeyboard();
        if (v.getId() == com.cybetor.obvitro.plus.R.id.et_city) {
            scrollToBottom();
        }
        return true;
    }

    /**
     * Moving focus to focusableView after hiding the keyboard keeps the edit field from holding
     * focus and reopening the keyboard.
     */
    private void hideKeyboard() {
        Tools.hideKeyboard(getDecorated().view());
        focusableView.requestFocus();
    }

    /**
     * Scrolls by the height of the scroll view's single child, which reaches its end.
     */
    private void scrollToBottom() {
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
    }

    /**
     * One handler for three ids. Connect sends the registration and logs the confirm event only if
     * validation passes. Not now logs a skip and continues with photosReady false. Tapping the
     * label toggles the checkbox, which in turn fires onCheckedChanged.
     */
    @OnClick({com.cybetor.obvitro.plus.R.id.btnConnect, com.cybetor.obvitro.plus.R.id.btnNotNow, com.cybetor.obvitro.plus.R.id.checkbox_text})
    public void onClickCheckboxText(View v) {
        switch (v.getId()) {
            case com.cybetor.obvitro.plus.R.id.btnConnect:
                hideKeyboard();
                if (isFormValid()) {
                    registerMarketSeller();
                    Traktor.market_signup_confirm.with().screen().market_signup_form()
                            .dispatch();
                }
                break;
            case com.cybetor.obvitro.plus.R.id.btnNotNow:
                Traktor.market_signup_skip.with().screen().market_signup_form()
                        .dispatch();
                hideKeyboard();
                continueToNextScreen(false);
                break;
            case com.cybetor.obvitro.plus.R.id.checkbox_text:
                checkBox.toggle();
                break;
        }
    }

    /**
     * Relies on the country field's tag holding an ISO code, which prepopulateCountry or
     * ClickListener sets. The email comes from getEmail, so an empty field falls back to the
     * cached account email.
     */
    private void registerMarketSeller() {
        Account a = AccountUtils.account();
        MjolnirRequest r = ObviTro.path("/v2/market/users/" + a.user.id)
                .param("firstName", firstNameText.getText().toString())
                .param("lastName", lastNameText.getText().toString())
                .param("street1", streetAddressText.getText().toString())
                .param("city", cityText.getText().toString())
                .param("zip", zipText.getText().toString())
                .param("countryIso", countryText.getTag().toString())
                .param("state", stateText.getText().toString())
                .param("birthday", "1970-01-01")
                .param("email", getEmail())
                .with(a)
                .post().raw();
        // The tag is what routes this request's status updates to the registration branch of
        // onStatusUpdate.
        r.setTag(REQUEST_TAG);
        App.queue.add(r);

    }

    /**
     * Any throwable raised while handling an update, including a non-String tag, is caught here so
     * the queue listener returns normally.
     */
    @Override
    public void onStatusUpdate(Request r, int status, Object object) {
        try {
            switch ((String) r.getTag()) {
                default:
                    break;

                case REQUEST_TAG:
                    switch (status) {
                        default:
                            break;

                        // Statuses -1 and 0 show the progress overlay.
                        case -1:
                        case 0:
                            setProgress(true);
                            break;

                        // Statuses 1 and 3 hide the overlay; only when the payload is an Exception
                        // are the error snack and the MarketInterceptor error event shown.
                        case 1:
                        case 3:
                            setProgress(false);
                            if (object instanceof Exception) {
                                AcidSnack.get(getDecorated().activity()).showError((Throwable) object);
                                bus.post(new SubTrack.MarketInterceptor("error", null, ((Throwable) object).getMessage()).source(source));
                            }
                            break;
                        // Status 2 carries the response body as a String. The overlay is left
                        // visible on purpose: the photos request started below has no branch that
                        // shows progress, and its result hides the overlay.
                        case 2:
                            Account a = AccountUtils.account();
                            a.settings.account_market_seller = true;
                            a.sellerData = new SellerData();
                            try {
                                // Verified is true only when the response's marketUser.verified
                                // equals "1". If the JSON fails to parse, verified keeps its
                                // default, while the seller flag and email are still saved.
                                MarketUser marketUser = MarketUser.fromJSON(new JSONObject((String) object).getJSONObject("marketUser"));
                                a.sellerData.verified = "1".equals(marketUser.verified);
                            } catch (JSONException ignore) {
                            }
                            a.sellerData.email = getEmail();
                            a.save();

                            // The tag routes this request's result to the
                            // REQUEST_FILTERED_PHOTOS_TAG branch, which ends the flow.
                            MjolnirRequest photosRequest = ObviTro.path("/v2/users/me/photos")
                                    .param("marketFilter", "0,999")
                                    .with(AccountUtils.account())
                                    .get().raw();

                            photosRequest.setTag(REQUEST_FILTERED_PHOTOS_TAG);
                            App.queue.add(photosRequest);
                            break;
                    }
                    break;

                // Handles the photos lookup that only starts after a successful registration.
                case REQUEST_FILTERED_PHOTOS_TAG:

                    switch (status) {
                        default:
                            break;

                        case 1:
                        case 3:
                            setProgress(false);
                            if (object instanceof Exception) {
                                AcidSnack.get(getDecorated().activity()).showError((Throwable) object);
                                bus.post(new SubTrack.MarketInterceptor("error", null, ((Throwable) object).getMessage()).source(source));
                            }
                            break;

                        // A photos response that fails to parse takes the same
                        // continueToNextScreen(true) path as having no photos. The discover
                        // dismissal runs after either outcome.
                        case 2:
                            setProgress(false);
                            try {
                                Photos photos = Photos.fromJSON(new JSONObject((String) object).getJSONObject("photos"));

                                // enter the market directly when the activity should not finish and there are photos, else continue
                                if (!shouldFinishActivity && photos.total > 0) {
                                    bus.post(new OnTap.EnterMarket(6, source));
                                } else {
                                    continueToNextScreen(true);
                                }
                            } catch (Throwable t) {
                                continueToNextScreen(true);
                            }
                            DiscoverDataCoordinator.Companion.dismiss("join_market", false);
                            break;
                    }
                    break;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Clears the navigate debounce and runs any pending mission before deciding where to go. When
     * finishing, a draft id takes priority over a group id, and neither is required. photosReady
     * reaches only the group transaction; the single-draft one always gets true.
     */
    private void continueToNextScreen(boolean photosReady) {
        Debounce.clear("navigate");
        executeMarketMissionIntent();
        if (shouldFinishActivity) {
            if (!TextUtils.isEmpty(draftId)) {
                XRealmKt.executeForUpload(new AddToMarketTransaction(true, draftId), true);
            } else if (!TextUtils.isEmpty(groupId)) {
                XRealmKt.executeForUpload(new MultiAddToMarketTransaction(photosReady, groupId), true);
            }
            bus.post(new OnTap.EnterMarket(5, source));
        } else {
            bus.post(new OnTap.EnterMarket(3, source));
        }
    }

    /**
     * Consumes the static intent stored in SellerStartDecorator at most once: the finally block
     * nulls it even if the task throws, so it cannot run again on a later navigation.
     */
    private void executeMarketMissionIntent() {
        try {
            if (SellerStartDecorator.marketMissionIntent != null) {
                SubmitToMarketTask.withMission(
                        getDecorated().activity(),
                        SellerStartDecorator.marketMissionIntent.first,
                        SellerStartDecorator.marketMissionIntent.second,
                        source);
            }
        } catch (Throwable t) {
        } finally {
            // clean up
            SellerStartDecorator.marketMissionIntent = null;
        }
    }

    /**
     * The popup is rebuilt on every tap from countryList; any failure is logged through Log.crash
     * rather than thrown.
     */
    @OnClick(com.cybetor.obvitro.plus.R.id.et_country)
    public void onCountryPopup(View v) {
        try {
            PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.LEFT, R.attr.popupWindowStyle, 0);
            Menu menu = popup.getMenu();
            ForegroundColorSpan colorSpanWhite = new ForegroundColorSpan(getDecorated().activity().getResources().getColor(com.cybetor.obvitro.plus.R.color.colorTextPrimary_inverse_active));
            // Using the list index as the item id is what lets ClickListener recover the Country
            // with countries.get(item.getItemId()).
            for (int i = 0; i < countryList.size(); i++) {
                SpannableString spannableString = new SpannableString(countryList.get(i).name);
                spannableString.setSpan(colorSpanWhite, 0, spannableString.length(), 0);
                menu.add(0, i, Menu.NONE, spannableString);
            }
            // The listener gets the same list object used to build the menu, so every item id is a
            // valid index into it.
            popup.setOnMenuItemClickListener(new ClickListener(this, countryList, countryText));
            popup.show();
        } catch (Throwable t) {
            Log.crash("pakistani", t);
        }
    }

    /**
     * Holds the decorator and the edit text weakly, so a popup that outlives the screen does not
     * keep them alive; a cleared reference only skips that update.
     */
    private static class ClickListener implements PopupMenu.OnMenuItemClickListener {

        private WeakReference<SellerDetailsDecorator> weakDecorator;
        private List<Country> countries;
        private WeakReference<EditText> weakEditText;

        private ClickListener(SellerDetailsDecorator decorator, List<Country> countries, EditText editText) {
            this.weakDecorator = new WeakReference<>(decorator);
            this.countries = countries;
            this.weakEditText = new WeakReference<>(editText);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (weakEditText != null) {
                SellerDetailsDecorator decorator = weakDecorator.get();
                EditText editText = weakEditText.get();
                if (editText != null) {
                    Country country = countries.get(item.getItemId());
                    // The tag is set before the text so that onCountryChanged, fired by setText,
                    // reads the newly chosen ISO code.
                    editText.setTag(country.iso);
                    editText.setText(country.name);
                    if (decorator != null) {
                        decorator.selectedCountryIso = country.iso;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Checks every rule instead of stopping at the first failure, so all field errors show at
     * once. Fields are checked in the order email, first name, last name, street, zip, city. State
     * is not checked. A blocked country and an unchecked box only log an error here, and for the
     * country the visible error comes from onCountryChanged.
     */
    private boolean isFormValid() {
        List<EditText> notValidEditTexts = new ArrayList<>();
        Context ctx = checkBox.getContext();

        boolean formIsValid = true;

        String emailValue = getEmail();
        // An empty address and a malformed address get different messages and error codes; the
        // value comes from getEmail, so a cached email can satisfy an empty field.
        if (TextUtils.isEmpty(emailValue)) {
            showError(emailText, com.cybetor.obvitro.plus.R.string.error_email, "address");
            notValidEditTexts.add(emailText);
            formIsValid = false;
        } else if (!Tools.isValidEmail(emailValue)) {
            showError(emailText, com.cybetor.obvitro.plus.R.string.error_invalid_email, "email");
            notValidEditTexts.add(emailText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(firstNameText.getText())) {
            showError(firstNameText, com.cybetor.obvitro.plus.R.string.error_first_name, "first_name");
            notValidEditTexts.add(firstNameText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(lastNameText.getText())) {
            showError(lastNameText, com.cybetor.obvitro.plus.R.string.error_last_name, "last_name");
            notValidEditTexts.add(lastNameText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(streetAddressText.getText())) {
            showError(streetAddressText, com.cybetor.obvitro.plus.R.string.error_street_address, "street_address");
            notValidEditTexts.add(streetAddressText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(zipText.getText())) {
            showError(zipText, com.cybetor.obvitro.plus.R.string.error_zip, "zip");
            notValidEditTexts.add(zipText);
            formIsValid = false;
        }

        if (TextUtils.isEmpty(cityText.getText())) {
            showError(cityText, com.cybetor.obvitro.plus.R.string.error_city, "city");
            notValidEditTexts.add(cityText);
            formIsValid = false;
        }

        if (countriesWithoutPaypal.contains(countryText.getTag().toString())) {
            trackError(ctx, "country");
            formIsValid = false;
        }

        boolean shouldScrollToBottomOfScrollView = false;
        // The statement error sits near the bottom of the form, so a scroll there is flagged; it
        // is used only when no text field is invalid.
        if (!checkBox.isChecked()) {
            parentalStatementError.setVisibility(View.VISIBLE);
            shouldScrollToBottomOfScrollView = true;
            trackError(ctx, "age");
            formIsValid = false;
        }

        // Scrolls to the first invalid field in check order; for example, if both zip and email
        // are empty, it scrolls to the email field.
        if (notValidEditTexts.size() > 0) {
            EditText wrongEditText = notValidEditTexts.get(0);
            scrollView.scrollTo(0, wrongEditText.getTop());
        } else if (shouldScrollToBottomOfScrollView) {
            scrollToBottom();
        }

        return formIsValid;
    }

    /**
     * Each text-change handler clears only its own field's error, so the error text goes away as
     * soon as the user edits that field.
     */
    @OnTextChanged(com.cybetor.obvitro.plus.R.id.et_first_name)
    void onFirstNameChanged() {
        Tools.error.removeError(firstNameText);
    }

    @OnTextChanged(com.cybetor.obvitro.plus.R.id.et_last_name)
    void onLastNameChanged() {
        Tools.error.removeError(lastNameText);
    }

    @OnTextChanged(com.cybetor.obvitro.plus.R.id.et_street_address)
    void onStreetAddressChanged() {
        Tools.error.removeError(streetAddressText);
    }

    @OnTextChanged(com.cybetor.obvitro.plus.R.id.et_zip)
    void onZipChanged() {
        Tools.error.removeError(zipText);
    }

    @OnTextChanged(com.cybetor.obvitro.plus.R.id.et_city)
    void onCityChanged() {
        Tools.error.removeError(cityText);
    }

    @OnTextChanged(com.cybetor.obvitro.plus.R.id.et_email)
    void onEmailChanged() {
        Tools.error.removeError(emailText);
    }

    /**
     * Reads the tag rather than the text, which works because both prepopulateCountry and
     * ClickListener set the tag before the text.
     */
    @OnTextChanged(com.cybetor.obvitro.plus.R.id.et_country)
    void onCountryChanged() {
        String iso = (String) countryText.getTag();
        if (countriesWithoutPaypal.contains(iso)) {
            showError(countryText, com.cybetor.obvitro.plus.R.string.error_paypal, "paypal");
        } else {
            Tools.error.removeError(countryText);
        }
    }

    /**
     * Only hides the error when the box is checked; unchecking does not show it again until the
     * next validation.
     */
    @OnCheckedChanged(R.id.checkbox)
    void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            parentalStatementError.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error on the field and logs the error code, for example "zip" for an empty zip.
     */
    private void showError(EditText editText, @StringRes int stringRes, String screenName) {
        Tools.error.showError(editText, stringRes);
        trackError(editText.getContext(), screenName);
    }

    /**
     * Skips the event whenever Debounce.d returns true for this key with a 333 ms window. Since
     * one validation pass can call this several times in a row, not every failed rule may be
     * logged.
     */
    private void trackError(Context context, String screenName) {
        if (Debounce.d("market_signup_error", 333L)) return;
        Traktor.market_signup_error.with().screen()
                .value(Track.currentPageFromContext(context))
                .error_code(screenName)
                .dispatch();
    }

    /**
     * The null check allows calls when the progress view is not bound.
     */
    public void setProgress(boolean run) {
        if (progress != null) {
            progress.setVisibility(run ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * compare reads collator only when called, by which time class setup has assigned collator, so
     * declaring it below this field is harmless.
     */
    private static Comparator<Country> countryComparator = new Comparator<Country>() {
        @Override
        public int compare(Country o1, Country o2) {
            return collator.compare(o1.name, o2.name);
        }
    };

    private static final Collator collator = Collator.getInstance(Locale.getDefault());

    /**
     * Treats the literal string "null" stored on the account like a missing email.
     */
    private String getCachedEmail() {
        String result = App.the().account().email;
        if ("null".equals(result)) {
            result = null;
        }
        return result;
    }

    /**
     * Prefers the trimmed field text and falls back to the cached email when that is empty; for
     * example, a field holding only spaces trims to "", so the account's email is used.
     */
    private String getEmail() {
        String result = null;

        if (emailText != null && emailText.getText() != null) {
            result = emailText.getText().toString().trim();
        }

        if (TextUtils.isEmpty(result)) {
            result = getCachedEmail();
        }

        return result;
    }

    /**
     * Fills the bundle that onEnterScope reads back, only when the configuration is a Map; it
     * always returns true.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object configuration, Bundle bundle) {
        if (configuration instanceof Map) {
            // A missing or non-boolean FINISH value becomes false, since Boolean.valueOf turns
            // "null" or any text other than "true" (in any case) into false.
            bundle.putBoolean(FINISH, Boolean.valueOf(String.valueOf(((Map) configuration).get(FINISH))));
            // Each route parameter is copied only when the params map exists and holds the key;
            // otherwise null is stored.
            bundle.putString(SOURCE, context.getParams() != null && context.getParams().get(SOURCE) != null ? (String) context.getParams().get(SOURCE) : null);
            bundle.putString(DRAFT_ID, context.getParams() != null && context.getParams().get(DRAFT_ID) != null ? (String) context.getParams().get(DRAFT_ID) : null);
            bundle.putString(GROUP_DRAFT_ID, context.getParams() != null && context.getParams().get(GROUP_DRAFT_ID) != null ? (String) context.getParams().get(GROUP_DRAFT_ID) : null);
        }
        return true;
    }

    /**
     * Supplies the layout whose ids the bound fields and handlers above refer to.
     */
    @Override
    public int getLayoutId() {
        return com.cybetor.obvitro.plus.R.layout.seller_details;
    }
}
