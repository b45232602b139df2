/*
 * Plain holder for one card's iccid with its total and used flux counts.
 */
package com.app.chonglangbao.model;

public class LeftTrafficCard {
    public String iccid;
    public long total_flux;
    public long used_flux;
}
