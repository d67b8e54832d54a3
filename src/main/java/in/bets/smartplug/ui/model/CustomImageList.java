/*
 * Pairs a custom image name with its storage path, and toString prints both values in quotes.
 */
package in.bets.smartplug.ui.model;

public class CustomImageList {

    private String sdCardPath;
    private String customImageName;



/**
 * Takes the name first and the path second, which is the reverse of field order. The no-argument
 * constructor leaves both fields null.
 */
public    CustomImageList (String customImageName, String sdCardPath) {
        this.customImageName = customImageName;
        this.sdCardPath = sdCardPath;
    }

  public    CustomImageList(){

    }

    public String getSdCardPath() {
        return sdCardPath;
    }

    public void setSdCardPath(String sdCardPath) {
        this.sdCardPath = sdCardPath;
    }

    public String getCustomImageName() {
        return customImageName;
    }

    public void setCustomImageName(String customImageName) {
        this.customImageName = customImageName;
    }
    @Override
    public String toString() {
        return "CustomImageList{" +
                "sdCardPath='" + sdCardPath + '\'' +
                ", customImageName='" + customImageName + '\'' +
                '}';
    }
}
