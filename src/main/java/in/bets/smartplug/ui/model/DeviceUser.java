/*
 * Describes one user's standing on a device: an email, plus master, dormant, blocked and pending
 * flags. It also keeps a ViewHolder reference from ManageUsersActivity.DeviceListAdapter, which is
 * read and written only through its own accessors.
 */
package in.bets.smartplug.ui.model;

import in.bets.smartplug.ui.ManageUsersActivity;

import java.io.Serializable;

public class DeviceUser implements Serializable {
    private String userEmailID;
    private boolean userMaster;
    private boolean userDormantStatus;
    private boolean userBlockStatus;
    /**
     * Neither constructor sets this field, so it stays null until setViewHolder is called.
     */
    private ManageUsersActivity.DeviceListAdapter.ViewHolder viewHolder;
    private boolean isUserPending;


    public DeviceUser(){

    }
    /**
     * Parameter order differs from field order: pending comes second and master comes last. A call
     * written in field order still compiles but puts the master flag into the pending field.
     */
    public DeviceUser(String userEmailID, boolean isUserPending, boolean userDormantStatus, boolean userBlockStatus,boolean userMaster){
        this.userEmailID = userEmailID;
        this.userMaster = userMaster;
        this.userDormantStatus = userDormantStatus;
        this.userBlockStatus = userBlockStatus;
        this.isUserPending = isUserPending;
    }

    public String getUserEmailID() {
        return userEmailID;
    }

    public void setUserEmailID(String userEmailID) {
        this.userEmailID = userEmailID;
    }

    public boolean isUserMaster() {
        return userMaster;
    }

    public void setUserMaster(boolean userMaster) {
        this.userMaster = userMaster;
    }

    public boolean isUserDormantStatus() {
        return userDormantStatus;
    }

    public void setUserDormantStatus(boolean userDormantStatus) {
        this.userDormantStatus = userDormantStatus;
    }

    public boolean isUserBlockStatus() {
        return userBlockStatus;
    }

    public void setUserBlockStatus(boolean userBlockStatus) {
        this.userBlockStatus = userBlockStatus;
    }

    public ManageUsersActivity.DeviceListAdapter.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(ManageUsersActivity.DeviceListAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public boolean isUserPending() {
        return isUserPending;
    }

    public void setUserPending(boolean userPending) {
        isUserPending = userPending;
    }
}
