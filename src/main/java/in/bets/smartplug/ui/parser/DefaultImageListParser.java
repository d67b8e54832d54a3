/*
 * Fetches the list of default device images from the server and saves each name and path in
 * DefaultImageListDB. getDataPost opens the database, sends a POST and, when the reply has the
 * DEFAULT_IMAGE_LIST code, inserts one DefaultImageList row per array entry. It then closes the
 * database in a finally block. The request body from getJson carries regId as "token" along with
 * the stored email and password. Callers read the outcome through getResponceCode and
 * getResponceMsg.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.HttpMethodEnum;
import in.bets.smartplug.ui.buissnesslogic.ServerRequest;
import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.ui.db.DefaultImageListDB;
import in.bets.smartplug.ui.db.SharedPrefDB;
import in.bets.smartplug.ui.model.DefaultImageList;
import in.bets.smartplug.utility.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultImageListParser extends ServerRequest {

    private long responseCode = -1;
    private long childResponseCode = -1;
    private String responseMsg;
    private String url,TAG="GetDefaultImageList",regId="";
    private ArrayList<String> defaultImages;
    private Context context;

    /**
     * regId is sent unchanged as the "token" field of the request body.
     */
    public DefaultImageListParser(String url,Context context,String regId) {
        this.url = url;
        this.context=context;
        this.regId=regId;
    }

    public void getDataPost() {
        JSONObject json = null;
        // The database is opened before the request so that rows can be written as the reply is
        // parsed. If opening throws, the reference stays null.
        DefaultImageListDB defaultImageListDB = null;
        try {
            defaultImageListDB = new DefaultImageListDB(context);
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
        }  catch (Exception e) {
            responseMsg = "Unable to connect with service, please try again later.";
            e.printStackTrace();
        }

        Logger.i("DATA", "---json- default image list ---/" + json);
        // The finally below closes the database after the reply has been handled, whether parsing
        // finished or threw.
        if (json != null) {
            try {
                responseCode = json.getLong("responseCode");
                responseMsg = json.getString("responseMessage");
                if (ServerConstant.ResponseCodes.DEFAULT_IMAGE_LIST.compareTo(responseCode) == 0) {
                    JSONArray jArray = json.getJSONArray("defaultImages");
                    for (int i = 0; i < jArray.length(); i++) {
                        Logger.i(TAG, "entered in Loop");
                        final JSONObject jsonObj = jArray.getJSONObject(i);
                        // optString gives "" for an absent name or path, so such an entry is still
                        // stored, with empty text.
                        String defaultImageName = jsonObj.optString("defaultImageName");
                        Logger.e(TAG,"Default Image Name="+defaultImageName);
                        String defaultImagePath = jsonObj.optString("defaultImagePath");
                        Logger.e(TAG,"Default Image Path="+defaultImagePath);

                        // The third constructor argument is always passed as an empty string.
                        DefaultImageList defaultImageList=new DefaultImageList(defaultImageName,defaultImagePath,"");
                        // Each insert has its own try, so one failed insert does not stop the
                        // remaining images from being stored.
                        try {
                              defaultImageListDB.addDefaultImage(defaultImageList);
                              Logger.i(TAG,"**TEST 111----");
                          } catch (Exception e) {
                              e.printStackTrace();
                              Logger.i(TAG,"**TEST 222----");
                          }
                    }
                }
            } catch (JSONException e) {
               e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                defaultImageListDB.close();
                Logger.i(TAG, "finally called");
            }
        }
        System.out.println("---responseCode---/" + responseCode);
        System.out.println("---responseMsg---/" + responseMsg);
    }

    /**
     * Returns -1 when the request failed or the reply had no "responseCode".
     */
    public Long getResponceCode() {
        return responseCode;
    }

    public String getResponceMsg() {
        if (responseMsg == null)
            responseMsg = "Unable to connect with service, please try again later.";

        return responseMsg;
    }

    @Override
    protected String getJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            SharedPrefDB pref = new SharedPrefDB(context);
            jsonObject.put("token", regId);
            jsonObject.put("email", pref.getEmailId());
            jsonObject.put("password", pref.getPassword());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
