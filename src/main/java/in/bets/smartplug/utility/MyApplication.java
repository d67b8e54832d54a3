/*
 * Application subclass that adds no members or overrides.
 */
package in.bets.smartplug.utility;

import android.app.Application;

public class MyApplication extends Application {
}
