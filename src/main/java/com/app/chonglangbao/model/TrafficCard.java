/*
 * Realm-stored card record whose primary key is iccid, so one stored iccid identifies at most one
 * record.
 */
package com.app.chonglangbao.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TrafficCard extends RealmObject {
    @PrimaryKey
    private String iccid;

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }
}
