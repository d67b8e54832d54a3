/*
 * Mutable holder for one alert: its message, time, heading and type, all kept as strings. Fields
 * start as empty strings, so a getter returns null only after its setter was given null.
 */
package in.bets.smartplug.model;

public class DeviceAcks {
	private String alertMsg = "";
	private String alertTime = "";
	private String alertHeading = "";
	private String alertType = "";

	public String getAlertMessage() {
		return alertMsg;
	}

	public void setAlertMessage(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public String getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}

	public String getAlertHeading() {
		return alertHeading;
	}

	public void setAlertHeading(String alertHeading) {
		this.alertHeading = alertHeading;
	}

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

}
