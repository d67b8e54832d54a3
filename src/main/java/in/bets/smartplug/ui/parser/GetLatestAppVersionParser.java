/*
 * Asks the fixed latest-version URL, sending the email and password stored in SharedPrefDB, for
 * current version numbers, and keeps them for the caller. getDataPost sends the request, and on a
 * CLIENT_VERSION_FOUND reply saves the emailRegex to SharedPrefDB and walks clientVersionList.
 * Each entry is routed by its updateTag into the app, brand or default-image version. The caller
 * reads the results through the getters after getDataPost returns; anything not received keeps its
 * default.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestAppVersionParser extends ServerRequest {

    private String responseMsg, url, emailRegex;
    private long responseCode = -1;
    private Context context;
    /**
     * Defaults returned when the request fails, the code differs, or no entry carries the matching
     * tag: 1 for app and brand, 0 for the default image.
     */
    private float versionCode = 1, brandVersion = 1, defaultImageVersion = 0;
    private final String BRAND = "brand", APP = "app", DEFAULT_IMAGE = "defaultImage";
    private SharedPrefDB sharedPrefDB;

    public GetLatestAppVersionParser(Context context) {
        this.url = ServerConstant.URL_GET_LATEST_VERSION;
        this.context = context;
        sharedPrefDB = new SharedPrefDB(context);
    }

    /**
     * Every failure, timeouts included, sets the same message and leaves json null, so only
     * responseMsg changes.
     */
    public void getDataPost() {
        JSONObject json = null;
        try {
            json = requestToServer(context, url, HttpMethodEnum.POST);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            responseMsg = "Unable to connect with service, please try again later.";
        } catch (IOException e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        } catch (JSONException e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        } catch (TimeoutException e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        } catch (Exception e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        }
        Logger.i("DATA", "---json- save device ---/" + json);
        if (json != null) {
            try {
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");

                // Any other response code leaves all three versions unchanged; the reply's code
                // and message are still stored above.
                if (ServerConstant.ResponseCodes.CLIENT_VERSION_FOUND.compareTo(responseCode) == 0) {
                    emailRegex = json.optString("emailRegex");
                    // Saved before the version list is read, so the regex is kept even if
                    // clientVersionList is missing; optString yields an empty string when
                    // emailRegex is absent.
                    sharedPrefDB.setEmailRegex(emailRegex);

                    JSONArray clientVersionListArray = json.getJSONArray("clientVersionList");
                    for (int i = 0; i < clientVersionListArray.length(); i++) {
                        JSONObject jObject = clientVersionListArray.getJSONObject(i);
                        String updateTag = jObject.optString("updateTag");
                        // BigDecimal.valueOf uses the double's shortest decimal form, e.g. 2.1
                        // gives 2.1f. getDouble throws when updateVersion is missing or not
                        // numeric, which abandons the remaining entries but keeps those already
                        // assigned.
                        float updateVersion = BigDecimal.valueOf(jObject.getDouble("updateVersion")).floatValue();
                        // Tags match case-insensitively; unknown tags are ignored, and if a tag
                        // repeats, the later entry wins.
                        if (updateTag.equalsIgnoreCase(APP))
                            versionCode = updateVersion;
                        else if (updateTag.equalsIgnoreCase(BRAND))
                            brandVersion = updateVersion;
                        else if (updateTag.equalsIgnoreCase(DEFAULT_IMAGE))
                            defaultImageVersion = updateVersion;
                    }

                    Logger.i("TAG", "**VERSION CODE : "
                            + versionCode + " BRAND VERSION : " + brandVersion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("---responseCode---/" + responseCode);
        System.out.println("---responseMsg---/" + responseMsg);
    }

    public float getVersionCode() {
        return versionCode;
    }

    public float getBrandVersion() {
        return brandVersion;
    }

    public float getDefaultImageVersion() {
        return defaultImageVersion;
    }

    public Long getResponceCode() {
        return responseCode;
    }

    /**
     * Falls back to the generic connection message when no reply message was stored.
     */
    public String getResponceMsg() {
        if (responseMsg == null)
            responseMsg = "Unable to connect with service, please try again later.";
        return responseMsg;

    }

    /**
     * The credentials are read from SharedPrefDB each time the body is built, and os is sent in
     * lower case.
     */
    @Override
    protected String getJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            SharedPrefDB pref = new SharedPrefDB(context);
            jsonObject.put("email", pref.getEmailId());
            jsonObject.put("password", pref.getPassword());
            jsonObject.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
