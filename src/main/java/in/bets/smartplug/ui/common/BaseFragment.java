/*
 * Gives app fragments a required back-press hook plus static slots for a device name, source
 * screen and response message, shared by every fragment instance.
 */
package in.bets.smartplug.ui.common;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment
{
    private static String screen = "";

    private static String msg = "";
    public static String deviceName = "";

    public abstract void onBackPressed();

    public static void setDeviceName(String name)
    {
        deviceName = name;

    }

    public static String getDeviceName()
    {
        return deviceName;

    }

    public static void setFromScreen(String fromScreen)
    {
        screen = fromScreen;
    }

    public static String getFromScreen()
    {
        return screen;
    }

    /**
     * Though an instance method, it writes the static field, so every fragment sees the last
     * message set.
     */
    public void setResponseMsg(String responeMsg){
        msg = responeMsg;
    }
    public String getResponseMsg()
    {
        return msg;
    }

}
