/*
 * Manual runner that prints what the library produces for inputs given as system properties. The
 * params JSON is turned into nested MRGSMaps and fed to both event builders, printing each map or
 * the exception. A geo URL starts the service against it, requests geo info twice with one
 * callback, and keeps the Robolectric main looper running until both answers print or about a
 * minute passes.
 */
package games.my.mrgs.internal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.analytics.internal.events.SubscriptionEvent;
import games.my.mrgs.analytics.internal.events.TrialEvent;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the library's jobs by hand: mvn -B -ntp test -Dtest=Example -Dparams='{...}' -Dgeo=URL,
 * with -DnewSubscription, -DofferPrice and -Drepeatable as the subscription's flags.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Recursively copies a JSON object so nested objects become MRGSMaps like real post params;
     * arrays and other values are stored as org.json returns them.
     */
    private static MRGSMap toMap(JSONObject json) throws Exception {
        MRGSMap map = new MRGSMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    @Test
    public void run() throws Exception {
        String params = System.getProperty("params");
        if (params != null) {
            MRGSMap postParams = toMap(new JSONObject(params));
            try {
                // Boolean.getBoolean is true only when the named property equals "true" ignoring
                // case, so an absent flag reads false.
                System.out.println("SubscriptionEvent: " + SubscriptionEvent.newEvent(postParams,
                        Boolean.getBoolean("newSubscription"), Boolean.getBoolean("offerPrice"),
                        Boolean.getBoolean("repeatable")).toMap());
            } catch (RuntimeException e) {
                System.out.println("SubscriptionEvent: " + e);
            }
            // Each builder has its own try, so a rejected or malformed params map still lets the
            // other event print.
            try {
                System.out.println("TrialEvent: " + TrialEvent.newEvent(postParams).toMap());
            } catch (RuntimeException e) {
                System.out.println("TrialEvent: " + e);
            }
        }

        String geo = System.getProperty("geo");
        if (geo != null) {
            MRGService.start(RuntimeEnvironment.getApplication(), geo);
            final AtomicInteger answers = new AtomicInteger();
            BiConsumer<MRGSGeoIpInfo, MRGSError> callback = new BiConsumer<MRGSGeoIpInfo, MRGSError>() {
                @Override
                public void accept(MRGSGeoIpInfo info, MRGSError error) {
                    System.out.println(error == null ? "country: " + info.getCountryCode()
                            : "error " + error.getCode() + ": " + error.getMessage());
                    answers.incrementAndGet();
                }
            };
            GeoIpInfoFetcher.getDefault().fetchGeoIpInfo(callback);
            GeoIpInfoFetcher.getDefault().fetchGeoIpInfo(callback);
            // Callbacks posted to the main looper run only when it is idled; 1200 rounds of 50 ms
            // cap the wait at 60 seconds.
            for (int i = 0; i < 1200 && answers.get() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
    }
}
