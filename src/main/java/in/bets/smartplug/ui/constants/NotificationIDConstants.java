/*
 * Holds one fixed integer, INTRUDER_DETECTED, set to 66.
 */
package in.bets.smartplug.ui.constants;

public class NotificationIDConstants {

	public static final int INTRUDER_DETECTED = 66;
}
