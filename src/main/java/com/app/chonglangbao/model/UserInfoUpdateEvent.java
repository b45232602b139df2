package com.app.chonglangbao.model;

/**
 * 用户资料更新事件
 */
public class UserInfoUpdateEvent {
}
