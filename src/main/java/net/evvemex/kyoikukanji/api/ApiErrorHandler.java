package net.evvemex.kyoikukanji.api;

import android.content.Context;

import net.evvemex.kyoikukanji.R;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * This class is used for handling how a <code>RetroFit</code> connection handles errors. This
 * <code>ApiErrorHandler</code> class implements the <code>ErrorHandler</code> interface and
 * turns an error into an exception carrying a localized message.
 *
 * This callback expects only a limited number of known errors to be encountered:
 * <ul>
 *     <li>Network error caused by a loss of connectivity to the API server</li>
 *     <li>Unstructured error, meaning no response came from the API server</li>
 *     <li>HTTP error response, with or without a JSON error body</li>
 * </ul>
 * All other errors are of the Unknown class and no attempt is made to explain the problem to the
 * end user.
 * @see ApiConnectivity
 * @see ApiInterface
 */
public class ApiErrorHandler implements ErrorHandler {

    /**
     * The Context is stored as member data and used in the handleError( ) callback
     * to get localized text for the error message.
     * @see ApiErrorHandler#handleError(RetrofitError)
     */
    private final Context mContext;

    /**
     * Construct the <code>ApiErrorHandler</code> with a context. The localized strings in
     * <code>R.string</code> are referenced and passed back in the Throwable exception.
     * @param context Context used to fetch string resources
     */
    public ApiErrorHandler(Context context) {
        mContext = context;
    }

    /**
     * This callback handles when an API error response comes back from the <code>ApiInterface</code>
     * implementation. This callback is structured to handle HTTP status errors, network errors, and
     * missing responses, so the non-technical end user understands that something went wrong.
     * @param retrofitError API error response
     * @return exception with the error message
     */
    @Override
    public Throwable handleError(RetrofitError retrofitError) {
        String message;

        // we end in this conditional if there's no active network
        if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            // NETWORK means the request failed on I/O before any response arrived, so no status or
            // body is inspected.
            message = mContext.getString(R.string.no_internet);
        }
        else {
            // now things get interesting, even a 404 is treated as a response
            if(retrofitError.getResponse() == null) {
                // Any other error kind without a response lands here, for example a failure to
                // convert a response.
                message = mContext.getString(R.string.api_error_no_response);
            }
            else {
                // errors are in JSON format, hopefully. This catch allows us to deal with
                // other web server errors whether legitimate HTTP error codes like 404, or a
                // server that returns an HTML error page instead of API JSON.
                try {
                    // A body that is not JSON, or is missing, throws here and falls back to the
                    // HTTP status message.
                    ErrorResponse errorResponse = (ErrorResponse)retrofitError.getBodyAs(ErrorResponse.class);

                    // A JSON body without "error" or "data" throws a NullPointerException, which
                    // the catch also handles. A body with "data" but no "message" gives a null
                    // message with no fallback.
                    message = errorResponse.error.data.message;
                }
                catch(Exception e) {
                    try {
                        // The status is formatted into the localized string; a 404 response puts
                        // 404 into that text.
                        int errorStatus = retrofitError.getResponse().getStatus();
                        message = mContext.getString(R.string.api_error_http_status, errorStatus);

                    } catch (Exception ee) {
                        // This is the last resort, reached only if reading the status or
                        // formatting the string also throws.
                        message = mContext.getString(R.string.api_error_unknown);
                    }
                }
            }
        }

        // The exception is returned, not thrown; only its message carries the localized text.
        return new Exception(message);
    }
}
