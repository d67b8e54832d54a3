/*
 * Serializable snapshot of a device's usage figures, kept as display-ready strings: last action
 * and its time, last on-duration, energy consumption, and MTD cumulative on-time, daily average,
 * cost and savings. Each field starts as a dash placeholder, so a screen can show it before real
 * values arrive. Setters store values as given, with no parsing or checks. Being Serializable lets
 * an instance travel in an Intent extra or a Bundle.
 */
package in.bets.smartplug.model;

import java.io.Serializable;

public class DeviceMonitor implements Serializable{
	/**
	 * The placeholders differ from field to field ('-', '--', '- -', '-.-'), so code that checks
	 * for "no data yet" must compare with the placeholder of that particular field.
	 */
	private String LastAction = "-";
	private String LastActionTime = "--";
	private String LastOnFor = "- -";
	private String EnergyConsumption = "-.-";
	private String MTDCumulativeOn = "- -";
	private String MTDAvgOnDaily = "- -";
	private String MTDCumulativeCost = "-.-";
	private String MTDCumulativeSavings = "-.-";
	
	
	public String getLastAction() {
		return LastAction;
	}
	public void setLastAction(String lastAction) {
		this.LastAction = lastAction;
	}
	public String getLastActionTime() {
		return LastActionTime;
	}
	public void setLastActionTime(String lastActionTime) {
		this.LastActionTime = lastActionTime;
	}
	public String getLastOnFor() {
		return LastOnFor;
	}
	public void setLastOnFor(String lastOnFor) {
		this.LastOnFor = lastOnFor;
	}
	public String getEnergyConsumption() {
		return EnergyConsumption;
	}
	public void setEnergyConsumption(String energyConsumption) {
		this.EnergyConsumption = energyConsumption;
	}
	public String getMTDCumulativeOn() {
		return MTDCumulativeOn;
	}
	public void setMTDCumulativeOn(String mTDCumulativeOn) {
		this.MTDCumulativeOn = mTDCumulativeOn;
	}
	public String getMTDAvgOnDaily() {
		return MTDAvgOnDaily;
	}
	public void setMTDAvgOnDaily(String mTDAvgOnDaily) {
		this.MTDAvgOnDaily = mTDAvgOnDaily;
	}
	public String getMTDCumulativeCost() {
		return MTDCumulativeCost;
	}
	public void setMTDCumulativeCost(String mTDCumulativeCost) {
		this.MTDCumulativeCost = mTDCumulativeCost;
	}
	public String getMTDCumulativeSavings() {
		return MTDCumulativeSavings;
	}
	public void setMTDCumulativeSavings(String mTDCumulativeSavings) {
		this.MTDCumulativeSavings = mTDCumulativeSavings;
	}
	

}
