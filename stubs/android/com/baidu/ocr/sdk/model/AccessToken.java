/*
 * Stand-in for AccessToken of the Baidu OCR SDK, which no registry serves: the token the stand-in
 * sign-in grants.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
