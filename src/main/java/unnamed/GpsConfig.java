package unnamed;

/**
 * What GpsConnection.connect should connect: the accuracy limit in metres asked of the Location
 * API and, once one is chosen, the address of a Bluetooth GPS receiver. Without an address the
 * built-in Location API is preferred.
 */
public final class GpsConfig {

    private int limit;
    private String address;

    /**
     * Passed to Criteria.setHorizontalAccuracy when the Location API is used.
     */
    public void setLimit(int metres) {
        this.limit = metres;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLimit() {
        return limit;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Setting the address back to null returns to the Location API.
     */
    public boolean preferLocationApi() {
        return address == null;
    }
}
