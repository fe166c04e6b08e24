/*
 * Builds an analytics subscription event from billing post parameters. newEvent rejects a null or
 * empty map, then the private constructor reads the billing method and transaction id from the top
 * level, and the product id, currency and price from the nested "product" map. Revenue is zero for
 * repeatable events. Otherwise it comes from the product price or, when the offer-price flag is
 * set, from the price inside the offer-price map. Every field is final, so toMap and toString only
 * format values fixed at construction.
 */
package games.my.mrgs.analytics.internal.events;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MapUtils;

import java.util.Map;
import java.util.TreeMap;

public class SubscriptionEvent extends AppsFlyerEvent {
    private static final String J_BILLING = "billing";
    private static final String J_PRODUCT = "product";
    private static final String J_SUBSCRIPTION_ID = "productIdentifier";
    private static final String J_CURRENCY = "localeIdentifier";
    private static final String J_REVENUE = "price";
    private static final String J_REVENUE_WITH_DISCOUNT = "offerPrice";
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
    private final boolean isNewSubscription;

    /**
     * Throws IllegalArgumentException for null or empty input; a non-empty map missing some keys
     * still builds an event carrying the defaults passed to MapUtils.get.
     */
    public static SubscriptionEvent newEvent(@NonNull MRGSMap postParams, boolean isNewSubscription, boolean isRevenueWithOfferPrice, boolean isRepeatable) throws IllegalArgumentException {
        if (postParams == null || postParams.isEmpty()) {
            throw new IllegalArgumentException("post params cannot be null or empty");
        }

        return new SubscriptionEvent(postParams, isNewSubscription, isRevenueWithOfferPrice, isRepeatable);
    }

    private SubscriptionEvent(@NonNull MRGSMap postParams, boolean isNewSubscription, boolean isRevenueWithOfferPrice, boolean isRepeatable) {
        method = MapUtils.get(postParams, J_BILLING, "");
        transactionId = MapUtils.get(postParams, J_TRANSACTION_ID, "");

        // An empty MRGSMap is the default for a missing product, so the lookups below still have a
        // map to read from.
        MRGSMap product = MapUtils.get(postParams, J_PRODUCT, new MRGSMap());

        subscriptionId = MapUtils.get(product, J_SUBSCRIPTION_ID, "");
        currencyCode = MapUtils.get(product, J_CURRENCY, "");
        this.isNewSubscription = isNewSubscription;

        // Repeatable events report zero revenue whatever price the product carries.
        if (isRepeatable) {
            revenue = 0;
        } else {
            Object rawRevenue;
            if (isRevenueWithOfferPrice) {
                // The offer price is a nested map whose own "price" key holds the discounted
                // amount, so the same J_REVENUE key is read one level deeper.
                MRGSMap offerPrice = MapUtils.get(product, J_REVENUE_WITH_DISCOUNT, new MRGSMap());
                rawRevenue = MapUtils.get(offerPrice, J_REVENUE, null);
            } else {
                rawRevenue = MapUtils.get(product, J_REVENUE, null);
            }

            // The price may arrive as several types, each widened or parsed to float: Double 4.99
            // gives 4.99f and String "2.5" gives 2.5f, while null or any other type gives 0. A
            // String that is not a number makes Float.parseFloat throw NumberFormatException out
            // of newEvent.
            if (rawRevenue instanceof Integer) {
                revenue = ((Integer) rawRevenue).floatValue();
            } else if (rawRevenue instanceof Float) {
                revenue = (float) rawRevenue;
            } else if (rawRevenue instanceof Double) {
                revenue = ((Double) rawRevenue).floatValue();
            } else if (rawRevenue instanceof String) {
                revenue = Float.parseFloat((String) rawRevenue);
            } else {
                revenue = 0;
            }
        }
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

    public boolean isNewSubscription() {
        return isNewSubscription;
    }

    @Override
    public Map<String, Object> toMap() {
        // TreeMap keeps the keys sorted, so the map iterates as af_currency, af_order_id,
        // af_revenue, af_subscription_id, new_subscription, subscription_method.
        Map<String, Object> map = new TreeMap<>();

        map.put("subscription_method", method);
        map.put("af_subscription_id", subscriptionId);
        map.put("new_subscription", isNewSubscription);
        map.put("af_currency", currencyCode);
        map.put("af_revenue", revenue);
        map.put("af_order_id", transactionId);
        return map;
    }

    @Override
    public String toString() {
        return "SubscriptionEvent{" +
                "method='" + method + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", revenue=" + revenue +
                ", isNewSubscription=" + isNewSubscription +
                '}';
    }
}
