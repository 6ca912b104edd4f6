package com.renrilin.sts.domain.aws;

import java.util.Objects;

/**
 * What the STS returns for a login: a Cognito identity id, its token, the identity pool and the
 * pool's region. The no-arg constructor leaves every field null until it is set.
 */
public class AWSCognitoIdentityIdAndToken {
    private String identityId;
    private String token;
    private String identityPoolId;
    private String region;

    public AWSCognitoIdentityIdAndToken() {
    }

    public AWSCognitoIdentityIdAndToken(final String identityId, final String token, final String identityPoolId, final String region) {
        setIdentityId(Objects.requireNonNull(identityId));
        setToken(Objects.requireNonNull(token));
        setIdentityPoolId(Objects.requireNonNull(identityPoolId));
        setRegion(Objects.requireNonNull(region));
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(final String identityId) {
        this.identityId = identityId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public void setIdentityPoolId(final String identityPoolId) {
        this.identityPoolId = identityPoolId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String region) {
        this.region = region;
    }
}
