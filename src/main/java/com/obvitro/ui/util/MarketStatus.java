/*
 * Reduces a photo's marketplace fields to one display status and to explanatory text. tell
 * combines the submission flag, the raw market status, the review status and the partner entries
 * into one derived code, and isPremium, info and resIdForMarketStatus start from that code. State
 * reads release needs from photo.market, and commercialStatus and info pick messages from its
 * flags in a fixed priority. Info keeps '+'-joined paragraph keys and expands them into string
 * resources only in toDescription.
 */
package com.obvitro.ui.util;

import android.content.res.Resources;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.obvitro.router.AbstractRouterLoader;
import com.obvitro.sdk.Partner;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Release;

import java.util.List;

/**
 * Helper class for marketplace status
 *
 * Marketplace status can mean one of those:
 * - marketplace entry status (does that picture belongs to marketplace)
 * - partner status (has that picture been selected for partner)
 * - premium status (has that picture been selected for premium)
 */
public class MarketStatus {
    /**
     * Returned by tell when App.isSelf rejects the photo's user, when the raw status has no case,
     * or when reading the photo throws.
     */
    public static final int UNKNOWN = -1;
    /**
     * marketplace entry status not available
     */
    public static final int NOT_ON_MARKET = 0;
    /**
     * Derived codes share numbers with the raw MARKET_STATUS_ values below (1 is
     * PENDING_VERIFICATION here but on hold in the raw field), so a value must be known to be raw
     * or derived before it is compared.
     */
    public static final int PENDING_VERIFICATION = 1;
    public static final int UNDER_REVIEW = 2;
    public static final int ON_MARKET = 3;
    public static final int NOT_SELECTED_FOR_MARKET = 6;

    /**
     * partner (premium) status
     */

    public static final int PREMIUM = 5;

    // aka at least one is on SUBMITTED/SELECTED
    public static final int SELECTED_FOR_PREMIUM = 4;

    /**
     * Raw values of photo.market.status.
     */
    public static final int MARKET_STATUS_ON_HOLD = 1;
    /**
     * Any raw value other than 1, 2, 3 or 5 reaches the default branch of tell and yields UNKNOWN.
     */
    public static final int MARKET_STATUS_EDITORIAL = 2;
    public static final int MARKET_STATUS_COMMERCIAL = 3;
    public static final int MARKET_STATUS_REFUSED = 5;

    public static final int MODEL_STATUS_NOT_NEEDED = 0;
    public static final int MODEL_STATUS_NEEDED = 1;
    public static final int MODEL_STATUS_PENDING = 2;
    public static final int MODEL_STATUS_AVAILABLE = 3;

    public static final int PROPERTY_STATUS_NOT_NEEDED = 0;
    public static final int PROPERTY_STATUS_NEEDED = 1;
    public static final int PROPERTY_STATUS_PENDING = 2;
    public static final int PROPERTY_STATUS_AVAILABLE = 3;

    public static final int PARTNER_STATUS_DESELECTED = 0;
    public static final int PARTNER_STATUS_SELECTED = 1;
    public static final int PARTNER_STATUS_SUBMITTED = 2;
    public static final int PARTNER_STATUS_ACCEPTED = 3;

    /**
     * tell treats every value other than REVIEWED as under review, while State counts releases as
     * in review only for PENDING, so a value of 1 is under review for tell but not for
     * reviewingReleases.
     */
    public static final int REVIEW_STATUS_PENDING = 0;
    public static final int REVIEW_STATUS_REVIEWED = 2;

    /**
     * Checks run in a fixed order: ownership, submission, refusal, then the raw status. Any
     * exception, such as from a null photo or market, is swallowed and yields UNKNOWN, so callers
     * never see a throw from here.
     */
    public static int tell(Photo photo) {
        try {
            if (!App.isSelf(photo.user)) return UNKNOWN;
            if (!photo.submittedToMarket) return NOT_ON_MARKET;

            // marketplace status; refused maps to not selected for market
            int marketStatus = (int) photo.market.status;
            if (marketStatus == MARKET_STATUS_REFUSED) return NOT_SELECTED_FOR_MARKET;

            switch (marketStatus) {
                case MARKET_STATUS_ON_HOLD:
                    return PENDING_VERIFICATION;
                case MARKET_STATUS_EDITORIAL:
                case MARKET_STATUS_COMMERCIAL:
                    // Editorial and commercial photos share this path, and a photo stays
                    // UNDER_REVIEW until review equals REVIEWED, whatever its partner entries say.
                    if (photo.market.reviewStatus != REVIEW_STATUS_REVIEWED) {
                        return UNDER_REVIEW;
                    } else {
                        boolean aggregatePremium = false;
                        boolean aggregateSelectedForPremium = false;
                        // Partner entries are OR-ed together, and a null list or entry is skipped.
                        // ON_SALE anywhere wins over SUBMITTED or SELECTED elsewhere: [SELECTED,
                        // ON_SALE] gives PREMIUM, [SUBMITTED, null] gives SELECTED_FOR_PREMIUM,
                        // and no match gives ON_MARKET.
                        if (photo.partnerStatus != null) {
                            for (Partner partner : photo.partnerStatus) {
                                if (partner == null) continue;
                                aggregateSelectedForPremium |= "SUBMITTED".equals(partner.status) ||
                                        "SELECTED".equals(partner.status);
                                aggregatePremium |= "ON_SALE".equals(partner.status);
                            }
                        }

                        if (aggregatePremium) return PREMIUM;
                        if (aggregateSelectedForPremium) return SELECTED_FOR_PREMIUM;

                        // available for commercial/editorial use
                        return ON_MARKET;
                    }
                default:
                    break;
            }
        } catch (Exception ex) {
            // do nothing
        }
        return UNKNOWN;
    }

    /**
     * A photo only submitted or selected by a partner already counts as premium here.
     */
    public static boolean isPremium(Photo photo) {
        int status = tell(photo);
        return status == PREMIUM || status == SELECTED_FOR_PREMIUM;
    }

    /**
     * The most specific check comes first: when both releases are needed, both single flags are
     * also true, so the combined case must precede them.
     */
    public static String commercialStatus(Photo photo) {
        Resources resources = App.the().getResources();
        try {
            State state = new State(photo);
            if (state.needsModelAndPropertyRelease) {
                return resources.getString(R.string.needs_model_and_property_releases);
            } else if (state.needsModelRelease) {
                return resources.getString(R.string.needs_model_releases);
            } else if (state.needsPropertyRelease) {
                return resources.getString(R.string.needs_property_releases);
            } else if (state.reviewingReleases) {
                return resources.getString(R.string.reviewing_releases);
            } else if (state.isCommercial) {
                return resources.getString(R.string.edit_screen_signup_ok);
            }
        } catch (Throwable t) {
            // do nothing
        }
        // Reached when no flag is set, for example by an editorial photo with no release needs, or
        // when building State throws.
        return resources.getString(R.string.under_review);
    }

    /**
     * Picks paragraphs from the code returned by tell plus the State flags. It returns null for
     * other statuses or when no flag matches, e.g. an ON_MARKET editorial photo with no release
     * needs. State is built outside any try, so a photo without market data throws here.
     */
    public static Info info(Photo photo) {
        int status = MarketStatus.tell(photo);
        MarketStatus.State state = new MarketStatus.State(photo);

        switch (status) {
            case ON_MARKET: // commercial
                if (state.needsModelAndPropertyRelease) return new Info("J+G", "market/info/release");
                else if (state.needsModelRelease) return new Info("H+G", "market/info/model_release");
                else if (state.needsPropertyRelease) return new Info("I+G", "market/info/property_release");
                else if (state.isCommercial) return new Info("F+G", "market/info/how_much");
                break;
            case UNDER_REVIEW:
                if (state.needsModelAndPropertyRelease) return new Info("A+C", "market/info/release");
                else if (state.needsModelRelease) return new Info("A+C", "market/info/model_release");
                else if (state.needsPropertyRelease) return new Info("A+C", "market/info/property_release");
                else if (state.isCommercial) return new Info("A", "market/info/under_review");
                break;
            case SELECTED_FOR_PREMIUM:
                if (state.isCommercial) return new Info("F+K1+G", "market/info/premium_collection");
                break;
            case PREMIUM:
                if (state.isCommercial) return new Info("F+K2+G", "market/info/premium_collection");
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Adds one per release whose status is in statuses, so three releases with statuses A, B, A
     * and the filter [A] give 2; a null list on either side gives 0.
     */
    public static int releasesCount(List<Release> releases, List<String> statuses) {
        int ret = 0;
        if (releases != null && statuses != null) {
            for (Release r : releases) {
                if (statuses.contains(r.status)) ret++;
            }
        }
        return ret;
    }

    /**
     * Any code without a case, UNKNOWN included, falls back to the not-on-market text.
     */
    public static int resIdForMarketStatus(int status) {
        switch (status) {
            case NOT_ON_MARKET:
                return R.string.not_on_market;
            case PENDING_VERIFICATION:
                return R.string.pending_verification;
            case UNDER_REVIEW:
                return R.string.under_review;
            case ON_MARKET:
                return R.string.on_market;
            case SELECTED_FOR_PREMIUM:
                return R.string.selected_for_premium;
            case PREMIUM:
                return R.string.premium;
            case NOT_SELECTED_FOR_MARKET:
                return R.string.not_selected_for_market;
            default:
                return R.string.not_on_market;
        }
    }

    /**
     * Flags are computed once from photo.market at construction and do not follow later changes to
     * the photo.
     */
    public static class State {
        boolean needsModelRelease;
        boolean needsPropertyRelease;
        boolean needsModelAndPropertyRelease;
        boolean reviewingReleases;
        boolean isCommercial;

        public State(Photo photo) {
            this.needsModelRelease = photo.market.modelStatus == MODEL_STATUS_NEEDED;
            this.needsPropertyRelease = photo.market.propertyStatus == PROPERTY_STATUS_NEEDED;
            this.needsModelAndPropertyRelease = needsPropertyRelease && needsModelRelease;
            // Model NOT_NEEDED, property NEEDED, review 0 and propertyAmount 1 give true; the same
            // with both amounts 0 give false.
            this.reviewingReleases = (photo.market.propertyStatus == PROPERTY_STATUS_AVAILABLE || photo.market.modelStatus == MODEL_STATUS_AVAILABLE ||
                            photo.market.propertyStatus == PROPERTY_STATUS_NOT_NEEDED || photo.market.modelStatus == MODEL_STATUS_NOT_NEEDED)
                            && photo.market.reviewStatus == REVIEW_STATUS_PENDING
                            && (photo.market.propertyAmount > 0 || photo.market.modelAmount > 0);
            this.isCommercial = photo.market.status == MARKET_STATUS_COMMERCIAL;
        }
    }

    public static class Info {
        String paragraphs;
        public final String path;

        public Info(String paragraphs, String path) {
            this.paragraphs = paragraphs;
            this.path = path;
        }

        public String toDescription() {
            // The plus is escaped because split takes a regex; "F+K1+G" becomes the names
            // market_info_F, market_info_K1 and market_info_G, joined by blank lines.
            String each[] = paragraphs.split("\\+");
            StringBuilder description = new StringBuilder();
            for (int i = 0; i < each.length; i++) {
                String expandedName = "market_info_" + each[i];
                int resId = AbstractRouterLoader.getResIDByName(App.the(), "R.string." + expandedName);
                description.append(App.the().getString(resId));
                if (i < each.length - 1) description.append("\n\n");
            }

            return description.toString();
        }
    }
}
