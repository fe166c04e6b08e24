/*
 * Holds the country code parsed from the geo server's JSON answer; copy() hands out a separate
 * instance carrying the same code.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSGeoIpInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoIpInfo implements MRGSGeoIpInfo {
    private static final String J_COUNTRY = "country";

    private final String countryCode;

    /**
     * Parses the geo server's answer {"country":"XX"}; any other body throws.
     */
    public GeoIpInfo(String response) throws JSONException {
        // A missing "country" key throws JSONException here instead of leaving the field unset.
        countryCode = new JSONObject(response).getString(J_COUNTRY);
    }

    private GeoIpInfo(GeoIpInfo other) {
        countryCode = other.countryCode;
    }

    public GeoIpInfo copy() {
        return new GeoIpInfo(this);
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }
}
