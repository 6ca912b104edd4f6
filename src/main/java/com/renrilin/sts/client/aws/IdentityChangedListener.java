package com.renrilin.sts.client.aws;

/**
 * Callback receiving the new identity id together with its token.
 */
public interface IdentityChangedListener {
    void identityChanged(String identityId, String token);
}
