package com.jalverix.dslrblur.api;

import com.jalverix.dslrblur.util.AppConstants;

import h.d0;

import j.u;

import java.util.concurrent.TimeUnit;

public class RetrofitClient {

    public static u retrofitInstance;

    /**
     * Built on the first call and cached in the static field. Later calls return that same
     * instance, so changing AppConstants.baseUrl afterwards has no effect.
     */
    public static u getRetrofit() {
        if (retrofitInstance == null) {
            d0.b clientForLogging = new d0().u();

            // 60 second timeouts
            clientForLogging.b(60, TimeUnit.SECONDS);
            clientForLogging.c(60, TimeUnit.SECONDS);
            clientForLogging.d(60, TimeUnit.SECONDS);

            d0 client=clientForLogging.a();

            u.b builder = new u.b();
            builder.b(AppConstants.baseUrl);
            builder.f(client);
            builder.a(j.z.a.a.f());
            retrofitInstance = builder.d();
        }

        return retrofitInstance;
    }
}
