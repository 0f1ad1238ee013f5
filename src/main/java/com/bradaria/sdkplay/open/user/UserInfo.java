package com.bradaria.sdkplay.open.user;

public class UserInfo {
	

	private String userId;
	private String nickname;
	private String phone;
	private String avatarUrl;
	private String description;
	private String userType;
	private String showId;
    private String token;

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

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("user_id:").append(userId)
		.append("nickname:").append(nickname)
		.append("phone:").append(phone)
        .append("avatar_url:").append(avatarUrl)
		.append("description:").append(description)
		.append("user_type:").append(userType);
		return sb.toString();
	}



	

}
