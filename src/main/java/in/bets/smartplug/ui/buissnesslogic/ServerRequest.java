/*
 * Sends a subclass's JSON body to a URL and parses the reply as a JSONObject. getJson supplies the
 * body. ServerConstant.HTTP_REQUEST picks a plain or TLS connection, so the URL scheme must match
 * that flag or the cast fails. Errors while building or writing the request propagate to the
 * caller. Errors while reading or parsing make executeRequest return null. The calls block, so
 * Android requires them off the main thread.
 */
package in.bets.smartplug.ui.buissnesslogic;

import android.content.Context;

import in.bets.smartplug.ui.constants.ServerConstant;
import in.bets.smartplug.utility.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public abstract class ServerRequest {
	static JSONObject jsonObject = null;



	private Context context;



	protected JSONObject requestToServer(Context context, String url, HttpMethodEnum httpMethodEnum) throws Exception {
		this.context = context;

		JSONObject json = null;

		String requestBody = null;

		// A null body means nothing is logged or written, even for POST.
		if (null != getJson()) {
			requestBody = getJson();

			Logger.i("ServerRequest", "---- request url ----" + url);

			Logger.i("ServerRequest", "----@json to request----" + requestBody);
		}
		URL serverUrl = new URL(url);

		if (ServerConstant.HTTP_REQUEST) {
			HttpURLConnection con = (HttpURLConnection) serverUrl.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);

			con.setRequestProperty("Content-Type", "application/json");

			if (httpMethodEnum == HttpMethodEnum.POST) {
				con.setRequestMethod("POST");
				if (null != requestBody) {
					OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
					wr.write(requestBody);
					wr.flush();
				}

			} else {
				con.setRequestMethod("GET");
			}
			json = executeRequest(con);
		} else {
			// The cast throws ClassCastException if the URL scheme is plain http.
			HttpsURLConnection con = (HttpsURLConnection) serverUrl.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);

			con.setRequestProperty("Content-Type", "application/json");

			if (httpMethodEnum == HttpMethodEnum.POST) {
				con.setRequestMethod("POST");
				if (null != requestBody) {
					OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
					wr.write(requestBody);
					wr.flush();
				}

			} else {
				con.setRequestMethod("GET");
			}
			json = executeRequest(con);

		}
		return json;

	}





	public static JSONObject executeRequest(HttpsURLConnection con) {
		StringBuilder sb = new StringBuilder();
		String line = "";
		JSONObject json = null;
		try {
			// getResponseCode forces the request to be sent, and the code is ignored. For a 4xx or
			// 5xx reply, getInputStream throws, so the method returns null.
			con.getResponseCode();
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), Charset.forName("utf-8")));
			while ((line = br.readLine()) != null) {
				System.out.println("-----" + line);
				sb.append(line + "\n");
			}
			br.close();
			System.out.println(sb.toString());
			// A body that is empty or a JSON array throws JSONException here, which also yields
			// null.
			json = new JSONObject(sb.toString());
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return json;
	}
	/**
	 * Same as the HTTPS overload. The static type of the connection chooses between the two.
	 */
	public static JSONObject executeRequest(HttpURLConnection con) {
		StringBuilder sb = new StringBuilder();
		String line = "";
		JSONObject json = null;
		try {
			con.getResponseCode();
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), Charset.forName("utf-8")));
			while ((line = br.readLine()) != null) {
				System.out.println("-----" + line);
				sb.append(line + "\n");
			}
			br.close();
			System.out.println(sb.toString());
			json = new JSONObject(sb.toString());
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return json;
	}










	/**
	 * Return null to send no request body.
	 */
	protected abstract String getJson();

}
