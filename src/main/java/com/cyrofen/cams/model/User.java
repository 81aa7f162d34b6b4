/*
 * Keeps the signed-in user's fields in memory, loaded once from the private "user" preferences.
 * Setters change only the in-memory copy; save() writes every field back at once. Missing entries
 * load as null strings, or as 0 for the role level and timestamp.
 */
package com.cyrofen.cams.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录用户，保存在 "user" 设置里，重启后仍在
 */
public class User {
    private final SharedPreferences mPreferences;

    private String token;
    private String secret;
    private String userId;
    private String userName;
    private String nickName;
    private int roleLevel;
    private long timestamp;

    /**
     * Reads every stored field up front, so the getters never touch the preferences.
     */
    public User(Context context) {
        mPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        token = mPreferences.getString("token", null);
        secret = mPreferences.getString("secret", null);
        userId = mPreferences.getString("userId", null);
        userName = mPreferences.getString("userName", null);
        nickName = mPreferences.getString("nickName", null);
        roleLevel = mPreferences.getInt("roleLevel", 0);
        timestamp = mPreferences.getLong("timestamp", 0);
    }

    /**
     * Writes all seven fields together. apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public void save() {
        mPreferences.edit()
                .putString("token", token)
                .putString("secret", secret)
                .putString("userId", userId)
                .putString("userName", userName)
                .putString("nickName", nickName)
                .putInt("roleLevel", roleLevel)
                .putLong("timestamp", timestamp)
                .apply();
    }

    /**
     * A level threshold: with roleLevel 2, levels 0, 1 and 2 pass and level 3 fails.
     */
    public boolean isRoleLevel(int level) {
        return roleLevel >= level;
    }

    public String getToken() {
        return token;
    }

    /**
     * Takes effect for stored data only after save(); headers built in the meantime read this
     * in-memory value.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
