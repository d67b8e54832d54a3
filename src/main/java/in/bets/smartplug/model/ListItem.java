/*
 * Plain pair of a device name and a boolean status, with public fields and no behaviour.
 */
package in.bets.smartplug.model;

public class ListItem {

    public String deviceName;  
    public boolean deviceStatus;  
  
}
