// Stand-in for the TapTap sign-in service (not served by any registry): an authorisation.
package com.taptap.sdk;

public class AccessToken {
    public String access_token;
    public String mac_key;

    public AccessToken(String accessToken, String macKey) {
        this.access_token = accessToken;
        this.mac_key = macKey;
    }
}
