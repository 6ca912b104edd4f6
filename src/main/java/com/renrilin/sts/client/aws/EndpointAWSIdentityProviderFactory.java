/*
 * Creates endpoint identity providers by performing their first login against the STS up front.
 * The constructor validates its inputs once, including a cap on the raw login key size. Each get()
 * makes a fresh authenticated GET and hands the resulting identity id, token, pool id and region
 * to a new provider, which then owns later refreshes.
 */
package com.renrilin.sts.client.aws;

import com.renrilin.sts.domain.aws.AWSCognitoIdentityIdAndToken;

import java.io.IOException;
import java.util.Base64;
import java.util.Objects;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointAWSIdentityProviderFactory implements Supplier<EndpointAWSIdentityProvider> {
    private static final Logger log = LoggerFactory.getLogger(EndpointAWSIdentityProviderFactory.class);

    private final String stsCognitoIdentityUrl;
    private final BasicAuthenticationRestClient restClient;
    private final long computerGuid;
    private final byte[] loginKey;

    /**
     * Cap in bytes on the raw key, checked before Base64 encoding; a 1024-byte key passes, a
     * 1025-byte key is rejected.
     */
    private final int MAX_LOGIN_KEY_SIZE = 1024;

    public EndpointAWSIdentityProviderFactory(final String stsCognitoIdentityUrl, final BasicAuthenticationRestClient restClient, final long computerGuid, final byte[] rawLoginKey) {
        this.stsCognitoIdentityUrl = Objects.requireNonNull(stsCognitoIdentityUrl);
        this.restClient = Objects.requireNonNull(restClient);
        this.computerGuid = computerGuid;
        this.loginKey = Objects.requireNonNull(rawLoginKey);

        if (loginKey.length > MAX_LOGIN_KEY_SIZE) {
            throw new IllegalArgumentException(String.format("invalid login key size: %d", loginKey.length));
        }
    }

    @Override
    public EndpointAWSIdentityProvider get() {
        final AWSCognitoIdentityIdAndToken firstLogin = getIdentityIdAndToken();
        // An IOException and a null body both arrive here as null, so any failed first login fails
        // get() instead of yielding a provider without state.
        if (firstLogin == null) {
            throw new NullPointerException("unable to acquire an get identity id and token from STS");
        }

        return new EndpointAWSIdentityProvider(stsCognitoIdentityUrl, restClient, computerGuid, loginKey, firstLogin);
    }

    private AWSCognitoIdentityIdAndToken getIdentityIdAndToken() {
        AWSCognitoIdentityIdAndToken response = null;
        try {
            response = restClient.get(stsCognitoIdentityUrl, Long.toString(computerGuid), Base64.getEncoder().encodeToString(loginKey), AWSCognitoIdentityIdAndToken.class);
        } catch (final IOException e) {
            log.error("unable to get or parse an AWSCognitoIdentityIdAndToken from the STS", e);
        }

        // Also covers the IOException path, where response stays null, so both causes log here.
        if (response == null) {
            log.warn("unable to get or parse an AWSCognitoIdentityIdAndToken from the STS");
        }

        return response;
    }
}
