/*
 * Plain holder for a session_id string.
 */
package com.app.chonglangbao.model;

public class Session {
    public String session_id;
}
