package games.my.mrgs.internal;

/**
 * The library's host settings: the servers it talks to.
 */
public final class MRGSHost {
    private final String geo;

    public MRGSHost(String geo) {
        this.geo = geo;
    }

    public String getGEO() {
        return geo;
    }
}
