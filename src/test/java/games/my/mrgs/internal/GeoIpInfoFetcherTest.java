/*
 * Exercises the default geo IP fetcher against a local HTTP server whose body and failure count
 * each step sets. The fetch helper registers callbacks, idles the main looper until the expected
 * results arrive and compares them in order. One test walks four steps that share state: no
 * network, empty body, a 500 followed by success for two callbacks, and a cached answer.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGService;
import games.my.mrgs.utils.optional.BiConsumer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoIpInfoFetcherTest {

    private final AtomicInteger requests = new AtomicInteger();
    private volatile int failures;
    private volatile String body;
    private HttpServer server;

    /** What each callback got: the country or "error code message", and whether on the main thread. */
    private final List<String> results = new CopyOnWriteArrayList<>();

    private final BiConsumer<MRGSGeoIpInfo, MRGSError> callback = new BiConsumer<MRGSGeoIpInfo, MRGSError>() {
        @Override
        public void accept(MRGSGeoIpInfo info, MRGSError error) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            results.add(error == null ? info.getCountryCode() : "error " + error.getCode() + " " + error.getMessage());
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // Post-decrement: with failures = 1 the first request sees 1 and gets 500, the next
            // sees 0 and gets 200; later requests drive it negative and stay 200.
            int status = failures-- > 0 ? 500 : 200;
            // Length -1 tells HttpServer there is no body, which is how the empty-body case
            // reaches the client.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Port 0 lets the system pick a free port, read back here to build the geo URL for the
        // service.
        MRGService.start(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void fetch(int callbacks, String... expected) throws InterruptedException {
        results.clear();
        requests.set(0);
        for (int i = 0; i < callbacks; i++) {
            GeoIpInfoFetcher.getDefault().fetchGeoIpInfo(callback);
        }
        // Waits at most 400 rounds of 50 ms, about 20 seconds, for as many results as expected.
        for (int i = 0; i < 400 && results.size() < expected.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(List.of(expected), results);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void fetchesRetriesSharesAndCachesGeoIpInfo() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes DeviceUtils.isNetworkAvailable false, so no request reaches
        // the server; the saved network is restored afterwards.
        shadowOf(manager).setActiveNetworkInfo(null);
        body = "{\"country\":\"XX\"}";
        fetch(1, "error -109 No internet connection.");
        assertEquals(0, requests.get());

        shadowOf(manager).setActiveNetworkInfo(network);
        body = "";
        fetch(1, "error -111 Response is empty.");
        assertEquals(1, requests.get());

        body = "{\"country\":\"XX\"}";
        failures = 1;
        // Both callbacks must get XX although the first answer is a 500, with only two requests
        // reaching the server.
        fetch(2, "XX", "XX");
        assertEquals(2, requests.get());

        // With XX already fetched, another callback is answered without any request.
        fetch(1, "XX");
        assertEquals(0, requests.get());
    }
}
