/*
 * Gson model of the index response. Each getter returns one JSON field under another name:
 * getAppKey returns fbid, getStatus returns success and getVersion returns ver, and a field
 * missing from the JSON stays null.
 */
package com.jalverix.dslrblur.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionResponse {

    @Expose
    @SerializedName("ver")
    private String ver;

    @Expose
    @SerializedName("success")
    private Integer success;

    @Expose
    @SerializedName("fbid")
    private String fbid;

    public String getAppKey() {
        return fbid;
    }

    public Integer getStatus() {
        return success;
    }

    public String getVersion() {
        return ver;
    }
}
