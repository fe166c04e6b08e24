/*
 * Fetches geo-IP information and shares the result among callers through the singleton from
 * getDefault. fetchGeoIpInfo answers at once from the cached value when one exists; otherwise it
 * queues the callback and, if no fetch is in flight, starts one on a background thread. That
 * thread makes the HTTP request with retries, stores the result, and drains the queue under the
 * same lock. It then delivers a copy of the info, or an error, to each queued callback on the UI
 * thread.
 */
package games.my.mrgs.internal;

import android.util.Pair;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class GeoIpInfoFetcher {

    /**
     * Counts retries after the first attempt, so a failing request is tried up to four times in
     * all.
     */
    private static final int MAX_TRIES  = 3;

    private static final String TAG = GeoIpInfoFetcher.class.getSimpleName();
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    private static final int ERROR_UNKNOWN = -111;
    private static final int ERROR_NO_INTERNET_CONNECTION = -109;
    private static final GeoIpInfoFetcher DEFAULT = new GeoIpInfoFetcher();

    /**
     * Holds the last fetch result; it is overwritten after each fetch, with null when that fetch
     * fails, so a later call starts a new fetch.
     */
    private volatile GeoIpInfo geoIpInfo = null;
    private final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacks = new ArrayList<>();
    private volatile boolean isRunning = false;

    public static GeoIpInfoFetcher getDefault() {
        return DEFAULT;
    }

    private GeoIpInfoFetcher() { }

    public void fetchGeoIpInfo(final BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        MRGSLog.function();
        if (geoIpInfo != null) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.accept(geoIpInfo, null);
                }
            });
            return;
        }

        // Adding the callback and checking isRunning under one lock means callers arriving during
        // a fetch join the queue and are answered by it instead of starting another request.
        synchronized (callbacks) {
            callbacks.add(callback);
            if (!isRunning) {
                isRunning = true;
                fetchCountryInternal();
            }
        }
    }

    private void fetchCountryInternal() {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                Pair<GeoIpInfo, MRGSError> fetchResult = fetchGeoIpInfo(RETRY_DELAY, 0);
                geoIpInfo = fetchResult.first;
                List<BiConsumer<MRGSGeoIpInfo, MRGSError>> inform;
                synchronized (callbacks) {
                    // Copying and clearing the queue and resetting isRunning inside the lock means
                    // a callback added after this point starts a fresh fetch instead of being
                    // lost; the callbacks themselves run outside the lock.
                    inform = new ArrayList<>(callbacks);
                    callbacks.clear();
                    isRunning = false;
                }
                notifyCallbacks(geoIpInfo != null ? geoIpInfo.copy() : null, fetchResult.second, inform);
            }
        });
    }

    /**
     * Each failure caught below calls this again with tries incremented, and the network check
     * runs on every attempt, so losing connectivity mid-retry ends with the no-internet error
     * rather than another try.
     */
    private Pair<GeoIpInfo, MRGSError> fetchGeoIpInfo(long delay, int tries) {
        if (!DeviceUtils.isNetworkAvailable()) {
            MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: network connection unavailable.");
            return new Pair<>(null, new MRGSError(ERROR_NO_INTERNET_CONNECTION, "No internet connection."));
        }

        // With RETRY_DELAY at 3000 ms, the waits before the attempts are 0, 3000, 6000 and 9000 ms
        // for tries 0 to 3.
        try {
            // Each retry waits longer: delay grows with the number of tries made.
            Thread.sleep(delay * tries);
            MRGServiceImpl instance = (MRGServiceImpl) MRGService.getInstance();
            MRGSRestClient client = new MRGSRestClient(instance.getHost().getGEO());
            client.setConnectionTimeout(5000);
            client.setSocketTimeout(5000);
            client.Execute(MRGSRestClient.RequestMethod.GET);

            // A non-200 status is thrown as IOException so it takes the same retry path as
            // connection failures.
            if (client.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("status code: " + client.getResponseCode() + " reason phrase: " + client.getErrorMessage());
            }

            String dataResponse = client.getResponse();
            // An empty body returns an error at once without retrying, unlike a thrown failure.
            if (MRGSStringUtils.isEmpty(dataResponse)) {
                MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: The response is empty.");
                return new Pair<>(null, new MRGSError(ERROR_UNKNOWN, "Response is empty."));
            }

            MRGSLog.d(TAG + " fetching GeoIpInfo result: " + dataResponse);

            return new Pair<>(new GeoIpInfo(dataResponse), null);
        } catch (Throwable e) {
            MRGSLog.error(TAG + " Couldn't fetch GeoIpInfo cause: " + e.getMessage(), e);

            if (tries < MAX_TRIES) {
                MRGSLog.d(TAG + " retry fetch GeoIpInfo.");
                return fetchGeoIpInfo(delay, ++tries);
            } else {
                return new Pair<>(null, new MRGSError(ERROR_UNKNOWN, e.getMessage()));
            }
        }
    }

    private void notifyCallbacks(final MRGSGeoIpInfo geoIpInfo, final MRGSError error, final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacks) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                for (BiConsumer<MRGSGeoIpInfo, MRGSError> callback: callbacks) {
                    callback.accept(geoIpInfo, error);
                }
            }
        });
    }
}
