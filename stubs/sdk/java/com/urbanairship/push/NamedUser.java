/*
 * Stand-in for NamedUser of the Urban Airship SDK, which no package registry serves. Keeps the id
 * in memory.
 */
package com.urbanairship.push;

public class NamedUser {

    private String mId;

    NamedUser() {
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
