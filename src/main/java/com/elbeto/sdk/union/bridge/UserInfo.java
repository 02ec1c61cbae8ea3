/*
 * Immutable pair of user id and name; setCurrentUser stores one in SdkCore, and null there means
 * logged out.
 */
package com.elbeto.sdk.union.bridge;

/**
 * 登录成功后服务器校验过的用户
 */
public class UserInfo {
    private final String userId;
    private final String userName;

    public UserInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
