package com.qualetro.cooldp.util;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The server's base address is the system property "cooldp.api", which the start command and
 * the tests point at the stand-in server on this machine.
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();

    private Retrofit retrofit = null;

    public static ApiClient getInstance() {
        return instance;
    }

    public static String getBaseUrl() {
        return System.getProperty("cooldp.api", "http://localhost:8080/");
    }

    public synchronized Retrofit getRetrofit() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
