package com.renrilin.sts.client.aws;

/**
 * A provider of tokens for an AWS identity.
 */
public interface AWSIdentityProvider {
    /**
     * Returns an token which can be used to access an AWS service.
     */
    String getToken();

    /**
     * Refreshes the token and returns it.
     */
    String refresh();
}
