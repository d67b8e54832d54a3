/*
 * Selects the verb that ServerRequest.requestToServer sets on the connection.
 */
package in.bets.smartplug.ui.buissnesslogic;

public enum HttpMethodEnum {

	POST, GET

}
