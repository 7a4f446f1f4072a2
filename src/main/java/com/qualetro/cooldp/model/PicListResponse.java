package com.qualetro.cooldp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Picture list response. The annotated field names must match the JSON keys.
 */
public class PicListResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("images")
    private PicItem[] images;

    /**
     * A status of 0 means success. A missing status parses as 0, so it is read as success too.
     */
    public boolean isSuccess() {
        return status == 0;
    }

    public PicItem[] getImages() {
        return images;
    }

    public static class PicItem {
        @SerializedName("title")
        public String title;

        @SerializedName("author")
        public String author;

        @SerializedName("source")
        public String source;

        @SerializedName("sourceTodo")
        public boolean sourceTodo;

        @SerializedName("date")
        public String date;

        @SerializedName("url")
        public String url;
    }
}
