/*
 * Constants for the push-messaging code: support email, sender id, broadcast action name and
 * message extra key.
 */
package in.bets.smartplug.gcm;

public interface Config {
	String EMAIL_ID = "support@vendor.example";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String DISPLAY_MESSAGE_ACTION = "in.bets.beconnect.DISPLAY_MESSAGE";
	String MESSAGE_KEY = "message";
}
