/*
 * Holds a default image's name, its path and a separate storage-card path, each read and written
 * through its own accessor.
 */
package in.bets.smartplug.ui.model;

public class DefaultImageList {
    private String defaultImagePath;
    private String defaultImageName;
    private String defaultImageSDCardPath;



    /**
     * Arguments come in the order name, path, then storage-card path. The empty constructor leaves
     * all three fields null.
     */
    public DefaultImageList(String defaultImageName, String defaultImagePath,String defaultImageSDCardPath) {
        this.defaultImageName = defaultImageName;
        this.defaultImagePath = defaultImagePath;
        this.defaultImageSDCardPath=defaultImageSDCardPath;
    }
    public DefaultImageList(){

    }




    public String getDefaultImageName() {
        return defaultImageName;
    }

    public void setDefaultImageName(String defaultImageName) {
        this.defaultImageName = defaultImageName;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }



    public String getDefaultImageSDCardPath() {
        return defaultImageSDCardPath;
    }


    public void setDefaultImageSDCardPath(String defaultImageSDCardPath) {
        this.defaultImageSDCardPath = defaultImageSDCardPath;
    }

    /**
     * Prints only the name and path, inside brackets. For example, name lamp and path img/lamp
     * give [lamp img/lamp]; the storage-card path is left out.
     */
    @Override
    public String toString() {
        return '['+this.defaultImageName+" " +this.defaultImagePath+']';
    }
}
