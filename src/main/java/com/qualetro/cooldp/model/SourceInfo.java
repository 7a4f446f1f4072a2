package com.qualetro.cooldp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Source lookup result. A true sourceTodo means the source is still open for submission.
 */
public class SourceInfo {
    @SerializedName("source")
    private String source;

    @SerializedName("sourceTodo")
    private boolean sourceTodo;

    public String getSource() {
        return source;
    }

    public boolean isSourceTodo() {
        return sourceTodo;
    }
}
