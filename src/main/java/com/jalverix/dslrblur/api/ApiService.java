package com.jalverix.dslrblur.api;

import j.a0.o;
import j.d;

/**
 * Its single call returns the parsed VersionResponse.
 */
public interface ApiService {

    @o("index.php")
    d<VersionResponse> fetchIndex();


}
