/*
 * Exposes the OrdersEntity order shape under the nested name OrderInfo.Orders, adding no fields.
 */
package com.app.chonglangbao.model;

/**
 * 订单信息，单条订单与 {@link com.app.chonglangbao.model.Orders.OrdersEntity} 相同
 */
public class OrderInfo {

    public static class Orders extends com.app.chonglangbao.model.Orders.OrdersEntity {
    }
}
