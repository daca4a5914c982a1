package net.evvemex.kyoikukanji.api;

/**
 * Data structure of an API Error Response Object.
 */
public class ErrorResponse {
    /**
     * Holds the data sub-object
     */
    public static class Error {
        Data data;

        public static class Data {
            String message;
        }
    }

    /**
     * Field names mirror the JSON keys error.data.message that ApiErrorHandler reads.
     */
    Error error;
}
