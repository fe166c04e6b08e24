/*
 * Checks how subscription and trial events turn billing post params into AppsFlyer name-value maps
 * and into their revenue figure. One helper builds the nested params map the events read, with a
 * product holding id, currency, price and an optional offer price; another reduces a subscription
 * event to its revenue. The tests cover the reported keys, revenue drawn from number or string
 * prices, missing keys, and rejection of null or empty params.
 */
package games.my.mrgs.analytics.internal.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSMap;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class EventsTest {

    /**
     * Builds params with top-level billing and transactionId and a nested product map; offerPrice
     * is added as its own nested map only when non-null, so tests can tell an absent offer from a
     * present one.
     */
    private static MRGSMap params(Object price, Object offerPrice) {
        MRGSMap product = new MRGSMap();
        product.put("productIdentifier", "sub.month");
        product.put("localeIdentifier", "EUR");
        product.put("price", price);
        if (offerPrice != null) {
            MRGSMap offer = new MRGSMap();
            offer.put("price", offerPrice);
            product.put("offerPrice", offer);
        }
        MRGSMap params = new MRGSMap();
        params.put("billing", "google");
        params.put("transactionId", "T1");
        params.put("product", product);
        return params;
    }

    private static float revenue(Object price, Object offerPrice, boolean withOffer, boolean repeatable) {
        return SubscriptionEvent.newEvent(params(price, offerPrice), false, withOffer, repeatable).getRevenue();
    }

    @Test
    public void subscriptionEventReportsParams() {
        SubscriptionEvent event = SubscriptionEvent.newEvent(params("4.99", 1.99), true, false, false);

        // Map equality compares entries only, so a TreeMap can match whatever map toMap returns;
        // af_revenue must be a Float, since Float.equals rejects a Double 4.99.
        Map<String, Object> expected = new TreeMap<>();
        expected.put("subscription_method", "google");
        expected.put("af_subscription_id", "sub.month");
        expected.put("new_subscription", true);
        expected.put("af_currency", "EUR");
        expected.put("af_revenue", 4.99f);
        expected.put("af_order_id", "T1");
        assertEquals(expected, event.toMap());
        assertEquals("SubscriptionEvent{method='google', subscriptionId='sub.month', transactionId='T1', "
                + "currencyCode='EUR', revenue=4.99, isNewSubscription=true}", event.toString());
    }

    @Test
    public void trialEventReportsParamsWithZeroRevenue() {
        TrialEvent event = TrialEvent.newEvent(params("4.99", 1.99));

        Map<String, Object> expected = new TreeMap<>();
        expected.put("trial_method", "google");
        expected.put("trial_method_identifier", "T1");
        expected.put("af_subscription_id", "sub.month");
        expected.put("af_currency", "EUR");
        expected.put("af_revenue", 0f);
        expected.put("af_order_id", "T1");
        assertEquals(expected, event.toMap());
        assertTrue(event.toString().startsWith("TrialEvent{method='google'"));
    }

    @Test
    public void revenueComesFromPriceOfAnyNumberTypeOrOfferPrice() {
        assertEquals(4.99f, revenue("4.99", null, false, false), 0f);
        assertEquals(5f, revenue(5, null, false, false), 0f);
        assertEquals(4.5f, revenue(4.5f, null, false, false), 0f);
        assertEquals(3.25f, revenue(3.25d, null, false, false), 0f);
        // With the offer flag set, revenue comes from the nested offer price, 1.99; without an
        // offer map, or with repeatable also set, it falls to 0.
        assertEquals(1.99f, revenue("4.99", 1.99, true, false), 0f);
        assertEquals(0f, revenue("4.99", null, true, false), 0f);
        assertEquals(0f, revenue("4.99", 1.99, true, true), 0f);
        // A price string that isn't a number surfaces as NumberFormatException rather than a zero
        // revenue.
        assertThrows(NumberFormatException.class, () -> revenue("free", null, false, false));
    }

    @Test
    public void missingKeysGiveEmptyStrings() {
        // One unrelated key keeps the map non-empty, so the events are built and each absent
        // string field reads as "" and revenue as 0.
        MRGSMap params = new MRGSMap();
        params.put("other", 1);

        SubscriptionEvent subscription = SubscriptionEvent.newEvent(params, false, false, false);
        assertEquals("", subscription.getMethod() + subscription.getTransactionId()
                + subscription.getSubscriptionId() + subscription.getCurrencyCode());
        assertEquals(0f, subscription.getRevenue(), 0f);
        TrialEvent trial = TrialEvent.newEvent(params);
        assertEquals("", trial.getMethod() + trial.getTransactionId() + trial.getSubscriptionId() + trial.getCurrencyCode());
    }

    @Test
    public void nullOrEmptyParamsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> SubscriptionEvent.newEvent(null, false, false, false));
        assertThrows(IllegalArgumentException.class, () -> SubscriptionEvent.newEvent(new MRGSMap(), false, false, false));
        assertThrows(IllegalArgumentException.class, () -> TrialEvent.newEvent(null));
        assertThrows(IllegalArgumentException.class, () -> TrialEvent.newEvent(new MRGSMap()));
    }
}
