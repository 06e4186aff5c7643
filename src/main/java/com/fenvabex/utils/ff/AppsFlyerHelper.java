/*
 * Starts AppsFlyer tracking with a dev key from the app meta-data, and turns event strings from
 * native code into AppsFlyer events. trackAppsFlyerEvent parses a "key:value;key:value" string
 * into an event name and a typed parameter map. It uses the two lookup methods to swap short
 * AFEvent names for their standard snake_case names before sending. Names missing from the lookup
 * tables pass through unchanged.
 */
package com.fenvabex.utils.ff;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import wj.utils.WJUtils;

/**
 * Holds no state of its own; everything goes through the AppsFlyerLib singleton.
 */
public class AppsFlyerHelper {
    private static AppsFlyerHelper instance = null;

    /**
     * Creates the instance lazily on the first call, after which every caller shares it.
     */
    public static AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    public void start() {
        String devKey = WJUtils.getMetaData("APPSFLYER_DEV_KEY");

        // init must run before startTracking. The conversion listener is null, so attribution data
        // is not delivered to this code.
        AppsFlyerLib.getInstance().init(devKey, null, WJUtils.getInstance().getActivity().getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(WJUtils.getInstance().getActivity().getApplication());
    }

    /**
     * Example: "event:AFEventPurchase;AFEventParamRevenue:d_1.99;AFEventParamCurrency:s_USD" sends
     * "af_purchase" with af_revenue set to the Double 1.99 and af_currency set to "USD". Neither
     * ";" nor ":" can appear inside names or values, because both are used as separators.
     */
    public static void trackAppsFlyerEvent(String eventData) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        String[] paramPairList = eventData.split(";");
        // Only the value of the first pair is used, as the event name; its key is ignored.
        String eventName = appsFlyerBuildInEventType(paramPairList[0].split(":")[1]);

        // Each later pair is one parameter. If two pairs map to the same name, the later value
        // replaces the earlier one in the map.
        for (int i = 1; i < paramPairList.length; i++) {
            String[] paramPair = paramPairList[i].split(":");
            String paramName = appsFlyerBuildInParameterName(paramPair[0]);
            // A two-character prefix sets the value's type: "i_" gives an Integer and "d_" a
            // Double.
            if (paramPair[1].startsWith("i_")) {
                Integer value = Integer.parseInt(paramPair[1].substring(2));
                paramMap.put(paramName, value);
            } else if (paramPair[1].startsWith("d_")) {
                Double value = Double.parseDouble(paramPair[1].substring(2));
                paramMap.put(paramName, value);
            } else {
                // Any other value is kept as a string, but its first two characters are still
                // removed, so a value must always carry some two-character prefix.
                paramMap.put(paramName, paramPair[1].substring(2));
            }
        }

        // The event is sent with the current activity as its context.
        AppsFlyerLib.getInstance().trackEvent(WJUtils.getInstance().getActivity(), eventName, paramMap);
    }

    /**
     * Returns the id the AppsFlyer SDK assigns to this install, for native code to read.
     */
    public static String getAppsFlyerUniqueID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(WJUtils.getInstance().getActivity());
    }

    /**
     * 将事件类型转换为AppsFlyer标准事件类型
     */
    public static String appsFlyerBuildInEventType(String eventType) {
        // Matches are exact and case-sensitive; any other string is returned unchanged.
        if (eventType.equals("AFEventLevelAchieved")) {
            eventType = "af_level_achieved";
        } else if (eventType.equals("AFEventAddPaymentInfo")) {
            eventType = "af_add_payment_info";
        } else if (eventType.equals("AFEventAddToCart")) {
            eventType = "af_add_to_cart";
        } else if (eventType.equals("AFEventAddToWishlist")) {
            eventType = "af_add_to_wishlist";
        } else if (eventType.equals("AFEventCompleteRegistration")) {
            eventType = "af_complete_registration";
        } else if (eventType.equals("AFEventTutorialCompletion")) {
            eventType = "af_tutorial_completion";
        } else if (eventType.equals("AFEventInitiatedCheckout")) {
            eventType = "af_initiated_checkout";
        } else if (eventType.equals("AFEventPurchase")) {
            eventType = "af_purchase";
        } else if (eventType.equals("AFEventRate")) {
            eventType = "af_rate";
        } else if (eventType.equals("AFEventSearch")) {
            eventType = "af_search";
        } else if (eventType.equals("AFEventSpentCredits")) {
            eventType = "af_spent_credits";
        } else if (eventType.equals("AFEventAchievementUnlocked")) {
            eventType = "af_achievement_unlocked";
        } else if (eventType.equals("AFEventContentView")) {
            eventType = "af_content_view";
        } else if (eventType.equals("AFEventTravelBooking")) {
            eventType = "af_travel_booking";
        } else if (eventType.equals("AFEventShare")) {
            eventType = "af_share";
        } else if (eventType.equals("AFEventInvite")) {
            eventType = "af_invite";
        } else if (eventType.equals("AFEventLogin")) {
            eventType = "af_login";
        } else if (eventType.equals("AFEventReEngage")) {
            eventType = "af_re_engage";
        } else if (eventType.equals("AFEventUpdate")) {
            eventType = "af_update";
        } else if (eventType.equals("AFEventOpenedFromPushNotification")) {
            eventType = "af_opened_from_push_notification";
        } else if (eventType.equals("AFEventLocation")) {
            // Note that this name differs from the short form: "AFEventLocation" becomes
            // "af_location_coordinates", not "af_location".
            eventType = "af_location_coordinates";
        } else if (eventType.equals("AFEventLocationChanged")) {
            eventType = "af_location_changed";
        } else if (eventType.equals("AFEventOrderId")) {
            eventType = "af_order_id";
        }

        return eventType;
    }

    /**
     * 将事件参数转换为AppsFlyer标准事件参数
     */
    public static String appsFlyerBuildInParameterName(String parameterName) {
        // Works the same way as the event lookup. For example, "AFEventParamRevenue" becomes
        // "af_revenue", and an unknown name such as "level" is returned as is.
        if (parameterName.equals("AFEventParamLevel")) {
            parameterName = "af_level";
        } else if (parameterName.equals("AFEventParamScore")) {
            parameterName = "af_score";
        } else if (parameterName.equals("AFEventParamSuccess")) {
            parameterName = "af_success";
        } else if (parameterName.equals("AFEventParamPrice")) {
            parameterName = "af_price";
        } else if (parameterName.equals("AFEventParamContentType")) {
            parameterName = "af_content_type";
        } else if (parameterName.equals("AFEventParamContentId")) {
            parameterName = "af_content_id";
        } else if (parameterName.equals("AFEventParamContentList")) {
            parameterName = "af_content_list";
        } else if (parameterName.equals("AFEventParamCurrency")) {
            parameterName = "af_currency";
        } else if (parameterName.equals("AFEventParamQuantity")) {
            parameterName = "af_quantity";
        } else if (parameterName.equals("AFEventParamRegistrationMethod")) {
            parameterName = "af_registration_method";
        } else if (parameterName.equals("AFEventParamPaymentInfoAvailable")) {
            parameterName = "af_payment_info_available";
        } else if (parameterName.equals("AFEventParamMaxRatingValue")) {
            parameterName = "af_max_rating_value";
        } else if (parameterName.equals("AFEventParamRatingValue")) {
            parameterName = "af_rating_value";
        } else if (parameterName.equals("AFEventParamSearchString")) {
            parameterName = "af_search_string";
        } else if (parameterName.equals("AFEventParamDateA")) {
            parameterName = "af_date_a";
        } else if (parameterName.equals("AFEventParamDateB")) {
            parameterName = "af_date_b";
        } else if (parameterName.equals("AFEventParamDestinationA")) {
            parameterName = "af_destination_a";
        } else if (parameterName.equals("AFEventParamDestinationB")) {
            parameterName = "af_destination_b";
        } else if (parameterName.equals("AFEventParamDescription")) {
            parameterName = "af_description";
        } else if (parameterName.equals("AFEventParamClass")) {
            parameterName = "af_class";
        } else if (parameterName.equals("AFEventParamEventStart")) {
            parameterName = "af_event_start";
        } else if (parameterName.equals("AFEventParamEventEnd")) {
            parameterName = "af_event_end";
        } else if (parameterName.equals("AFEventParamLat")) {
            parameterName = "af_lat";
        } else if (parameterName.equals("AFEventParamLong")) {
            parameterName = "af_long";
        } else if (parameterName.equals("AFEventParamCustomerUserId")) {
            parameterName = "af_customer_user_id";
        } else if (parameterName.equals("AFEventParamValidated")) {
            parameterName = "af_validated";
        } else if (parameterName.equals("AFEventParamRevenue")) {
            parameterName = "af_revenue";
        } else if (parameterName.equals("AFEventParamReceiptId")) {
            parameterName = "af_receipt_id";
        } else if (parameterName.equals("AFEventParam1")) {
            parameterName = "af_param_1";
        } else if (parameterName.equals("AFEventParam2")) {
            parameterName = "af_param_2";
        } else if (parameterName.equals("AFEventParam3")) {
            parameterName = "af_param_3";
        } else if (parameterName.equals("AFEventParam4")) {
            parameterName = "af_param_4";
        } else if (parameterName.equals("AFEventParam5")) {
            parameterName = "af_param_5";
        } else if (parameterName.equals("AFEventParam6")) {
            parameterName = "af_param_6";
        } else if (parameterName.equals("AFEventParam7")) {
            parameterName = "af_param_7";
        } else if (parameterName.equals("AFEventParam8")) {
            parameterName = "af_param_8";
        } else if (parameterName.equals("AFEventParam9")) {
            parameterName = "af_param_9";
        } else if (parameterName.equals("AFEventParam10")) {
            parameterName = "af_param_10";
        }

        return parameterName;
    }
}
