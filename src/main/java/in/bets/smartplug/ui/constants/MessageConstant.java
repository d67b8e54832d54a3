package in.bets.smartplug.ui.constants;

/**
 * Constants for messages displayed in the project. Any message to be displayed
 * to the user should be a constant in this file rather than hard-coded at the
 * point of access.
 *
 */
public class MessageConstant {

	/**
	 * The first three errors show identical text, so the user cannot tell them apart; only
	 * timeouts get a different message.
	 */
	public static final String ERROR_SERVER_FAILED_TO_RESPOND = "Unable to connect with service, please try again later.";

	public static final String ERROR_JSON_EXCEPTION = "Unable to connect with service, please try again later.";

	public static final String ERROR_INVALID_PARAMETER_EXCEPTION = "Unable to connect with service, please try again later.";

	public static final String ERROR_TIMEOUT_EXCEPTION = "Unable to process your request at this moment. Please try after sometime.";

}
