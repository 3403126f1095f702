/*
 * Plain holder for one fuel bunk's id and display name. The getters return what the setters
 * stored, with no checks, and each field is null until it is set.
 */
package com.nordaren.wbambaestheticts.model;

public class Bunk {
    private String bunkId;
    private String bunkName;

    public String getBunkId() {
        return bunkId;
    }

    public void setBunkId(String bunkId) {
        this.bunkId = bunkId;
    }

    public String getBunkName() {
        return bunkName;
    }

    public void setBunkName(String bunkName) {
        this.bunkName = bunkName;
    }
}
