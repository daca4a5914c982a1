/*
 * Checks every ApiInterface call against the stub server that AppTestCase starts, as well as a
 * Parcel round-trip of a fetched KanjiDetail and the messages ApiErrorHandler builds. Async calls
 * answer through Result. Result's await runs the main looper through settle until a success or
 * failure has arrived.
 */
package net.evvemex.kyoikukanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.evvemex.kyoikukanji.api.ApiConnectivity;
import net.evvemex.kyoikukanji.api.ApiErrorHandler;
import net.evvemex.kyoikukanji.api.ApiInterface;
import net.evvemex.kyoikukanji.model.KanjiDetail;
import net.evvemex.kyoikukanji.model.KyoikuKanji;
import net.evvemex.kyoikukanji.model.NowInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class ApiTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps what a callback hears, once the main looper has delivered it. */
    private static class Result<T> implements Callback<T> {
        T value;
        RetrofitError error;

        @Override
        public void success(T t, Response response) {
            value = t;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
        }

        /**
         * Returns null after a failure, because failure sets only error. settle fails the test if
         * neither field is set before its deadline.
         */
        T await() throws InterruptedException {
            settle(() -> value != null || error != null);
            return value;
        }
    }

    @Test
    public void everyApiCallIsAnsweredByTheStubServer() throws Exception {
        ApiInterface api = ApiConnectivity.connect(new ApiErrorHandler(context));
        Result<List<NowInfo>> now = new Result<>();
        // Several requests are started before the first await, so their answers can arrive in any
        // order. Each Result keeps its own.
        api.getNow(now);
        assertEquals("09092026", now.await().get(0).getLastUpdate());
        // await has already waited, so the value is read directly.
        assertEquals(6, now.value.get(0).getAvailableLevel());

        Result<List<KyoikuKanji>> grade = new Result<>();
        api.allKanjiForGrade(3, grade);
        Result<List<KyoikuKanji>> beta = new Result<>();
        api.allKanjiForGradeBeta(3, beta);
        assertEquals(10, grade.await().size());
        assertEquals(3, grade.value.get(9).getLevel());
        // The beta endpoint is expected to give the same svgId as the regular one for the same
        // kanji.
        assertEquals(grade.value.get(9).getSvgId(), beta.await().get(9).getSvgId());

        Result<KanjiDetail> detail = new Result<>();
        api.kanjiForGrade(1, 2, detail);
        Result<KanjiDetail> french = new Result<>();
        api.kanjiForGradeForLocale(1, 2, "fr", french);
        Result<KanjiDetail> missing = new Result<>();
        // A kanji the level lacks still comes back through success, with the error flag set. A
        // failure would leave value null, and isError would throw.
        api.kanjiForGrade(1, 11, missing);
        assertEquals("two", detail.await().getKanji().getMeaning());
        assertEquals("two", french.await().getKanji().getMeaning());
        assertTrue(missing.await().isError());

        // getSvgFor returns the Response synchronously. The body is cast to TypedByteArray to get
        // at its bytes.
        Response svg = api.getSvgFor(1, 1);
        assertTrue(new String(((TypedByteArray) svg.getBody()).getBytes(), "UTF-8").contains("一"));

        Result<List<KyoikuKanji>> error = new Result<>();
        api.kanjiApiErrorTest(error);
        // The endpoint fails, so only error is filled. The assertion reads the message the error
        // handler built.
        error.await();
        assertEquals("Error test endpoint: the server failed on purpose", error.error.getLocalizedMessage());
    }

    @Test
    public void kanjiDetailComesBackWholeFromAParcel() throws Exception {
        Result<KanjiDetail> detail = new Result<>();
        ApiConnectivity.connect(new ApiErrorHandler(context)).kanjiForGrade(1, 1, detail);
        // Level, id and SVG string are set so the round-trip covers fields the API response does
        // not fill.
        detail.await().setKanjiLevelAndId(1, 1);
        detail.value.setKanjiSvgString("kanji_04e00");
        Parcel parcel = Parcel.obtain();
        detail.value.writeToParcel(parcel, 0);
        // The read position has to go back to 0, or createFromParcel would start reading past the
        // written data.
        parcel.setDataPosition(0);
        KanjiDetail back = KanjiDetail.CREATOR.createFromParcel(parcel);
        Gson gson = new Gson();
        // KanjiDetail has no equals, so both objects are compared through their Gson JSON. This
        // compares nested fields by value.
        assertEquals(gson.toJson(detail.value), gson.toJson(back));
    }

    @Test
    public void errorHandlerExplainsNetworkLossMissingResponsesAndBareHttpErrors() {
        ApiErrorHandler handler = new ApiErrorHandler(context);
        String url = "http://127.0.0.1/api/now";
        assertEquals(context.getString(R.string.no_internet),
                handler.handleError(RetrofitError.networkError(url, new IOException())).getMessage());
        assertEquals(context.getString(R.string.api_error_no_response),
                handler.handleError(RetrofitError.unexpectedError(url, new RuntimeException())).getMessage());
        // The body is an HTML page rather than a JSON error, so the expected message names only
        // the HTTP status.
        Response page = new Response(url, 404, "Not Found", Collections.emptyList(),
                new TypedByteArray("text/html", "<html>Not Found</html>".getBytes()));
        assertEquals("The server answered with HTTP status 404", handler.handleError(
                RetrofitError.httpError(url, page, new GsonConverter(new Gson()), null)).getMessage());
    }
}
