/*
 * Holds an email and a password, both starting null, with no accessors.
 */
package in.bets.smartplug.ui.model;

public class User {
    private String email=null;
    private String password=null;

}
