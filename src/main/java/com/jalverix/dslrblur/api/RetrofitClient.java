/*
 * Lazily builds one shared Retrofit instance and caches it in a static field. The instance uses
 * AppConstants.baseUrl, an OkHttp client with 60-second connect, read and write timeouts, and Gson
 * conversion. Callers get it through getRetrofit and create service interfaces such as ApiService
 * from it.
 */
package com.jalverix.dslrblur.api;

import com.jalverix.dslrblur.util.AppConstants;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class RetrofitClient {

    public static Retrofit retrofitInstance;

    public static Retrofit getRetrofit() {
        if (retrofitInstance == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

            // 60 second timeouts
            clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(60, TimeUnit.SECONDS);

            OkHttpClient client=clientBuilder.build();

            Retrofit.Builder builder = new Retrofit.Builder();
            // The base URL is read only while the cached instance is first built, so later changes
            // to AppConstants.baseUrl do not reach this instance.
            builder.baseUrl(AppConstants.baseUrl);
            builder.client(client);
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofitInstance = builder.build();
        }

        return retrofitInstance;
    }
}
