package com.quarotro.ballantinesgolfclub.model.request;

/**
 * One page of a list call: limit and offset, the session token, and whether the page refreshes
 * the list from the start.
 */
public class LoadRequest {
    private int limit;
    private int offset;
    private boolean refresh;
    private String token;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
