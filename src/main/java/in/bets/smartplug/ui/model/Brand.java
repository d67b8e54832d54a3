/*
 * Holds a brand's id and name. For example, toString gives "[Acme 7]" for name Acme and id 7.
 */
package in.bets.smartplug.ui.model;

public class Brand {
    private String brandId;
    private String brandName;

    /**
     * Takes the name first and the id second, the reverse of the field order.
     */
    public Brand(String brandName, String brandId) {
        this.brandName = brandName;
        this.brandId = brandId;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public Brand() {

    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    @Override
    public String toString() {
        return '[' + this.brandName + " " + this.brandId + ']';
    }
}
