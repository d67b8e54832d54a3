package in.bets.smartplug.ui;

/**
 * Custom permission names.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission Required To use Google Cloud Messaging
     */
    public static final String C2D_MESSAGE = "in.bets.smartplug.ui.permission.C2D_MESSAGE";
  }
}
