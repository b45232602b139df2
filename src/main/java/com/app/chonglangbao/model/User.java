/*
 * Plain user profile data. getDisplayName picks the label shown for the user.
 */
package com.app.chonglangbao.model;

import android.text.TextUtils;

public class User {
    public long id;
    public String mobile;
    public String nickname;
    public String gender;
    public String description;
    public String birthday;
    public String avatar;
    public String small_avatar;
    public boolean is_new;

    /** 昵称，没有昵称时显示手机号 */
    public String getDisplayName() {
        // An empty or null nickname falls back to mobile, which may itself be null.
        return TextUtils.isEmpty(nickname) ? mobile : nickname;
    }
}
