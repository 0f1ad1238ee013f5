/*
 * Mutable holder for one user's profile, credentials and timing values, read and written only
 * through plain getters and setters. It does no checking or conversion. toString prints just the
 * profile fields, not the token, credentials or times.
 */
package com.bradaria.sdkplay.open.user;

public class UserInfo {
	

	/**
	 * userId, nickname, phone, description and userType have no accessors here, so toString is the
	 * only code in this class that reads them.
	 */
	private String userId;
	private String nickname;
	private String phone;
	private String avatarUrl;
	private String description;
	private String userType;
	private String showId;
    private String token;
    private String username;
    private String password;
    private String headUrl;
    /**
     * Both long times default to 0 until set, and this class fixes no unit for them.
     */
    private long lastLoginTime;

	private long expireTime;
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each label and value is appended back to back with no separator, so the output reads
		// like user_id:42nickname:null. Unset fields print as the word null.
		sb.append("user_id:").append(userId)
		.append("nickname:").append(nickname)
		.append("phone:").append(phone)
        .append("avatar_url:").append(avatarUrl)
		.append("description:").append(description)
		.append("user_type:").append(userType);
		return sb.toString();
	}



	

}
