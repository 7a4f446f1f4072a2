package com.qualetro.cooldp.api;

import c.ac;

import com.qualetro.cooldp.model.DonateStats;
import com.qualetro.cooldp.model.PicListResponse;
import com.qualetro.cooldp.model.SourceInfo;

import e.b.f;
import e.b.t;
import e.b.x;
import e.b_2;

/**
 * Every call shares this server base and sends short key strings rather than the Java parameter
 * names.
 */
public interface ApiService {

    /**
     * The keys k, n, d, dd and the rest stay fixed when the Java parameters are renamed.
     */
    @f(a = "cooldp.do")
    b_2<PicListResponse> getWallpapers(@t(a = "k") String version, @t(a = "n") int count,
                                       @t(a = "d") String density, @t(a = "dd") int densityDpi,
                                       @t(a = "brand") String brand, @t(a = "model") String model,
                                       @t(a = "sdk") int sdkInt,
                                       @t(a = "app") String appPkg, @t(a = "appvername") String appVerName,
                                       @t(a = "appvercode") int appVerCode,
                                       @t(a = "picnum") int picNum, @t(a = "picdaynum") int picDayNum);

    /**
     * Unlike the others, this call has no path string and takes the full address as its argument.
     */
    @f
    b_2<ac> getImage(@x String url);

    @f(a = "cooldp/source2.do")
    b_2<SourceInfo> getSourceList(@t(a = "k") String versionName,
                                  @t(a = "d") String density, @t(a = "dd") int densityDpi);

    @f(a = "donate/money2.do")
    b_2<DonateStats> getDonateInfo(@t(a = "k") String versionName,
                                   @t(a = "pkg") String appPkg);
}
