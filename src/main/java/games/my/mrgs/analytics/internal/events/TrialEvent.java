/*
 * Builds an analytics trial event from billing post parameters, reading the billing method and
 * transaction id from the top level and the product id and currency from the nested "product" map.
 * newEvent rejects a null or empty map before the private constructor runs, and revenue is always
 * zero, so no price is read.
 */
package games.my.mrgs.analytics.internal.events;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MapUtils;

import java.util.Map;
import java.util.TreeMap;

public class TrialEvent extends AppsFlyerEvent {
    private static final String J_BILLING = "billing";
    private static final String J_PRODUCT = "product";
    private static final String J_SUBSCRIPTION_ID = "productIdentifier";
    private static final String J_CURRENCY = "localeIdentifier";
    private static final String J_TRANSACTION_ID = "transactionId";

    @NonNull
    private final String method;

    @NonNull
    private final String subscriptionId;

    @NonNull
    private final String transactionId;

    @NonNull
    private final String currencyCode;


    private final float revenue;

    /**
     * Throws IllegalArgumentException for null or empty input; a map missing some keys still
     * yields an event carrying the defaults passed to MapUtils.get.
     */
    public static TrialEvent newEvent(@NonNull MRGSMap postParams) throws IllegalArgumentException {
        if (postParams == null || postParams.isEmpty()) {
            throw new IllegalArgumentException("post params cannot be null or empty");
        }

        return new TrialEvent(postParams);
    }

    private TrialEvent(@NonNull MRGSMap postParams) {
        method = MapUtils.get(postParams, J_BILLING, "");

        transactionId = MapUtils.get(postParams, J_TRANSACTION_ID, "");

        // An empty MRGSMap is the default for a missing product, so the two lookups below still
        // have a map to read.
        MRGSMap product = MapUtils.get(postParams, J_PRODUCT, new MRGSMap());

        subscriptionId = MapUtils.get(product, J_SUBSCRIPTION_ID, "");
        currencyCode = MapUtils.get(product, J_CURRENCY, "");
        // Revenue is fixed at zero here rather than read from the product price.
        revenue = 0;
    }

    public String getMethod() {
        return method;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getRevenue() {
        return revenue;
    }

    @Override
    public Map<String, Object> toMap() {
        // TreeMap sorts the keys; the transaction id is written twice, under
        // trial_method_identifier and af_order_id, so both carry the same value.
        Map<String, Object> map = new TreeMap<>();

        map.put("trial_method", method);
        map.put("trial_method_identifier", transactionId);
        map.put("af_subscription_id", subscriptionId);
        map.put("af_currency", currencyCode);
        map.put("af_revenue", revenue);
        map.put("af_order_id", transactionId);

        return map;
    }

    @Override
    public String toString() {
        return "TrialEvent{" +
                "method='" + method + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", revenue=" + revenue +
                '}';
    }
}
