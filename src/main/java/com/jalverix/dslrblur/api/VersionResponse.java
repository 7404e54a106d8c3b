package com.jalverix.dslrblur.api;

public class VersionResponse {

    @g.b.d.v.a
    @g.b.d.v.c("ver")
    private String ver;

    @g.b.d.v.a
    @g.b.d.v.c("success")
    private Integer success;

    @g.b.d.v.a
    @g.b.d.v.c("fbid")
    private String fbid;

    public String getFbid() {
        return fbid;
    }

    /**
     * This is a boxed Integer that stays null if never set, so check it before unboxing.
     */
    public Integer getSuccess() {
        return success;
    }

    public String getVer() {
        return ver;
    }
}
