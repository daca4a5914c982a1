package net.evvemex.kyoikukanji.api;

import java.util.List;

import net.evvemex.kyoikukanji.model.KanjiDetail;
import net.evvemex.kyoikukanji.model.KyoikuKanji;
import net.evvemex.kyoikukanji.model.NowInfo;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * This interface defines the API server endpoints used by this project to obtain data to display
 * in models and fragments.
 * @see ApiConnectivity
 */
public interface ApiInterface {

    /**
     * This method reaches out to an API endpoint that returns an error. The
     * <code>Callback</code> structure allows the <code>ApiErrorHandler</code> to be activated.
     * @see ApiErrorHandler
     * @param callback retrofit's Callback used for API error handling
     */
    @GET("/kyoiku/error")
    void kanjiApiErrorTest(Callback<List<KyoikuKanji>> callback);

    /**
     * This method retrieves all Kanji for a particular grade as KyoikuKanji model classes.
     * @see KyoikuKanji
     * @param gradeId integer grade to retrieve Kanji
     * @param callback retrofit's Callback type for error handling
     */
    @GET("/kyoiku/{id}/all")
    void allKanjiForGrade(@Path("id") int gradeId, Callback<List<KyoikuKanji>> callback);

    /**
     * This method retrieves all Kanji for a particular grade as KyoikuKanji model classes
     * from the beta endpoint.
     * @see KyoikuKanji
     * @param gradeId integer grade to retrieve Kanji
     * @param callback retrofit's Callback type for error handling
     */
    @GET("/kyoiku/{id}/all/beta")
    void allKanjiForGradeBeta(@Path("id") int gradeId, Callback<List<KyoikuKanji>> callback);

    /**
     * This method retrieves the detailed Kanji information for a particular kanjiId in the grade
     * represented by gradeId.
     * @see KanjiDetail
     * @param gradeId the grade of the requested Kanji
     * @param kanjiId the Kanji being requested for the Kanji Details page
     * @param callback retrofit's Callback type for error handling
     */
    @GET("/kyoiku/{id}/{kanjiId}")
    void kanjiForGrade(@Path("id") int gradeId,
                       @Path("kanjiId") int kanjiId,
                       Callback<KanjiDetail> callback);

    /**
     * Retrieves the detailed Kanji information for a given locale.
     * @see KanjiDetail
     * @param gradeId the grade of the requested Kanji
     * @param kanjiId the specific Kanji element for this detail page
     * @param locale locale string to obtain
     * @param callback retrofit's Callback type for error handling
     */
    @GET("/kyoiku/{id}/{kanjiId}/{locale}")
    void kanjiForGradeForLocale(@Path("id") int gradeId,
                       @Path("kanjiId") int kanjiId,
                       @Path("locale") String locale,
                       Callback<KanjiDetail> callback);

    /**
     * This method requests the raw SVG for a Kanji.
     * @param gradeId identifies the grade of the Kanji
     * @param kanjiId identifies the Kanji within the grade
     * @return the raw SVG response
     */
    @GET("/svg/{id}/{kanjiId}")
    Response getSvgFor(@Path("id") int gradeId, @Path("kanjiId") int kanjiId);

    /**
     * Reach out to API and grab the present date and time
     * @param callback receives the list of NowInfo from the server
     */
    @GET("/now")
    void getNow(Callback<List<NowInfo>> callback);

}
