/*
 * Holds a context for an SMS request: getDataPost only stores the context and ignores the message
 * URL, and getJson supplies no body.
 */
package in.bets.smartplug.ui.parser;

import android.content.Context;

import in.bets.smartplug.ui.buissnesslogic.ServerRequest;

public class SendSMSByHTTP extends ServerRequest {
	
	Context ctx;
	private String responseCode; 
	private String responseMessage;

	public void getDataPost(String urlMsg, Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected String getJson() {
		return null;
	}
}
