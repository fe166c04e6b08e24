/*
 * Performs one blocking HTTP request to a fixed URL and keeps its status code, reason phrase and
 * body in fields that the getters read afterwards. Set the timeouts before calling Execute; the
 * getters hold meaning only after Execute returns without throwing, and each call overwrites the
 * previous results.
 */
package games.my.mrgs.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MRGSRestClient {

    public enum RequestMethod {
        GET
    }

    private final String url;
    /**
     * Both timeouts are in milliseconds and stay 0 unless set, which HttpURLConnection treats as
     * waiting indefinitely.
     */
    private int connectionTimeout;
    private int socketTimeout;
    private int responseCode;
    private String errorMessage;
    private String response;

    public MRGSRestClient(String url) {
        this.url = url;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * Sends the request and keeps the status, its reason phrase and the body. An I/O failure throws.
     */
    public void Execute(RequestMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(socketTimeout);
            responseCode = connection.getResponseCode();
            errorMessage = connection.getResponseMessage();
            // Statuses of 400 and above carry their body on the error stream, which may be null,
            // so the body is then stored as null; reading getInputStream there would throw
            // instead.
            try (InputStream body = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()) {
                response = body == null ? null : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResponse() {
        return response;
    }
}
