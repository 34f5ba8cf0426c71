/*
 * Keeps one process-wide set of user properties that may only be changed inside transactions. get
 * builds the accepted-value table and the shared root instance on first use. begin copies the
 * current map into a child instance; the typed Value helpers or param write into that child, and
 * commit validates every key and value before replacing the parent's map. Parent and child share
 * one callback list, so listeners on the root hear each commit's result or error. tearDown empties
 * that list and drops the instance, so the next get rebuilds the table and starts with no values.
 */
package com.obvitro.traktor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProperties
{
    /**
     * Whitelist of property names checked at commit. Each name here also needs an entry in
     * ACCEPTED_VALUES, because commit reads that entry's size straight after this check.
     */
    public static List<String>                 ACCEPTED_PARAMS = Arrays.asList("push_permission", "storage_permission",
            "vision_enabled", "newsletter_enabled", "vision_supported", "push_settings_market",
            "push_settings_community_updates", "push_settings_community_interactions", "location_status",
            "device_class", "total_photos", "market_photos", "premium_photos", "followers", "followings",
            "market_status", "install_type", "launch_type", "utm_campaign", "ab_new_home", "ab_signup",
            "gallery_total_images", "gallery_scanned_images", "gallery_suggested_images",
            "gallery_suggested_images_alltime", "gallery_score_91_100", "gallery_score_86_90", "gallery_score_81_85",
            "gallery_score_76_80", "gallery_score_71_75", "gallery_score_61_70", "gallery_score_51_60",
            "gallery_score_0_50");
    /**
     * Stays null until the first get, since only init fills it.
     */
    public static HashMap<String, List<Object>> ACCEPTED_VALUES;

    /**
     * Current property values. In a transaction child this starts as a copy of the parent's map,
     * and it is what commit validates, compares and merges.
     */
    private HashMap<String, Object> params;
    /**
     * Set only on children made by begin and null on the root. value and clear use this to refuse
     * work outside a transaction.
     */
    private UserProperties parent;
    /**
     * The same list object is handed to every child made by begin, so adding or removing a
     * listener on either side affects both.
     */
    private ArrayList<Callback> callbacks = new ArrayList<>();

    /**
     * Root instance created lazily by get and cleared by tearDown.
     */
    private static UserProperties sInstance;

    /**
     * Thrown by value or clear when the instance was not made by begin.
     */
    public static class IllegalOperation extends RuntimeException
    {
        public IllegalOperation(String msg)
        {
            super(msg);
        }
    }

    /**
     * Thrown during commit for a key not in ACCEPTED_PARAMS; it keeps the offending name.
     */
    public static class IllegalPropertyName extends RuntimeException
    {
        String propertyName;

        public IllegalPropertyName(String name)
        {
            super("illegal property: "+name);
            this.propertyName = name;
        }
    }

    /**
     * Thrown during commit when a property with a non-empty accepted list gets null or a value
     * outside that list.
     */
    public static class IllegalPropertyValue extends RuntimeException
    {
        String propertyName;
        Object propertyValue;

        public IllegalPropertyValue(String name, Object value)
        {
            super("value: "+value+" is illegal for property: "+name);
            this.propertyName = name;
            this.propertyValue = value;
        }
    }

    /**
     * onCommit gets the change flag, the child's map and the parent's values as they were before
     * the merge. onCommitError gets the exception that stopped the commit instead.
     */
    public interface Callback
    {
        void onCommit(boolean valuesChanged, HashMap<String, Object> newParams, HashMap<String, Object> resultParams);
        void onCommitError(RuntimeException re);
    }

    public UserProperties()
    {
        // A root starts empty and has no parent, so callers must go through begin to set anything.
        params = new HashMap<>();
    }

    private UserProperties(UserProperties other)
    {
        this.parent = other;
        // The copy is shallow, so keys can be added or removed in the child without touching the
        // parent until commit.
        this.params = new HashMap<>(other.params);
        this.callbacks = other.callbacks;
    }

    /**
     * Rebuilds the table from scratch. get calls it only when no instance exists, so after
     * tearDown the next get builds it again.
     */
    private static void init()
    {
        // an empty list means any value is accepted
        ACCEPTED_VALUES = new HashMap<String, List<Object>>();
        // Strings in these lists must match the setter strings in the nested classes exactly,
        // because commit checks membership with contains, which uses equals.
        ACCEPTED_VALUES.put("push_permission",                          Arrays.asList("enabled", "disabled", "unknown"));
        ACCEPTED_VALUES.put("storage_permission",                       Arrays.asList("enabled", "disabled", "unknown"));

        // Properties with an empty list accept any value, null included, because commit only
        // checks non-empty lists.
        ACCEPTED_VALUES.put("vision_enabled",                           Collections.emptyList());

        ACCEPTED_VALUES.put("newsletter_enabled",                       Collections.emptyList());

        ACCEPTED_VALUES.put("vision_supported",                         Collections.emptyList());

        // User specific push settings for their market
        ACCEPTED_VALUES.put("push_settings_market",                     Arrays.asList("enabled", "disabled", "unknown"));

        // User specific push settings for community updates
        ACCEPTED_VALUES.put("push_settings_community_updates",          Arrays.asList("enabled", "disabled", "unknown"));

        // User specific push settings for community interactions
        ACCEPTED_VALUES.put("push_settings_community_interactions",     Arrays.asList("enabled_all", "enabled_some", "disabled", "unknown"));

        // Whether the user has granted location access or not
        ACCEPTED_VALUES.put("location_status",                          Arrays.asList("enabled", "disabled"));

        // Phone or Tablet
        ACCEPTED_VALUES.put("device_class",                             Arrays.asList("phone", "tablet"));

        // Total amount of photos a user owns
        ACCEPTED_VALUES.put("total_photos",                             Collections.emptyList());

        // Total amount of photos a user has on market
        ACCEPTED_VALUES.put("market_photos",                            Collections.emptyList());

        ACCEPTED_VALUES.put("premium_photos",                           Collections.emptyList());

        // Total amount of followers for a user
        ACCEPTED_VALUES.put("followers",                                Collections.emptyList());

        // Total amount of people a user is following
        ACCEPTED_VALUES.put("followings",                               Collections.emptyList());

        // Market status of a user
        ACCEPTED_VALUES.put("market_status",                            Arrays.asList("not_on_market", "on_market_obvitro_only", "on_market_premium", "seller_new", "seller_recurring"));

        // Store (installer) from which the app was installed
        ACCEPTED_VALUES.put("install_type",                             Arrays.asList("huawei_preinstall", "playstore_download"));

        // Determine which way of opening the app has been used
        ACCEPTED_VALUES.put("launch_type",                              Arrays.asList("launcher", "system_push", "manual_push", "share_extension", "external_link", "home_widget", "shortcut"));

        // utm_campaign and the other empty-list properties below have only the generic value
        // setter, since their helper classes add no named shortcuts.
        ACCEPTED_VALUES.put("utm_campaign",                             Collections.emptyList());

        ACCEPTED_VALUES.put("ab_new_home",                              Collections.emptyList());

        // Three allowed values, each with a named setter in the ab_signup helper.
        ACCEPTED_VALUES.put("ab_signup",                                Arrays.asList("old_signup", "new_signup_without_market", "new_signup_with_market"));

        ACCEPTED_VALUES.put("gallery_total_images",                     Collections.emptyList());

        ACCEPTED_VALUES.put("gallery_scanned_images",                   Collections.emptyList());

        ACCEPTED_VALUES.put("gallery_suggested_images",                 Collections.emptyList());

        ACCEPTED_VALUES.put("gallery_suggested_images_alltime",         Collections.emptyList());

        // Image score buckets
        ACCEPTED_VALUES.put("gallery_score_91_100",                     Collections.emptyList());
        // The score buckets, like the gallery counts above, all accept any value.
        ACCEPTED_VALUES.put("gallery_score_86_90",                      Collections.emptyList());
        ACCEPTED_VALUES.put("gallery_score_81_85",                      Collections.emptyList());
        ACCEPTED_VALUES.put("gallery_score_76_80",                      Collections.emptyList());
        ACCEPTED_VALUES.put("gallery_score_71_75",                      Collections.emptyList());
        ACCEPTED_VALUES.put("gallery_score_61_70",                      Collections.emptyList());
        ACCEPTED_VALUES.put("gallery_score_51_60",                      Collections.emptyList());
        ACCEPTED_VALUES.put("gallery_score_0_50",                       Collections.emptyList());
    }

    public static UserProperties get()
    {
        // The table is filled before the instance is created, so any instance returned here can
        // rely on ACCEPTED_VALUES being set.
        if(sInstance == null)
        {
            init();
            sInstance = new UserProperties();
        }
        return sInstance;
    }

    public static void tearDown()
    {
        if(sInstance != null)
        {
            // The list is emptied in place rather than replaced. Children begun earlier still hold
            // the same list, so they lose their listeners too.
            sInstance.callbacks.clear();
            sInstance = null;
        }
    }

    /**
     * push_permission
     */
    public static class push_permission extends Value
    {
        /**
         * Each typed helper passes its fixed property name to Value. Its named setters store fixed
         * strings through value, so they throw IllegalOperation unless the owner came from begin.
         */
        public push_permission(UserProperties parent)
        {
            super(parent, "push_permission");
        }

        /**
         * These three strings are exactly the push_permission list in init, so commit accepts
         * them.
         */
        public UserProperties enabled()         {return value("enabled");}
        public UserProperties disabled()        {return value("disabled");}
        public UserProperties unknown()         {return value("unknown");}
    }
    /**
     * Each call makes a new helper bound to this instance. Nothing is stored until one of its
     * setters runs.
     */
    public push_permission push_permission()
    {
        return new push_permission(this);
    }

    /**
     * storage_permission
     */
    public static class storage_permission extends Value
    {
        public storage_permission(UserProperties parent)
        {
            super(parent, "storage_permission");
        }

        /**
         * Same three strings as storage_permission's list in init.
         */
        public UserProperties enabled()         {return value("enabled");}
        public UserProperties disabled()        {return value("disabled");}
        public UserProperties unknown()         {return value("unknown");}
    }
    public storage_permission storage_permission()
    {
        return new storage_permission(this);
    }

    /**
     * vision_enabled
     */
    public static class vision_enabled extends Value
    {
        public vision_enabled(UserProperties parent)
        {
            // There are no named setters because vision_enabled has an empty accepted list, so
            // callers use the inherited value with any object.
            super(parent, "vision_enabled");
        }
    }
    public vision_enabled vision_enabled()
    {
        return new vision_enabled(this);
    }

    /**
     * newsletter_enabled
     */
    public static class newsletter_enabled extends Value
    {
        public newsletter_enabled(UserProperties parent)
        {
            // Like vision_enabled, callers write through value directly.
            super(parent, "newsletter_enabled");
        }
    }
    public newsletter_enabled newsletter_enabled()
    {
        return new newsletter_enabled(this);
    }

    /**
     * vision_supported
     */
    public static class vision_supported extends Value
    {
        public vision_supported(UserProperties parent)
        {
            super(parent, "vision_supported");
        }
    }
    public vision_supported vision_supported()
    {
        return new vision_supported(this);
    }

    /**
     * push_settings_market
     */
    public static class push_settings_market extends Value
    {
        public push_settings_market(UserProperties parent)
        {
            super(parent, "push_settings_market");
        }

        /**
         * Matches the three-entry push_settings_market list.
         */
        public UserProperties enabled()         {return value("enabled");}
        public UserProperties disabled()        {return value("disabled");}
        public UserProperties unknown()         {return value("unknown");}
    }
    public push_settings_market push_settings_market()
    {
        return new push_settings_market(this);
    }

    /**
     * push_settings_community_updates
     */
    public static class push_settings_community_updates extends Value
    {
        public push_settings_community_updates(UserProperties parent)
        {
            super(parent, "push_settings_community_updates");
        }

        public UserProperties enabled()         {return value("enabled");}
        public UserProperties disabled()        {return value("disabled");}
        public UserProperties unknown()         {return value("unknown");}
    }
    public push_settings_community_updates push_settings_community_updates()
    {
        return new push_settings_community_updates(this);
    }

    /**
     * push_settings_community_interactions
     */
    public static class push_settings_community_interactions extends Value
    {
        public push_settings_community_interactions(UserProperties parent)
        {
            super(parent, "push_settings_community_interactions");
        }

        /**
         * enabled_all and enabled_some exist only for this property, matching its four-entry list
         * in init.
         */
        public UserProperties enabled_all()     {return value("enabled_all");}
        public UserProperties enabled_some()    {return value("enabled_some");}
        public UserProperties disabled()        {return value("disabled");}
        public UserProperties unknown()         {return value("unknown");}
    }
    public push_settings_community_interactions push_settings_community_interactions()
    {
        return new push_settings_community_interactions(this);
    }

    /**
     * location_status
     */
    public static class location_status extends Value
    {
        public location_status(UserProperties parent)
        {
            super(parent, "location_status");
        }

        /**
         * Only two setters, matching init's list, which has no "unknown". value("unknown") on this
         * helper would be rejected at commit.
         */
        public UserProperties enabled()         {return value("enabled");}
        public UserProperties disabled()        {return value("disabled");}
    }
    public location_status location_status()
    {
        return new location_status(this);
    }

    /**
     * device_class
     */
    public static class device_class extends Value
    {
        public device_class(UserProperties parent)
        {
            super(parent, "device_class");
        }

        /**
         * The two strings are the whole device_class list.
         */
        public UserProperties phone()         {return value("phone");}
        public UserProperties tablet()        {return value("tablet");}
    }
    public device_class device_class()
    {
        return new device_class(this);
    }


    /**
     * total_photos
     */
    public static class total_photos extends Value
    {
        public total_photos(UserProperties parent)
        {
            // Counts go in through value, for example value(12). Any type is kept, and commit's
            // change check compares with equals, so Integer 12 against an earlier Long 12 counts
            // as a change.
            super(parent, "total_photos");
        }
    }
    public total_photos total_photos()
    {
        return new total_photos(this);
    }

    /**
     * market_photos
     */
    public static class market_photos extends Value
    {
        public market_photos(UserProperties parent)
        {
            super(parent, "market_photos");
        }
    }
    public market_photos market_photos()
    {
        return new market_photos(this);
    }

    /**
     * premium_photos
     */
    public static class premium_photos extends Value
    {
        public premium_photos(UserProperties parent)
        {
            // Like the other count properties, any value passes validation here.
            super(parent, "premium_photos");
        }
    }
    public premium_photos premium_photos()
    {
        return new premium_photos(this);
    }

    /**
     * followers
     */
    public static class followers extends Value
    {
        public followers(UserProperties parent)
        {
            // followers and followings take any value, since their lists are empty.
            super(parent, "followers");
        }
    }
    public followers followers()
    {
        return new followers(this);
    }


    /**
     * followings
     */
    public static class followings extends Value
    {
        public followings(UserProperties parent)
        {
            super(parent, "followings");
        }
    }
    public followings followings()
    {
        return new followings(this);
    }

    /**
     * market_status
     */
    public static class market_status extends Value
    {
        public market_status(UserProperties parent)
        {
            super(parent, "market_status");
        }

        /**
         * The five setters mirror the market_status list in init one to one.
         */
        public UserProperties not_on_market()               {return value("not_on_market");}
        public UserProperties on_market_obvitro_only()        {return value("on_market_obvitro_only");}
        public UserProperties on_market_premium()           {return value("on_market_premium");}
        public UserProperties seller_new()                  {return value("seller_new");}
        public UserProperties seller_recurring()            {return value("seller_recurring");}
    }
    public market_status market_status()
    {
        return new market_status(this);
    }

    /**
     * install_type
     */
    public static class install_type extends Value
    {
        public install_type(UserProperties parent)
        {
            super(parent, "install_type");
        }

        /**
         * These two strings are the only install_type values commit accepts.
         */
        public UserProperties huawei_preinstall()               {return value("huawei_preinstall");}
        public UserProperties playstore_download()              {return value("playstore_download");}
    }
    public install_type install_type()
    {
        return new install_type(this);
    }

    /**
     * launch_type
     */
    public static class launch_type extends Value
    {
        public launch_type(UserProperties parent)
        {
            super(parent, "launch_type");
        }

        /**
         * The seven setters match the seven launch_type strings in init.
         */
        public UserProperties launcher()                {return value("launcher");}
        public UserProperties system_push()             {return value("system_push");}
        public UserProperties manual_push()             {return value("manual_push");}
        public UserProperties share_extension()         {return value("share_extension");}
        public UserProperties external_link()           {return value("external_link");}
        public UserProperties home_widget()             {return value("home_widget");}
        public UserProperties shortcut()                {return value("shortcut");}
    }
    public launch_type launch_type()
    {
        return new launch_type(this);
    }

    /**
     * utm_campaign
     */
    public static class utm_campaign extends Value
    {
        public utm_campaign(UserProperties parent)
        {
            // Any value, including null, passes commit for this property.
            super(parent, "utm_campaign");
        }
    }
    public utm_campaign utm_campaign()
    {
        return new utm_campaign(this);
    }

    /**
     * ab_new_home
     */
    public static class ab_new_home extends Value
    {
        public ab_new_home(UserProperties parent)
        {
            super(parent, "ab_new_home");
        }
    }
    public ab_new_home ab_new_home()
    {
        return new ab_new_home(this);
    }


    /**
     * ab_signup
     */
    public static class ab_signup extends Value
    {
        public ab_signup(UserProperties parent)
        {
            super(parent, "ab_signup");
        }

        /**
         * Each setter stores one of the three ab_signup strings listed in init.
         */
        public UserProperties old_signup()                  {return value("old_signup");}
        public UserProperties new_signup_without_market()   {return value("new_signup_without_market");}
        public UserProperties new_signup_with_market()      {return value("new_signup_with_market");}
    }
    public ab_signup ab_signup()
    {
        return new ab_signup(this);
    }


    /**
     * gallery_total_images
     */
    public static class gallery_total_images extends Value
    {
        public gallery_total_images(UserProperties parent)
        {
            // The gallery count and score helpers below are all of this plain form, with only the
            // inherited value setter.
            super(parent, "gallery_total_images");
        }
    }
    public gallery_total_images gallery_total_images()
    {
        return new gallery_total_images(this);
    }

    /**
     * gallery_scanned_images
     */
    public static class gallery_scanned_images extends Value
    {
        public gallery_scanned_images(UserProperties parent)
        {
            super(parent, "gallery_scanned_images");
        }
    }
    public gallery_scanned_images gallery_scanned_images()
    {
        return new gallery_scanned_images(this);
    }

    /**
     * gallery_suggested_images
     */
    public static class gallery_suggested_images extends Value
    {
        public gallery_suggested_images(UserProperties parent)
        {
            super(parent, "gallery_suggested_images");
        }
    }
    public gallery_suggested_images gallery_suggested_images()
    {
        return new gallery_suggested_images(this);
    }

    /**
     * gallery_suggested_images_alltime
     */
    public static class gallery_suggested_images_alltime extends Value
    {
        public gallery_suggested_images_alltime(UserProperties parent)
        {
            super(parent, "gallery_suggested_images_alltime");
        }
    }
    public gallery_suggested_images_alltime gallery_suggested_images_alltime()
    {
        return new gallery_suggested_images_alltime(this);
    }

    /**
     * gallery_score_91_100
     */
    public static class gallery_score_91_100 extends Value
    {
        public gallery_score_91_100(UserProperties parent)
        {
            // The score bucket name is used as-is as the property key.
            super(parent, "gallery_score_91_100");
        }
    }
    public gallery_score_91_100 gallery_score_91_100()
    {
        return new gallery_score_91_100(this);
    }

    /**
     * gallery_score_86_90
     */
    public static class gallery_score_86_90 extends Value
    {
        public gallery_score_86_90(UserProperties parent)
        {
            super(parent, "gallery_score_86_90");
        }
    }
    public gallery_score_86_90 gallery_score_86_90()
    {
        return new gallery_score_86_90(this);
    }

    /**
     * gallery_score_81_85
     */
    public static class gallery_score_81_85 extends Value
    {
        public gallery_score_81_85(UserProperties parent)
        {
            super(parent, "gallery_score_81_85");
        }
    }
    public gallery_score_81_85 gallery_score_81_85()
    {
        return new gallery_score_81_85(this);
    }

    /**
     * gallery_score_76_80
     */
    public static class gallery_score_76_80 extends Value
    {
        public gallery_score_76_80(UserProperties parent)
        {
            super(parent, "gallery_score_76_80");
        }
    }
    public gallery_score_76_80 gallery_score_76_80()
    {
        return new gallery_score_76_80(this);
    }

    /**
     * gallery_score_71_75
     */
    public static class gallery_score_71_75 extends Value
    {
        public gallery_score_71_75(UserProperties parent)
        {
            super(parent, "gallery_score_71_75");
        }
    }
    public gallery_score_71_75 gallery_score_71_75()
    {
        return new gallery_score_71_75(this);
    }

    /**
     * gallery_score_61_70
     */
    public static class gallery_score_61_70 extends Value
    {
        public gallery_score_61_70(UserProperties parent)
        {
            super(parent, "gallery_score_61_70");
        }
    }
    public gallery_score_61_70 gallery_score_61_70()
    {
        return new gallery_score_61_70(this);
    }

    /**
     * gallery_score_51_60
     */
    public static class gallery_score_51_60 extends Value
    {
        public gallery_score_51_60(UserProperties parent)
        {
            super(parent, "gallery_score_51_60");
        }
    }
    public gallery_score_51_60 gallery_score_51_60()
    {
        return new gallery_score_51_60(this);
    }

    /**
     * gallery_score_0_50
     */
    public static class gallery_score_0_50 extends Value
    {
        public gallery_score_0_50(UserProperties parent)
        {
            // The last bucket helper; like the others, it only fixes the property name.
            super(parent, "gallery_score_0_50");
        }
    }
    public gallery_score_0_50 gallery_score_0_50()
    {
        return new gallery_score_0_50(this);
    }

    /**
     * Generic
     */
    public Value param(String name)
    {
        // Accepts any name without checking it. A name outside ACCEPTED_PARAMS is only rejected at
        // commit, with IllegalPropertyName.
        return new Value(this, name);
    }


    /**
     * Binds one property name to the instance it writes into. Subclasses only add named shortcuts
     * around value.
     */
    public static class Value
    {
        UserProperties parent;
        String name;

        public Value(UserProperties parent, String name)
        {
            this.parent = parent;
            this.name = name;
        }

        /**
         * Returns the owner so calls can chain, for example
         * begin().device_class().phone().followers().value(3).commit().
         */
        public UserProperties value(Object o)
        {
            if(parent.parent == null)
            {
                // A root instance has no parent, so writing to it directly is refused. Writes must
                // go to a copy made by begin.
                throw new IllegalOperation("value change should only be executed within transaction");
            }
            // Nothing is validated here. An unknown name or a rejected value is stored anyway and
            // only fails at commit.
            parent.params.put(name, o);
            return parent;
        }
    }

    public HashMap<String, Object> getParamsSnapshot()
    {
        // Commits refill the root's map in place, and this separate copy does not change with
        // them.
        return new HashMap<>(params);
    }

    public UserProperties begin()
    {
        // A child can also be begun from another child. Committing it then merges into that child,
        // not the root.
        return new UserProperties(this);
    }

    /**
     * Empties the transaction's copy, so the next commit empties the parent as well. For example,
     * with a parent holding 3 keys, clear then commit compares sizes 0 and 3, flags a change and
     * leaves the parent map empty.
     */
    public UserProperties clear()
    {
        if(this.parent == null)
        {
            throw new IllegalOperation("clean should only be executed within transaction");
        }
        this.params.clear();

        return this;
    }

    /**
     * Every key is validated before anything is merged. One bad entry throws before the parent is
     * touched, so a commit applies all of its values or none.
     */
    private void commitUnsafe()
    {
        for(String key : params.keySet())
        {
            if(!ACCEPTED_PARAMS.contains(key))  throw new IllegalPropertyName(key);

            Object value = params.get(key);
            // For example, push_permission with "maybe" is rejected by the check below, while
            // followers with any value passes because its list is empty.
            List<Object> allowed = ACCEPTED_VALUES.get(key);

            // if there is a list of allowed values, the value must be one of them (null is rejected)
            if(allowed.size() > 0 && (value == null || !allowed.contains(value)))
            {
                throw new IllegalPropertyValue(key, value);
            }
        }

        HashMap<String, Object> resultParams;
        // A size difference alone counts as a change. A parent with two keys and a child with one
        // are treated as changed without comparing values.
        boolean valuesChanged = (params.size() != parent.params.size());
        if(!valuesChanged)
            for(Map.Entry<String, Object> entry : params.entrySet())
            {
                Object oldValue = parent.params.get(entry.getKey());
                // Values are compared with the static equals below, so null against null counts as
                // unchanged.
                valuesChanged = !equals(oldValue, entry.getValue()) | valuesChanged;

                // go loop only if current is false
                if(valuesChanged) break;
            }
        if(valuesChanged)
        {
            // resultParams is a copy of the parent's values from before the merge, so callbacks
            // see the old state while parent.params holds the new one.
            resultParams = new HashMap<>(parent.params);
            // merge into parent
            parent.params.clear();
            // Clearing and then copying makes the parent an exact copy of the transaction, so keys
            // the transaction removed disappear from the parent too.
            parent.params.putAll(params);
        }
        else resultParams = parent.params;

        // When nothing changed, resultParams is the parent's own map, not a copy, and no merge
        // happened.
        onCommit(valuesChanged, params, resultParams);
    }

    /**
     * Any RuntimeException from validation, merging or a listener's onCommit goes to onCommitError
     * instead of the caller. With no listeners, it is silently dropped.
     */
    public void commit()
    {
        try
        {
            commitUnsafe();
        }
        catch (RuntimeException re)
        {
            onCommitError(re);
        }
        // The child lets go of the shared list, so each child must be committed at most once. A
        // second commit ends in a NullPointerException from the null list.
        callbacks = null;
    }

    /**
     * Two nulls are equal, and exactly one null is not. Otherwise left.equals(right) decides, so
     * an Integer 1 and a Long 1 are not equal.
     */
    public static boolean equals(Object left, Object right)
    {
        if(left == null && right == null)   return true;
        if((left != null && right == null) || left == null) return false;

        return left.equals(right);
    }

    public void addCallback(Callback callback)
    {
        // A listener already present, by equals, is not added again, so it is notified once per
        // commit.
        if(!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(Callback callback)
    {
        // Because the list is shared, removing a listener through a child also removes it from the
        // root.
        callbacks.remove(callback);
    }

    private void onCommit(boolean valuesChanged, HashMap<String, Object> newParams, HashMap<String, Object> resultParams)
    {
        // Listeners run in the order they were added, on the list shared with the root.
        for(Callback callback : callbacks) callback.onCommit(valuesChanged, newParams, resultParams);
    }

    private void onCommitError(RuntimeException re)
    {
        // Every listener gets the same exception, whether it came from a rejected name, a rejected
        // value or a failing onCommit.
        for(Callback callback : callbacks) callback.onCommitError(re);
    }
}
