package com.ixdarex.bdapp.extra;

/**
 * Database node names, operator labels and push settings shared across the app.
 */
public class Constants {

    /** Node whose child "token" holds the admin device's push token. */
    public static final String FIREBASE_TOKEN_DB = "admin_token";

    /** Operator values stored on drive offers (the same names TopupActivity saves). */
    public static final String GP_OPERATOR_NAME = "GP";
    /**
     * These must match the stored "operator" values exactly, since DB.fetchData filters on them
     * with equalTo.
     */
    public static final String SKITTO_OPERATOR_NAME = "Skitto";
    public static final String AIRTEL_OPERATOR_NAME = "Airtel";
    public static final String ROBI_OPERATOR_NAME = "Robi";
    public static final String BL_OPERATOR_NAME = "Banglalink";
    public static final String TELETALK_OPERATOR_NAME = "Teletalk";

    /** SendNotification reads these system properties at call time, falling back to the defaults. */
    public static final String PUSH_URL_PROPERTY = "bdapp.push.url";
    /**
     * Default endpoint, used when the bdapp.push.url system property is unset.
     */
    public static final String PUSH_URL = "https://fcm.googleapis.com/fcm/send";
    public static final String PUSH_KEY_PROPERTY = "bdapp.push.key";
    /**
     * Default key when bdapp.push.key is unset. It is sent after "key=" in the Authorization
     * header.
     */
    public static final String PUSH_KEY = "";
}
