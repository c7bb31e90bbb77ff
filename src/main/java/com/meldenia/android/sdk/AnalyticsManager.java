/*
 * Loads a set of optional analytics SDKs by reflection when the object is built, following the
 * on/off switches in UzonePreferences, and then sends game events to whichever SDKs loaded and are
 * enabled. getInstance creates one instance lazily and keeps it in a static field, next to the
 * static configuration. Every tracking path reads mConfig and the Class fields the constructor
 * fills, so construction must come first. Most event methods build an Adjust event from a token
 * picked by position in mAdjustEventTokens and gated by a flag string in that array's first slot,
 * then log the AnalysisType constant's name to Flurry, Facebook and, for some events, AppsFlyer.
 * Adjust and Tapjoy callbacks arrive through one dynamic proxy whose InvocationHandler only logs
 * them, and host activities forward onResume and onPause so Adjust and Facebook see session
 * changes.
 */
package com.meldenia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.internal.AnalysisType;
import com.meldenia.android.sdk.internal.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages analytics SDKs (Adjust, Tapjoy, InMobi, Flurry, Facebook, AppsFlyer),
 * most of them called through reflection so they are optional in the build path.
 */
public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";

    /** Singleton instance */
    static AnalyticsManager mAnalyticsManager;
    /**
     * Uzone打包参数配置文件
     */
    static UzonePreferences mConfig;

    /** Host activity */
    Activity mActivity;

    /** invoke method android package Facebook SDK AppEventsLogger */
    Class<?> AppEventsLoggerC;

    /** invoke method android package Flurry SDK FlurryAgent */
    Class<?> FlurryAgentC;

    /** invoke method android package tapjoy connect TapjoyConnect */
    Class<?> TapjoyConnectC;
    Class<?> TapjoyConnectFlagC;
    /**
     * The Tapjoy notifier interface. registerInterfaceClass adds it to the proxy before the proxy
     * is handed to requestTapjoyConnect, and that method's lookup also names this type.
     */
    Class<?> TapjoyConnectNotifierC;

    /** invoke method android package adjust Adjust */
    Class<?> AdjustC;
    /**
     * Adjust's config class. It is needed both for its three-argument constructor and as the
     * parameter type when looking up Adjust.onCreate.
     */
    Class<?> AdjustConfigC;
    /**
     * Declared as an Enum subtype so Enum.valueOf can turn the name VERBOSE into the SDK's
     * constant without compiling against the SDK.
     */
    Class<? extends Enum> LogLevelC;
    /**
     * The attribution listener interface. Once it is registered, the shared proxy implements it
     * and its callbacks reach invocationHandler as onAttributionChanged.
     */
    Class<?> OnAttributionChangedListenerC;
    /**
     * Every Adjust event is built through this class's String constructor, with one token taken
     * from mAdjustEventTokens.
     */
    Class<?> AdjustEventC;

    /** InMobi */
    Class<?> InMobiC;
    Class<? extends Enum> LOG_LEVELC; //This is a inmobi enum, so java.lang.Enum using generic form

    Object mFacebookAppEventsLogger; // Facebook AppEventsLogger.newLogger(context, facebookAppId)
    /**
     * Slot 0 holds a string of per-event flags read by isAdjustEventEnabled, and slot i+1 holds
     * the token for flag i. The empty default makes every length check fail, so no Adjust event is
     * built until the configuration has supplied tokens.
     */
    String[] mAdjustEventTokens = new String[0];
    /**
     * Rebuilt by every registerInterfaceClass call. An SDK keeps the instance it was handed, and
     * all instances share invocationHandler, so SDKs registered earlier still have their callbacks
     * logged.
     */
    Object mInterfacesProxy; //Dynamic proxy implementing Adjust OnAttributionChangedListener and Tapjoy TapjoyConnectNotifier

    /**  registered interfaces, implemented by the dynamic proxy for Adjust and Tapjoy callbacks */
    Set<Class<?>> mInterfaceClasses = new HashSet<Class<?>>();

    // Adjust packages path.
    String[] mAdjustImports = new String[]{"com.adjust.sdk.Adjust",
            "com.adjust.sdk.AdjustConfig", "com.adjust.sdk.LogLevel",
            "com.adjust.sdk.OnAttributionChangedListener",
            "com.adjust.sdk.AdjustEvent"};

    // tapjoy packages path.
    String[] mTapjoyImports = new String[]{"com.tapjoy.TapjoyConnect",
            "com.tapjoy.TapjoyConnectFlag",
            "com.tapjoy.TapjoyConnectNotifier"};

    // InMobi packages path.
    String[] mInMobiImports = new String[]{"com.inmobi.commons.InMobi",
            "com.inmobi.commons.InMobi.LOG_LEVEL"};

    // Flurry packages path.
    String[] mFlurryImports = new String[]{"com.flurry.android.FlurryAgent"};

    // Facebook packages path.
    String[] mFacebookImports = new String[]{"com.facebook.AppEventsLogger"};


    /** Handles callbacks delivered to the SDK listener interfaces through the proxy */
    InvocationHandler invocationHandler = new InvocationHandler() {
        // Every call made on the proxy lands here, whichever SDK made it. The method name,
        // compared ignoring case, picks a branch; each branch only logs, and null is returned in
        // all cases.
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {

            // Logs the method and its arguments before dispatch, so callbacks that have no branch
            // below still appear in the debug log.
            PassportLog.debug(TAG, "InvocationHandler.invoke(proxy, " + method + ", " + Arrays.toString(args) + ")");

            // args[0] is taken to be Adjust's ResponseData. Its class is found by name, so these
            // getters work without a compile-time reference to it.
            if (method.getName().equalsIgnoreCase("onFinishedTracking")) {
                Class<?> ResponseDataC = Class
                        .forName("com.adjust.sdk.ResponseData");

                // getDeclaredMethod finds only methods declared on ResponseData itself, not
                // inherited ones, so both getters must be declared there.
                Method m = ResponseDataC.getDeclaredMethod("getActivityKind");
                Object activityKind = m.invoke(args[0]);

                m = ResponseDataC.getDeclaredMethod("getActivityKindString");
                // Concatenating with an empty string turns the Object returned by invoke into a
                // String, giving the text null when the getter returns null.
                String activityKindString = "" + m.invoke(args[0]);

                PassportLog.debug(TAG, "AtyKind:" + activityKind + ", AtyKindString:"
                        + activityKindString);
            } else if (method.getName().equalsIgnoreCase(
                    "onAttributionChanged")) {
                Class<?> AdjustAttributionC = Class
                        .forName("com.adjust.sdk.AdjustAttribution");
                // Lists every declared field of AdjustAttribution as name = value, with private
                // fields opened by setAccessible, so the log shows the whole attribution without
                // this code naming its fields.
                Field[] fields = AdjustAttributionC.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    PassportLog.debug(TAG, "attribution." + field.getName() + "= "
                            + field.get(args[0]));
                }

            } else if (method.getName().equalsIgnoreCase("connectSuccess")) {
                // connectSuccess and connectFail come through the Tapjoy notifier. A failed
                // connect is only logged and does not clear TapjoyConnectC, so later ppa calls
                // still try Tapjoy.
                PassportLog.debug(TAG, "Tapjoy connect call successed.");
            } else if (method.getName().equalsIgnoreCase("connectFail")) {
                PassportLog.debug(TAG, "Tapjoy connect call failed.");
            }

            return null;
        }

    };

    /**
     * Reached through getInstance. SDKs are set up in a fixed order: Adjust, Facebook, InMobi,
     * Tapjoy, Flurry, then AppsFlyer. Each sits in its own try block, so a missing class or a bad
     * config value for one SDK is logged and the others still start.
     */
    AnalyticsManager(Activity activity) {
        this.mActivity = activity;

        try {
            // mConfig is static, so the configuration read here is the one every later call on the
            // singleton consults.
            mConfig = UzonePreferences.single(activity);
        } catch (Exception ignore) {
            PassportLog.debug(TAG, "Warning: Error get config, please check config file!");
        }


        /** init Adjust **/
        if (mConfig.isAdjustEnabled()) {
            // A Class field assigned here stays set even if a later step of this block throws.
            // isAdjustInBuildPath therefore reports that the class was found, not that Adjust
            // started.
            try {
                String APP_TOKEN = mConfig.getAdjustAppToken();
                String ENVIRONMENT = mConfig.getAdjustEnvironment();
                // Read before any reflection, so the token array is filled even when the Adjust
                // classes fail to load.
                mAdjustEventTokens = mConfig.getAdjustEventTokens();

                AdjustC = Class.forName(mAdjustImports[0]);
                AdjustConfigC = Class.forName(mAdjustImports[1]);
                AdjustEventC = Class.forName(mAdjustImports[4]);

                // setAccessible lets the constructor be used even when it is not public. The
                // config takes the activity plus the app token and environment string from the
                // configuration.
                Constructor<?> AdjustConfig = AdjustConfigC.getDeclaredConstructor(Context.class, String.class, String.class);
                AdjustConfig.setAccessible(true);
                Object adjustConfig = AdjustConfig.newInstance(mActivity, APP_TOKEN, ENVIRONMENT);
                // In debug builds the level is raised to VERBOSE; otherwise the config keeps
                // Adjust's own default.
                if (mConfig.isDebug()) {
                    // setup Adjust logLevel
                    LogLevelC = (Class<? extends Enum>) Class
                            .forName(mAdjustImports[2]);
                    Method m = AdjustConfigC.getDeclaredMethod("setLogLevel", LogLevelC);
                    // Enum.valueOf throws IllegalArgumentException if the enum has no VERBOSE
                    // constant, which ends the Adjust block before onCreate.
                    Object logLevelVERBOSE = Enum.valueOf(LogLevelC, "VERBOSE");
                    m.invoke(adjustConfig, logLevelVERBOSE);
                }

                // setup Adjust eventbuffered
                Method m = AdjustConfigC.getDeclaredMethod("setEventBufferingEnabled", Boolean.class);
                // The lookup names the boxed Boolean parameter type, and the autoboxed true passed
                // to invoke matches it.
                m.invoke(adjustConfig, true);

                // setup Adjust onAttributionChangedListener
                OnAttributionChangedListenerC = Class.forName(mAdjustImports[3]);
                // The interface must be registered before the next invoke, because that rebuilds
                // the proxy to implement it. Method.invoke throws IllegalArgumentException for an
                // argument that is not an instance of the parameter type, which would send control
                // to the catch and skip onCreate.
                registerInterfaceClass(OnAttributionChangedListenerC);
                m = AdjustConfigC.getDeclaredMethod("setOnAttributionChangedListener", OnAttributionChangedListenerC);
                m.invoke(adjustConfig, mInterfacesProxy);

                // setup Adjust initted
                m = AdjustC.getDeclaredMethod("onCreate", AdjustConfigC);
                // onCreate is static, hence the null receiver. It runs last so the log level,
                // buffering and listener are already on the config it receives.
                m.invoke(null, adjustConfig);

            } catch (Exception e) {

                PassportLog.debug(TAG, "Warning: Error init Adjust SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Adjust SDK is disabled!");
        }

        /**  setup Facebook */
        if (mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC = Class.forName(mFacebookImports[0]);

                // newLogger is static. The logger it returns is kept in mFacebookAppEventsLogger
                // as the receiver for all later logEvent and logPurchase calls, and the field
                // stays null if this step fails.
                Method m = AppEventsLoggerC.getDeclaredMethod("newLogger", Context.class, String.class);
                mFacebookAppEventsLogger = m.invoke(null, mActivity, mConfig.getFacebookAppId());

            } catch (Exception e) {
                PassportLog.debug(TAG, "Warning: Error init Facebook SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Facebook SDK is disabled!");
        }

        /** init InMobi */
        if (mConfig.isInMobiEnabled()) {
            try {
                String INMOBI_ID = mConfig.getInMobiPropertyId();

                // Both classes are loaded before initialize, so a missing log-level class stops
                // the whole InMobi block, initialize included.
                InMobiC = Class.forName(mInMobiImports[0]);
                LOG_LEVELC = (Class<? extends Enum>) Class.forName(mInMobiImports[1]);

                Method m = InMobiC.getDeclaredMethod("initialize", Activity.class, String.class);
                // initialize is static and takes the activity and the property id. The log level
                // is set only after it returns normally.
                m.invoke(null, mActivity, INMOBI_ID);

                if (mConfig.isDebug()) {
                    m = InMobiC.getDeclaredMethod("setLogLevel", LOG_LEVELC);
                    // The same VERBOSE lookup as for Adjust, this time on InMobi's own enum.
                    m.invoke(null, Enum.valueOf(LOG_LEVELC, "VERBOSE"));
                }
                PassportLog.debug(TAG, "Success init InMobi SDK!");

            } catch (Exception ce) {
                PassportLog.debug(TAG, "Warning: Error init InMobi SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "InMobi SDK is disabled!");
        }

        /** init Tapjoy */
        if (mConfig.isTapjoyEnabled()) {
            try {
                Hashtable<String, String> connectFlags = new Hashtable<String, String>();
                // Tapjoy's flags are string values, so the debug switch becomes the text true or
                // false under enable_logging.
                connectFlags.put("enable_logging", (mConfig.isDebug() ? "true" : "false"));

                String TAPJOY_APP_ID = mConfig.getTapjoyAppId();
                String TAPJOY_SECRET_KEY = mConfig.getTapjoyAppSecretKey();

                TapjoyConnectC = Class.forName(mTapjoyImports[0]);
                TapjoyConnectFlagC = Class.forName(mTapjoyImports[1]);
                TapjoyConnectNotifierC = Class.forName(mTapjoyImports[2]);
                // Registered before the connect call for the same reason as the Adjust listener:
                // the proxy passed below must already implement this interface.
                registerInterfaceClass(TapjoyConnectNotifierC);

                // The lookup names Hashtable and the notifier interface exactly, so the flags must
                // stay in a Hashtable for the method to be found.
                Method m = TapjoyConnectC.getDeclaredMethod("requestTapjoyConnect", Context.class, String.class, String.class, Hashtable.class, TapjoyConnectNotifierC);
                m.invoke(null, mActivity, TAPJOY_APP_ID, TAPJOY_SECRET_KEY, connectFlags, mInterfacesProxy);

            } catch (Exception ce) {
                PassportLog.debug(TAG, "Warning: Error init Tapjoy SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Tapjoy SDK is disabled!");
        }

        /** init Flurry SDK */
        if (mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC = Class.forName(mFlurryImports[0]);
                // Logging is set before init so the debug setting already covers Flurry's startup.
                Method m = FlurryAgentC.getDeclaredMethod("setLogEnabled", boolean.class);
                m.invoke(null, mConfig.isDebug());

                m = FlurryAgentC.getDeclaredMethod("init", Context.class, String.class);
                m.invoke(null, mActivity, mConfig.getFlurryApiKey());
            } catch (Exception ce) {
                PassportLog.debug(TAG, "Warning: Error init Flurry SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Flurry SDK is disabled!");
        }

        // Prints the AppsFlyer switch value, whatever it is, before branching on it.
        PassportLog.debug(TAG, "Appsflyer SDK is Enabled!" + mConfig.isAppsFlyerEnabled());

        if (mConfig.isAppsFlyerEnabled()) {
            try {

                // AppsFlyer is called directly rather than through reflection. Tracking starts on
                // the application with the dev key from the configuration, and deep link data is
                // then read from the activity.
                AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), mConfig.getAppsFlyerDev()); //call the DevKey
                AppsFlyerLib.getInstance().sendDeepLinkData(mActivity);

                PassportLog.debug(TAG, "Appsflyer SDK is Enabled!");
            } catch (Exception ce) {
                PassportLog.debug(TAG, "Warning: Error init Appsflyer SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Appsflyer SDK is disabled!");
        }


        // Rebuilds the proxy once more from all registered interfaces. When no SDK registered one,
        // the proxy implements nothing and no SDK receives it.
        setInterfaceProxyInstance();
    }

    // Facebook event hooks, currently without effect.
    private void FacebookAddedToCart(double amount, String currency, String contentType, String contentId) {
        new Bundle();
    }

    private void FacebookLogLogin(String method) {

    }

    private void FacebookLogPurchase(double amount, String currency) {

    }

    private void FacebookLogPurchase(double amount, String currency, Bundle parameters) {

    }

    /** Global instance, call activity this method. */
    public static AnalyticsManager getInstance(Activity activity) {

        PassportLog.debug(TAG, "AnalyticsManager.getInstance(activity:" + activity + ")!");

        // Lazy singleton: only the first activity builds the instance and stays in mActivity.
        // Later calls return the same instance and use their argument only in the log line above.
        if (mAnalyticsManager != null) {
            return mAnalyticsManager;
        }

        mAnalyticsManager = new AnalyticsManager(activity);
        return mAnalyticsManager;
    }


    /**
     * Logs a custom event to Flurry and Facebook.
     */
    public void track(String string) {

        // The raw string is the event name. Flurry's logEvent is static, while Facebook's needs
        // the logger made in the constructor. Adjust and AppsFlyer are not told, and each SDK's
        // failure is swallowed separately.
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, string);
            } catch (Exception ce) {// no flurry
            }
        }

        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                // Unlike Flurry's, this is an instance method, so a null logger makes invoke throw
                // NullPointerException, which the catch drops.
                m.invoke(mFacebookAppEventsLogger, string);
            } catch (Exception ce) {// no Facebook
            }
        }
    }

    /**
     * JSONObject  (not implemented)
     */
    public void track(JSONObject jsonObject) {

    }


    /**
     * Enter User-id (Adjust)
     */
    public void Uid(String userid) {
        // Token slot 14 pairs with flag index 13, since flag i governs slot i+1. With a token
        // array of 14 entries (indices 0 to 13) the length check fails, TOKEN stays null and the
        // method returns before any reflection.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 14) {
            TOKEN = mAdjustEventTokens[14];
        }

        PassportLog.debug(TAG, "trackUid(" + TOKEN + ")");

        // The method returns early if any one condition fails: the Adjust class is missing, Adjust
        // or its events are switched off in the configuration, flag 13 is not '1', or there is no
        // token.
        if (!isAdjustInBuildPath() || !mConfig.isAdjustEnabled()
                || !mConfig.isAdjustEventsEnabled()
                || !isAdjustEventEnabled(13) || TOKEN == null) {

            return;
        }

        try {

            Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
            // The instance is cast to the compile-time AdjustEvent class so addCallbackParameter
            // can be called directly, attaching the user id under user_id. The remaining steps
            // still go through reflection.
            AdjustEvent adjustEvent = (AdjustEvent) AdjustEventConstructor.newInstance(TOKEN);
            adjustEvent.addCallbackParameter("user_id", userid);
            Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
            // trackEvent is static, so the receiver is null.
            m.invoke(null, adjustEvent);

        } catch (Exception ignore) {
        }
    }

    /**
     * Same as calling ppa with the same arguments.
     */
    public void doPPA(AnalysisType ppaType, Object... params) {
        ppa(ppaType, params);
    }

    /**
     * Same as calling track with the same arguments.
     */
    public void doTrack(AnalysisType ppaType, Object... params) {
        track(ppaType, params);
    }


    /** Get Tapjoy PPE ID */
    String getTapjoyPPEID(int at) {
        // PPE ids use the token layout: slot 0 is the flag string read by isPPAEnabled, so id
        // number at sits in slot at+1. For ids {"1", "x"}, getTapjoyPPEID(0) returns "x". A null
        // array or a missing slot throws inside the try and yields null.
        try {
            String[] ids = mConfig.getTapjoyPPEIDs();
            return ids[at + 1];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when char which of the slot-0 flag string is '1' and false for any other char.
     * It also returns true when the char cannot be read, as with an empty array, a null slot or a
     * short string. With flags "10", which 0 gives true, 1 gives false and 5 gives true.
     */
    boolean isAdjustEventEnabled(int which) {
        try {
            char flag = mAdjustEventTokens[0].charAt(which);
            return flag == '1';
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * This check and the other BuildPath checks tell only whether the constructor's forName
     * succeeded. They say nothing about whether that SDK's setup calls worked afterwards.
     */
    boolean isAdjustInBuildPath() {
        return AdjustC != null;
    }

    boolean isFacebookInBuildPath() {
        return AppEventsLoggerC != null;
    }

    boolean isFlurryInBuildPath() {
        return FlurryAgentC != null;
    }

    boolean isInMobiInBuildPath() {
        return InMobiC != null;
    }

    /**
     * Applies the isAdjustEventEnabled rule to the PPE flag string: '1' enables, any other char
     * disables, and an unreadable flag counts as enabled.
     */
    boolean isPPAEnabled(int index) {
        try {
            char ppaEnabled = mConfig.getTapjoyPPEIDs()[0].charAt(index);
            return ppaEnabled == '1';
        } catch (Exception ignored) {
        }
        return true;
    }

    boolean isTapjoyInBuildPath() {
        return TapjoyConnectC != null;
    }


    public void onDestroy(Activity activity) {

    }

    public void onPause(Activity activity) {
        // Adjust's static onPause takes no arguments. Facebook's deactivateApp gets the activity
        // passed in, not mActivity, so each activity forwards its own pause. The two SDKs fail
        // independently: an Adjust error is printed, a Facebook error is dropped.
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()) {
            try {
                Method m = AdjustC.getDeclaredMethod("onPause");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("deactivateApp", Context.class);
                m.invoke(null, activity);
            }
        } catch (Exception ce) {// no facebook
        }
    }


    /**
     * Mirror of onPause: Adjust's static onResume, then Facebook's activateApp with the activity
     * passed in.
     */
    public void onResume(Activity activity) {
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()) {
            try {
                Method m = AdjustC.getDeclaredMethod("onResume");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
                Method m = AppEventsLoggerC.getDeclaredMethod("activateApp", Context.class);
                m.invoke(null, activity);
            }
        } catch (Exception ce) {// no facebook
        }
    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    /**
     * Tapjoy pay-per-action for tutorial completion.
     */
    public void ppa(AnalysisType ppaType, Object... params) {

        // Only MELDENIA_TutorialComplete does anything here; every other type passes through
        // without effect. Both the PPE switch in the configuration and isPPAEnabled must allow it.
        if (ppaType == AnalysisType.MELDENIA_TutorialComplete) {
            if (!mConfig.isTapjoyPPEEnabled() || !mConfig.isTapjoyPPEEnabled()) {
                return; // ignore
            }

            // Uses PPE id slot 1 and flag char 0. A null or empty id skips Tapjoy entirely.
            String PPEID = getTapjoyPPEID(0);
            if (isPPAEnabled(0) && !StringUtils.isEmpty(PPEID)) {

                PassportLog.debug(TAG, "TapjoyConnect.actionComplete:" + PPEID);
                try {
                    // actionComplete runs on the instance returned by the static
                    // getTapjoyConnectInstance. When the Tapjoy class never loaded, TapjoyConnectC
                    // is null and the lookup throws NullPointerException, which the catch prints.
                    Method m = TapjoyConnectC.getDeclaredMethod("getTapjoyConnectInstance");
                    Object tapjoyConnect = m.invoke(null);
                    m = TapjoyConnectC.getDeclaredMethod("actionComplete", String.class);
                    m.invoke(tapjoyConnect, PPEID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The set drops a duplicate class, but the proxy is rebuilt on each call, so the new instance
     * implements every interface registered so far.
     */
    void registerInterfaceClass(Class<?> clazz) {
        mInterfaceClasses.add(clazz);
        setInterfaceProxyInstance();
    }

    void setInterfaceProxyInstance() {
        // Proxy.newProxyInstance needs each interface to be visible from this class's loader and
        // throws IllegalArgumentException otherwise. During setup that exception lands in the
        // calling SDK block's catch.
        mInterfacesProxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                mInterfaceClasses.toArray(new Class[mInterfaceClasses.size()]),
                invocationHandler);
    }

    public void track(AnalysisType ppaType, Object... params) {

        // Dispatches by type and reads params without checks. MELDENIA_Purchase needs a Double in
        // params[0], the user-id cases need a String there, and MELDENIA_Tutorial_steps also needs
        // an Integer in params[1]. A wrong type, a short array or a null ppaType throws out of
        // this method, since nothing here catches it.
        switch (ppaType) {
            case MELDENIA_TutorialStart:
                trackTutorialStart();
                break;

            case MELDENIA_TutorialComplete:
                trackTutorialComplete();
                break;

            case MELDENIA_PlaceOrder:
                trackPlaceOrder();
                break;

            case MELDENIA_CreateCharacter:
                trackCreateCharacter();
                break;

            case MELDENIA_AccountCreation:
                trackAccountCreation();
                break;

            case MELDENIA_Purchase:
                // The Double is unboxed to trackPurchase's double, so a null entry throws
                // NullPointerException.
                trackPurchase((Double) params[0]);
                break;

            case MELDENIA_CDNStart:
                trackCDNStart();
                break;

            case MELDENIA_CDNComplete:
                trackCDNComplete();
                break;

            case MELDENIA_LoadingCompleted:
                trackLoadingCompleted();
                break;

            case MELDENIA_SucceedinRegister:
                trackSucceedinRegister();
                break;

            case MELDENIA_SourceUpdateCompleted:
                trackSourceUpdateCompleted();
                break;

            case MELDENIA_AssetsDownload:
                trackAssetsDownload();
                break;

            case MELDENIA_Level5:
                trackLevel5();
                break;

            case MELDENIA_UID:
                Uid((String) params[0]);
                break;

            case MELDENIA_1st_nickname_change:
                track1st_nickname_change((String) params[0]);
                break;

            case MELDENIA_Complete_stage10:
                trackComplete_stage10((String) params[0]);
                break;

            case MELDENIA_Player_level2:
                trackPlayer_level2((String) params[0]);
                break;

            case MELDENIA_Player_level3:
                trackPlayer_level3((String) params[0]);
                break;

            case MELDENIA_Tutorial_steps:
                trackTutorial_steps((String) params[0], (Integer) params[1]);
                break;

            // Types with no case, among them the Facebook-only stage and level events, do nothing
            // here; those have their own public methods.
            default:
                break;

        }

    }


    /**
     * Create Character (Adjust/Flurry/Facebook/AppsFlyer)
     */
    public void trackCreateCharacter() {

        // Token slot 2, flag index 1. This event also goes to AppsFlyer.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 2) {
            TOKEN = mAdjustEventTokens[2];
        }
        PassportLog.debug(TAG, "trackCreateCharacter(" + TOKEN + ")");

        // Adjust needs all five conditions: the class loaded, Adjust and its events enabled in the
        // configuration, the flag allowing the event, and a token present.
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && mConfig.isAdjustEventsEnabled()
                && isAdjustEventEnabled(1) && TOKEN != null) {
            try {
                Constructor<?> AdjustEventConstructor = AdjustEventC
                        .getDeclaredConstructor(String.class);
                Object adjustEvent = AdjustEventConstructor.newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ce) {// no adjust
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {

            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                // Flurry and Facebook both receive the enum constant's name as the event name, so
                // renaming the constant changes what they record.
                m.invoke(null, AnalysisType.MELDENIA_CreateCharacter.name());
            } catch (Exception ignore) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_CreateCharacter.name());
            } catch (Exception ignore) {
            }
        }

        // AppsFlyer gets the same name with an empty value map. No build-path check applies to it,
        // because AppsFlyer is linked directly.
        if (mConfig.isAppsFlyerEnabled()) {
            try {

                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(mActivity, AnalysisType.MELDENIA_CreateCharacter.name(), eventValue);

            } catch (Exception ignore) {
            }
        }

    }

    /**
     * Place Order (Adjust/Flurry/Facebook)
     */
    void trackPlaceOrder() {

        // Token slot 3, flag index 2. Only Adjust, Flurry and Facebook receive this event;
        // AppsFlyer does not.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 3) {
            TOKEN = mAdjustEventTokens[3];
        }
        PassportLog.debug(TAG, "trackPlaceOrder(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && mConfig.isAdjustEventsEnabled()
                && isAdjustEventEnabled(2) && TOKEN != null) {
            try {

                Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
                Object adjustEvent = AdjustEventConstructor.newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);

            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {

            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_PlaceOrder.name());
            } catch (Exception ignore) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_PlaceOrder.name());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Account Creation (Adjust/Flurry/Facebook)
     */
    void trackAccountCreation() { //Register
        // Token slot 1, flag index 0, the first character of the flag string.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 1) {
            TOKEN = mAdjustEventTokens[1];
        }
        PassportLog.debug(TAG, "trackAccountCreation(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && mConfig.isAdjustEventsEnabled()
                && isAdjustEventEnabled(0) && TOKEN != null) {
            try {
                Constructor<?> AdjustEventConstructor = AdjustEventC
                        .getDeclaredConstructor(String.class);
                Object adjustEvent = AdjustEventConstructor.newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent",
                        AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ce) {// no adjust
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_AccountCreation.name());
            } catch (Exception ignore) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_AccountCreation.name());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Tutorial completed (Adjust/Flurry/Facebook/AppsFlyer)
     */
    public void trackTutorialComplete() {
        // Token slot 5, flag index 4. Tapjoy is not notified here; its action for this event goes
        // through ppa.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 5) {
            TOKEN = mAdjustEventTokens[5];
        }
        PassportLog.debug(TAG, "trackTutorialComplete(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && mConfig.isAdjustEventsEnabled()
                && isAdjustEventEnabled(4) && TOKEN != null) {
            try {

                Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
                Object adjustEvent = AdjustEventConstructor.newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent",
                        AdjustEventC);
                m.invoke(null, adjustEvent);

            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {

            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_TutorialComplete.name());
            } catch (Exception ignore) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_TutorialComplete.name());
            } catch (Exception ignore) {
            }
        }

        if (mConfig.isAppsFlyerEnabled()) {
            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();

                AppsFlyerLib.getInstance().trackEvent(mActivity, AnalysisType.MELDENIA_TutorialComplete.name(), eventValue);

            } catch (Exception ignore) {
            }
        }


    }

    /**
     * Tutorial Started (Adjust/Flurry/Facebook/AppsFlyer)
     */
    public void trackTutorialStart() {

        // Token slot 6, flag index 5. Adjust, Flurry, Facebook and AppsFlyer each receive the
        // event, and each one's failure is swallowed on its own.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 6) {
            TOKEN = mAdjustEventTokens[6];
        }
        PassportLog.debug(TAG, "trackTutorialStart(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && mConfig.isAdjustEventsEnabled()
                && isAdjustEventEnabled(5) && TOKEN != null) {
            try {
                Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
                Object adjustEvent = AdjustEventConstructor.newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent",
                        AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ce) {// no adjust
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_TutorialStart.name());
            } catch (Exception ignore) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_TutorialStart.name());
            } catch (Exception ignore) {
            }
        }

        if (mConfig.isAppsFlyerEnabled()) {
            try {

                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(mActivity, AnalysisType.MELDENIA_TutorialStart.name(), eventValue);

            } catch (Exception ignore) {
            }
        }
    }

    /**
     * CDN completed (Adjust/Flurry/Facebook/AppsFlyer)
     */
    public void trackCDNComplete() {

        // Token slot 8, flag index 7.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 8) {
            TOKEN = mAdjustEventTokens[8];
        }
        PassportLog.debug(TAG, "trackCDNComplete(" + TOKEN + ")");

        // This gate leaves out isAdjustEventsEnabled, so the global Adjust switch, the per-event
        // flag and the token decide alone. The same holds for the CDN start, loading, register,
        // source update, assets and level 5 events.
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && isAdjustEventEnabled(7) && TOKEN != null) {
            try {
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_CDNComplete.name());
            } catch (Exception e) {
            }
        }

        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_CDNComplete.name());
            } catch (Exception ignore) {
            }
        }

        // AppsFlyer receives the name with an empty value map.
        if (mConfig.isAppsFlyerEnabled()) {
            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(mActivity, AnalysisType.MELDENIA_CDNComplete.name(), eventValue);

            } catch (Exception e) {
            }
        }
    }

    /**
     * CDN started (Adjust/Flurry/Facebook/AppsFlyer)
     */
    public void trackCDNStart() {

        // Token slot 7, flag index 6, one below CDN complete.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 7) {
            TOKEN = mAdjustEventTokens[7];
        }
        PassportLog.debug(TAG, "trackCDNStart(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && isAdjustEventEnabled(6) && TOKEN != null) {
            try {
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_CDNStart.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_CDNStart.name());
            } catch (Exception ignore) {
            }
        }

        if (mConfig.isAppsFlyerEnabled()) {
            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(mActivity, AnalysisType.MELDENIA_CDNStart.name(), eventValue);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loading completed (Adjust/Flurry/Facebook)
     */
    public void trackLoadingCompleted() {

        // Token slot 9, flag index 8. There is no AppsFlyer event for this one.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 9) {
            TOKEN = mAdjustEventTokens[9];
        }
        PassportLog.debug(TAG, "trackLoadingCompleted(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && isAdjustEventEnabled(8) && TOKEN != null) {
            try {
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_LoadingCompleted.name());
            } catch (Exception e) {
            }
        }

        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_LoadingCompleted.name());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Succeed in Register (Adjust/Flurry/Facebook)
     */
    public void trackSucceedinRegister() {
        // Token slot 10, flag index 9.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 10) {
            TOKEN = mAdjustEventTokens[10];
        }
        PassportLog.debug(TAG, "trackSucceedinRegister(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && isAdjustEventEnabled(9) && TOKEN != null) {
            try {
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_SucceedinRegister.name());
            } catch (Exception e) {
            }
        }

        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_SucceedinRegister.name());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Source update completed (Adjust/Flurry/Facebook)
     */

    public void trackSourceUpdateCompleted() {
        // Token slot 11, flag index 10.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 11) {
            TOKEN = mAdjustEventTokens[11];
        }
        PassportLog.debug(TAG, "trackSourceUpdateCompleted(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && isAdjustEventEnabled(10) && TOKEN != null) {
            try {
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_SourceUpdateCompleted.name());
            } catch (Exception e) {
            }
        }

        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_SourceUpdateCompleted.name());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Assets download completed (Adjust/Flurry/Facebook)
     */

    public void trackAssetsDownload() {
        // Token slot 12, flag index 11.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 12) {
            TOKEN = mAdjustEventTokens[12];
        }
        PassportLog.debug(TAG, "trackSourceUpdateCompleted(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && isAdjustEventEnabled(11) && TOKEN != null) {
            try {
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_AssetsDownload.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_AssetsDownload.name());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Level5 (Adjust/Flurry/Facebook)
     */
    public void trackLevel5() { //in game

        // Token slot 13, flag index 12, the last slot used by the no-argument events.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 13) {
            TOKEN = mAdjustEventTokens[13];
        }
        PassportLog.debug(TAG, "trackSourceUpdateCompleted(" + TOKEN + ")");

        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && isAdjustEventEnabled(12) && TOKEN != null) {
            try {
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(TOKEN);
                Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);
            } catch (Exception ignore) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class);
                m.invoke(null, AnalysisType.MELDENIA_Level5.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC.getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_Level5.name());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * trackPurchase (Adjust/Flurry/Facebook/AppsFlyer)
     */
    void trackPurchase(double amount) {
        // Token slot 4, flag index 3. Each SDK works out the currency on its own and fails on its
        // own, so one SDK's error leaves the others' purchase events intact.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 4) {
            TOKEN = mAdjustEventTokens[4];
        }
        PassportLog.debug(TAG, "trackPurchase(" + amount + "," + TOKEN + ")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled()
                && mConfig.isAdjustEventsEnabled()
                && isAdjustEventEnabled(3) && TOKEN != null) {
            try {
                // Starts from Config.DEFAULT_CURRENCY, or USD when that is absent, then takes the
                // first entry of Config.APP_CURRENCIES; with ["EUR","USD"] the code is EUR. A
                // missing value (NullPointerException), a non-array (ClassCastException) or an
                // empty array (JSONException) is swallowed by the inner catch, and the default
                // stays.
                String currencyCode = mConfig.optString(Config.DEFAULT_CURRENCY, "USD");
                try {
                    JSONArray currencies = (JSONArray) mConfig.opt(Config.APP_CURRENCIES);
                    currencyCode = currencies.getString(0); // CNY USD
                } catch (Exception ignore) {
                }

                Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
                Object adjustEvent = AdjustEventConstructor.newInstance(TOKEN);
                // setRevenue gets the amount exactly as passed, without scaling, together with the
                // chosen currency code.
                Method m = AdjustEventC.getDeclaredMethod("setRevenue", double.class, String.class);
                m.invoke(adjustEvent, amount, currencyCode);
                m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
                m.invoke(null, adjustEvent);

            } catch (Exception ce) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {

            try {
                Map<String, String> params = new HashMap<String, String>();
                // String.valueOf keeps the double's text, so 4.99 becomes "4.99".
                params.put("AmountInCents", String.valueOf(amount));
                String currencyCode = mConfig.optString(Config.DEFAULT_CURRENCY, "USD");
                try {
                    JSONArray currencies = (JSONArray) mConfig.opt(Config.APP_CURRENCIES);
                    currencyCode = currencies.getString(0); // CNY USD
                } catch (Exception ignore) {
                }
                params.put("Currency", currencyCode);

                // The two-argument logEvent carries the amount and currency as string parameters
                // under the purchase enum name.
                Method m = FlurryAgentC.getDeclaredMethod("logEvent", String.class, Map.class);
                m.invoke(null, AnalysisType.MELDENIA_Purchase.name(), params);
            } catch (Exception ce) {
            }
        }

        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {

            try {
                String currencyCode = mConfig.optString(Config.DEFAULT_CURRENCY, "USD");
                try {
                    JSONArray currencies = (JSONArray) mConfig.opt(Config.APP_CURRENCIES);
                    currencyCode = currencies.getString(0); // CNY USD
                } catch (Exception ignore) {
                }

                // logPurchase takes the amount as a BigDecimal and the currency as a Currency.
                Method m = AppEventsLoggerC.getDeclaredMethod("logPurchase",
                        BigDecimal.class, Currency.class);
                // BigDecimal.valueOf uses the double's canonical string, so 4.99 stays 4.99 rather
                // than its binary expansion. Currency.getInstance throws IllegalArgumentException
                // for a code that is not an ISO 4217 currency; the catch swallows it and only
                // Facebook's event is lost.
                m.invoke(mFacebookAppEventsLogger, BigDecimal.valueOf(amount), Currency.getInstance(currencyCode));

            } catch (Exception ce) {
            }
        }

        if (mConfig.isAppsFlyerEnabled()) {

            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", amount);
                // Uses AppsFlyer's af_purchase name with the amount under af_revenue; no currency
                // is sent.
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);

            } catch (Exception ce) {
            }
        }
    }

    /**
     * Level Up (Adjust): player level 2
     */
    public void trackPlayer_level2(String userid) {
        // Token slot 17, flag index 16. The string argument is sent as the user_id callback
        // parameter.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 17) {
            TOKEN = mAdjustEventTokens[17];
        }

        PassportLog.debug(TAG, "trackUid(" + TOKEN + ")");

        if (!isAdjustInBuildPath() || !mConfig.isAdjustEnabled()
                || !mConfig.isAdjustEventsEnabled()
                || !isAdjustEventEnabled(16) || TOKEN == null) {

            return;
        }

        try {

            Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
            AdjustEvent adjustEvent = (AdjustEvent) AdjustEventConstructor.newInstance(TOKEN);
            adjustEvent.addCallbackParameter("user_id", userid);
            Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
            m.invoke(null, adjustEvent);

        } catch (Exception ignore) {
        }


    }

    /**
     * Level Up (Adjust): player level 3
     */
    public void trackPlayer_level3(String userid) {
        // Token slot 18, flag index 17; otherwise identical to player level 2.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 18) {
            TOKEN = mAdjustEventTokens[18];
        }

        PassportLog.debug(TAG, "trackUid(" + TOKEN + ")");

        if (!isAdjustInBuildPath() || !mConfig.isAdjustEnabled()
                || !mConfig.isAdjustEventsEnabled()
                || !isAdjustEventEnabled(17) || TOKEN == null) {

            return;
        }

        try {

            Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
            AdjustEvent adjustEvent = (AdjustEvent) AdjustEventConstructor.newInstance(TOKEN);
            adjustEvent.addCallbackParameter("user_id", userid);
            Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
            m.invoke(null, adjustEvent);

        } catch (Exception ignore) {
        }


    }

    /**
     * First nickname change (Adjust)
     */
    public void track1st_nickname_change(String userid) {
        // Token slot 15, flag index 14, with the string argument sent as user_id.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 15) {
            TOKEN = mAdjustEventTokens[15];
        }

        PassportLog.debug(TAG, "trackUid(" + TOKEN + ")");

        if (!isAdjustInBuildPath() || !mConfig.isAdjustEnabled()
                || !mConfig.isAdjustEventsEnabled()
                || !isAdjustEventEnabled(14) || TOKEN == null) {

            return;
        }

        try {

            Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
            AdjustEvent adjustEvent = (AdjustEvent) AdjustEventConstructor.newInstance(TOKEN);
            adjustEvent.addCallbackParameter("user_id", userid);
            Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
            m.invoke(null, adjustEvent);

        } catch (Exception ignore) {
        }
    }

    /**
     * Stage 10 completed (Adjust)
     */
    public void trackComplete_stage10(String userid) {
        // Token slot 16, flag index 15, with the string argument sent as user_id.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 16) {
            TOKEN = mAdjustEventTokens[16];
        }

        PassportLog.debug(TAG, "trackUid(" + TOKEN + ")");

        if (!isAdjustInBuildPath() || !mConfig.isAdjustEnabled()
                || !mConfig.isAdjustEventsEnabled()
                || !isAdjustEventEnabled(15) || TOKEN == null) {

            return;
        }

        try {

            Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
            AdjustEvent adjustEvent = (AdjustEvent) AdjustEventConstructor.newInstance(TOKEN);
            adjustEvent.addCallbackParameter("user_id", userid);
            Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
            m.invoke(null, adjustEvent);

        } catch (Exception ignore) {
        }
    }

    /**
     * Tutorial step reached (Adjust)
     */
    public void trackTutorial_steps(String userid, int step) {
        // Token slot 19, flag index 18, the highest slot read, so the array needs 20 entries for
        // this event to be sent.
        String TOKEN = null;
        if (mAdjustEventTokens.length > 19) {
            TOKEN = mAdjustEventTokens[19];
        }

        PassportLog.debug(TAG, "trackUid(" + TOKEN + ")");

        if (!isAdjustInBuildPath() || !mConfig.isAdjustEnabled()
                || !mConfig.isAdjustEventsEnabled()
                || !isAdjustEventEnabled(18) || TOKEN == null) {

            return;
        }

        try {

            Constructor<?> AdjustEventConstructor = AdjustEventC.getDeclaredConstructor(String.class);
            AdjustEvent adjustEvent = (AdjustEvent) AdjustEventConstructor.newInstance(TOKEN);
            adjustEvent.addCallbackParameter("user_id", userid);
            // The step is sent as text, so 3 becomes "3". The Integer from track is unboxed to int
            // on the way in.
            adjustEvent.addCallbackParameter("step", step + "");
            Method m = AdjustC.getDeclaredMethod("trackEvent", AdjustEventC);
            m.invoke(null, adjustEvent);

        } catch (Exception e) {
        }
    }


    /**
     * Stage 2-8 completed (Facebook)
     */
    public void trackComplete_Stage2_8() {

        // Facebook only: there is no token, flag or events-switch check, just the logger class and
        // the Facebook switch.
        PassportLog.debug(TAG, "trackComplete_Stage2_8");

        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("logEvent", String.class);
                // The constant's name is the event name Facebook records.
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_Complete_stage2_8.name());
            } catch (Exception ce) { // no facebook
            }
        }

    }

    /**
     * Stage 3-5 completed (Facebook)
     */
    public void trackComplete_Stage3_5() {

        PassportLog.debug(TAG, "trackCompleteStage3_5");

        // Same Facebook-only pattern as stage 2-8, with its own enum name.
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_Complete_stage3_5.name());
            } catch (Exception ce) { // no facebook
            }
        }

    }

    /**
     * Player level 15 (Facebook)
     */
    public void trackPlayer_Level15() {

        PassportLog.debug(TAG, "trackPlayer_Level15");

        // Skipped when AppEventsLoggerC is null, and any reflection error is dropped, so the log
        // line above is the only trace of a failure.
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_Player_level15.name());
            } catch (Exception ce) { // no facebook
            }
        }

    }

    /**
     * Player level 20 (Facebook)
     */
    public void trackPlayer_Level20() {

        PassportLog.debug(TAG, "trackPlayer_Level20");

        // Same Facebook-only pattern, with the level 20 constant's name.
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_Player_level20.name());
            } catch (Exception ce) { // no facebook
            }
        }

    }

    /**
     * Player level 30 (Facebook)
     */
    public void trackPlayer_Level30() {

        PassportLog.debug(TAG, "trackPlayer_Level30");

        // Same Facebook-only pattern, with the level 30 constant's name.
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_Player_level30.name());
            } catch (Exception ce) { // no facebook
            }
        }

    }

    /**
     * Player level 40 (Facebook)
     */
    public void trackPlayer_Level40() {

        PassportLog.debug(TAG, "trackPlayer_Level30");

        // Same Facebook-only pattern; the event name comes from the level 40 constant.
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_Player_level40.name());
            } catch (Exception ce) { // no facebook
            }
        }

    }

    /**
     * First battlefield (Facebook)
     */
    public void trackFirst_Battlefield() {

        PassportLog.debug(TAG, "trackFirst_Battlefield");

        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                // Same Facebook-only pattern for the first battlefield. As with the other
                // Facebook-only methods, no token or flag gates it.
                Method m = AppEventsLoggerC
                        .getDeclaredMethod("logEvent", String.class);
                m.invoke(mFacebookAppEventsLogger, AnalysisType.MELDENIA_First_Battlefield.name());
            } catch (Exception ce) { // no facebook
            }
        }

    }


}
