/*
 * Fetches the list of device brands from the server and stores each one in the local BrandDB.
 * getDataPost opens the database and posts a request whose body getJson builds from the token
 * passed to the constructor plus the stored email and password. When the reply code equals
 * GET_DEVICE_BRAND_SUCCESS, it walks the brands array, adds a Brand for each entry and then closes
 * the database. The reply's code and message remain readable through the getters.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.BrandDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.Brand;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBrandParser extends ServerRequest {
    private Context context;
    private long responseCode = -1;
    private long childResponseCode = -1;
    private String responseMsg;
    private String url;
    private String regId = "regId";
    private String TAG = GetBrandParser.class.getSimpleName();
    private ArrayList<String> brands;

    public GetBrandParser(String url, Context context, String regId) {
        this.url = url;
        this.context = context;
        this.regId = regId;
    }

    public void getDataPost() {
        JSONObject json = null;
        // Opened before the request so that it is ready when the reply is parsed; a failure to
        // open is only logged.
        BrandDB brandDB = null;
        try {
            brandDB = new BrandDB(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
            responseMsg = "Unable to process your request at this moment. Please try after sometime.";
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

                // The constant's compareTo takes responseCode boxed to a Long, so a result of 0
                // means the two codes are numerically equal; any other code skips storing brands.
                if (ServerConstant.ResponseCodes.GET_DEVICE_BRAND_SUCCESS.compareTo(responseCode) == 0) {
                    JSONArray jArray = json.getJSONArray("brands");

                    for (int i = 0; i < jArray.length(); i++) {
                        Logger.i(TAG, "entered in Loop");
                        JSONObject jsonObj = jArray.getJSONObject(i);

                        // optString does not throw on a missing key, so an incomplete entry is
                        // still stored rather than ending the loop.
                        String brandName = jsonObj.optString("brandName");
                        String brandId = jsonObj.optString("brandId");

                        Brand brand = new Brand(brandName, brandId);
                        // A failed insert for one brand is logged and the loop moves on, so later
                        // entries are still added.
                        try {
                            brandDB.addBrand(brand);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the database whether parsing succeeds or throws, but it
                // only runs inside the branch taken when a reply arrived.
                brandDB.close();
                Logger.i(TAG, "finally called");
            }

        }

        System.out.println("---responseCode---/" + responseCode);
        System.out.println("---responseMsg---/" + responseMsg);
    }

    public Long getResponceCode() {
        return responseCode;
    }

    public String getResponceMsg() {
        // Falls back to the generic connection message when none was recorded, so the caller
        // always gets text.
        if (responseMsg == null)
            responseMsg = "Unable to connect with service, please try again later.";
        return responseMsg;
    }

	@Override
	protected String getJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			final SharedPrefDB pref = new SharedPrefDB(context);
			// The token comes from the constructor argument, while email and password are read
			// from SharedPrefDB.
			jsonObject.put("token", regId);
			jsonObject.put("email", pref.getEmailId());
			jsonObject.put("password", pref.getPassword());
			// os is sent as a fixed value.
			jsonObject.put("os", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
