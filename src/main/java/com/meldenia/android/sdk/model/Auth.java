/*
 * Holds the inputs of one sign-in request: a username and password, a third-party user id and
 * access token, the AuthType channel, and two flags, one for a callback and one for account
 * linking. Instances come from the full constructor, or from the empty one followed by setters,
 * most of which return this so the calls can be chained.
 */
package com.meldenia.android.sdk.model;

import com.meldenia.android.sdk.internal.AuthType;

public class Auth {

    /**
     * With the no-argument constructor this and isLinkAction default to false, and the String and
     * AuthType fields stay null until they are set.
     */
    private boolean isCallback;
    private boolean isLinkAction;//是否关联登陆
    private String username;
    private String password;
    private String thirdUserId;
    private String thirdAccessToken;
    private AuthType authType;

    /**
     * 保留默认构造函数
     */
    public Auth() {
    }

    /**
     * @param isCallback      授权登陆后是否回调
     * @param isLinkAction    是否关联登陆
     * @param username        登陆名称
     * @param password        登陆密码
     * @param thirdUserId     第三方用户的id
     * @param thirdAccessToken 3rd验证token
     * @param authType        授权的渠道（参看 com.meldenia.android.sdk.internal.AuthType）
     */
    public Auth(boolean isCallback, boolean isLinkAction,String username,
                String password, String thirdUserId, String thirdAccessToken,
                AuthType authType) {
        this.isCallback = isCallback;
        this.isLinkAction = isLinkAction;
        this.username = username;
        this.password = password;
        this.thirdUserId = thirdUserId;
        this.thirdAccessToken = thirdAccessToken;
        this.authType = authType;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getPassword() {
        return password;
    }

    public String getThirdAccessToken() {
        return thirdAccessToken;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isCallback() {
        return isCallback;
    }

    public boolean isLinkAction() {
        return isLinkAction;
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * Auth().setUsername(u).setPassword(p).setAuthType(t). Every setter below does the same except
     * setLinkAction.
     */
    public Auth setAuthType(AuthType authType) {
        this.authType = authType;
        return this;
    }

    public Auth setCallback(boolean isCallback) {
        this.isCallback = isCallback;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it has to be called as its own statement and
     * cannot appear inside a chain.
     */
    public void setLinkAction(boolean isLinkAction) {
        this.isLinkAction = isLinkAction;
    }

    public Auth setPassword(String password) {
        this.password = password;
        return this;
    }

    public Auth setThirdAccessToken(String thirdAccessToken) {
        this.thirdAccessToken = thirdAccessToken;
        return this;
    }

    public Auth setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
        return this;
    }

    public Auth setUsername(String username) {
        this.username = username;
        return this;
    }

}
