package games.my.mrgs;

/**
 * Geo IP info of this device, as the geo server sees it.
 */
public interface MRGSGeoIpInfo {
    String getCountryCode();
}
