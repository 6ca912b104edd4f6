/*
 * Cognito developer identity provider whose tokens come from the STS endpoint. It logs in with the
 * computer GUID as username and the Base64 login key as password. It starts from an identity id
 * and token already fetched by the factory, so the first refresh only republishes that state
 * through the inherited update, while later refreshes call the endpoint again. A failed later
 * fetch returns null and leaves the current identity and token untouched.
 */
package com.renrilin.sts.client.aws;

import com.amazonaws.regions.Regions;
import com.renrilin.sts.domain.aws.AWSCognitoIdentityIdAndToken;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointAWSIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    /**
     * Reported as the provider name; its lowercase form, "sts", keys the logins map.
     */
    private static final String providerName = "STS";
    private static final Logger log = LoggerFactory.getLogger(EndpointAWSIdentityProvider.class);

    /**
     * Flips to true on the first refresh; getAndSet lets exactly one caller take the no-network
     * path even under concurrent refreshes.
     */
    private final AtomicBoolean haveRefreshed;
    private final BasicAuthenticationRestClient restClient;
    private final long computerGuid;
    private final byte[] loginKey;
    private final String stsCognitoIdentityUrl;
    private final Regions region;

    public EndpointAWSIdentityProvider(final String stsCognitoIdentityUrl, final BasicAuthenticationRestClient restClient, final long computerGuid, final byte[] rawLoginKey, final AWSCognitoIdentityIdAndToken initialState) {
        // Pool id and region come from the initial login response, so the Cognito client targets
        // whatever region the STS reported.
        super(initialState.getIdentityPoolId(), Regions.fromName(initialState.getRegion()));
        this.restClient = Objects.requireNonNull(restClient);
        this.computerGuid = computerGuid;
        this.loginKey = Objects.requireNonNull(rawLoginKey);
        this.stsCognitoIdentityUrl = Objects.requireNonNull(stsCognitoIdentityUrl);

        final Map<String, String> loginMap = new HashMap<>();
        loginMap.put(providerName.toLowerCase(), this.stsCognitoIdentityUrl);
        setLogins(loginMap);

        this.token = initialState.getToken();
        this.identityId = initialState.getIdentityId();
        this.region = Regions.fromName(Objects.requireNonNull(initialState.getRegion()));

        haveRefreshed = new AtomicBoolean();
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    public Regions getRegion() {
        return region;
    }

    @Override
    public String refresh() {
        if (!haveRefreshed.getAndSet(true)) { // no need to go out to the network on the first refresh. the state has already been initialized
            update(identityId, token);
            return token;
        } else {
            final AWSCognitoIdentityIdAndToken identityIdAndToken = getIdentityIdAndToken();
            if (identityIdAndToken == null) {
                return null;
            }

            update(identityIdAndToken.getIdentityId(), identityIdAndToken.getToken());

            return token;
        }
    }

    private AWSCognitoIdentityIdAndToken getIdentityIdAndToken() {
        AWSCognitoIdentityIdAndToken response = null;
        try {
            // Username is the GUID in decimal, e.g. 42 becomes "42"; password is the raw key
            // Base64-encoded, e.g. bytes {1,2,3} become "AQID".
            response = restClient.get(stsCognitoIdentityUrl, Long.toString(computerGuid), Base64.getEncoder().encodeToString(loginKey), AWSCognitoIdentityIdAndToken.class);
        } catch (final IOException e) {
            log.error("unable to get or parse an AWSCognitoIdentityIdAndToken from the STS", e);
        }

        if (response == null) {
            log.warn("unable to get or parse an AWSCognitoIdentityIdAndToken from the STS");
        }

        return response;
    }
}
