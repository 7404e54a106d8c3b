/*
 * Retrofit interface declaring one POST call that returns a VersionResponse.
 */
package com.jalverix.dslrblur.api;

import retrofit2.Call;
import retrofit2.http.POST;

public interface ApiService {

    @POST("index.php")
    Call<VersionResponse> fetchIndex();


}
