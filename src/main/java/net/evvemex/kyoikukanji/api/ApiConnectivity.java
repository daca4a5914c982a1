package net.evvemex.kyoikukanji.api;

import java.io.IOException;

import retrofit.RestAdapter;

/**
 * Simple class that returns an {@link ApiInterface} implementation via the {@link #connect(ApiErrorHandler)} method.
 * @see ApiInterface
 * @see ApiErrorHandler
 */
public class ApiConnectivity {
    private static String apiUrl = System.getProperty("kyoiku.api.url", "http://api.example/api");
    private static ApiInterface apiInterface;

    /**
     * Creates a strongly typed implementation of {@link ApiInterface} for the API located at {@link #apiUrl}.
     * @param apiErrorHandler callback that handles what happens when an error response comes from the API server
     * @return ApiInterface implementation
     * @throws IOException declared for callers of the connection
     * @see ApiInterface
     * @see ApiErrorHandler
     */
    public static ApiInterface connect(ApiErrorHandler apiErrorHandler) throws IOException {
        // A new adapter is built on every call, so each returned implementation reports errors
        // through the handler passed to that call.
        RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(apiUrl)
                .setErrorHandler(apiErrorHandler)
                .build();
        // The static field only keeps the most recent implementation; every call replaces it.
        apiInterface = retrofit.create(ApiInterface.class);
        return apiInterface;
    }

}
