/*
 * Declares the Retrofit HTTP calls the app makes: a wallpaper list query, a raw download from any
 * URL, a source list and donation stats. Each returns a Call that the caller executes or enqueues.
 * Relative paths resolve against the base URL of the Retrofit instance that creates this
 * interface.
 */
package com.qualetro.cooldp.api;

import okhttp3.ResponseBody;

import com.qualetro.cooldp.model.DonateStats;
import com.qualetro.cooldp.model.PicListResponse;
import com.qualetro.cooldp.model.SourceInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Every argument becomes a query parameter named in its annotation, so device brand, model,
     * SDK level and app version travel with the request.
     */
    @GET("cooldp.do")
    Call<PicListResponse> getWallpapers(@Query("k") String version, @Query("n") int count,
                                       @Query("d") String date, @Query("dd") int original,
                                       @Query("brand") String brand, @Query("model") String model,
                                       @Query("sdk") int sdkInt,
                                       @Query("app") String appPkg, @Query("appvername") String appVerName,
                                       @Query("appvercode") int appVerCode,
                                       @Query("picnum") int picNum, @Query("picdaynum") int picDayNum);

    /**
     * The full URL comes from the argument, and ResponseBody leaves the bytes unconverted.
     */
    @GET
    Call<ResponseBody> getImage(@Url String url);

    @GET("cooldp/source2.do")
    Call<SourceInfo> getSourceList(@Query("k") String versionName,
                                  @Query("d") String date, @Query("dd") int original);

    @GET("donate/money2.do")
    Call<DonateStats> getDonateInfo(@Query("k") String versionName,
                                   @Query("pkg") String appPkg);
}
