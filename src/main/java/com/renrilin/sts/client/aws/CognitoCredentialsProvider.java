package com.renrilin.sts.client.aws;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.cognitoidentity.model.Credentials;
import com.amazonaws.services.cognitoidentity.model.GetCredentialsForIdentityRequest;

import java.util.Collections;
import java.util.Date;
import java.util.Objects;

/**
 * AWS session credentials that Cognito issues for the identity of an identity provider; they are
 * kept until they expire. A Cognito failure surfaces as the SDK's exception.
 */
public class CognitoCredentialsProvider implements AWSCredentialsProvider {
    /**
     * The login under which Cognito takes the token of a developer-authenticated identity.
     */
    private static final String COGNITO_LOGIN = "cognito-identity.amazonaws.com";

    private final AWSCognitoIdentityProvider identityProvider;
    private final AmazonCognitoIdentityClient cib;
    private AWSSessionCredentials sessionCredentials;
    private Date sessionCredentialsExpiration;

    public CognitoCredentialsProvider(final AWSCognitoIdentityProvider identityProvider, final AmazonCognitoIdentityClient cib) {
        this.identityProvider = Objects.requireNonNull(identityProvider);
        this.cib = Objects.requireNonNull(cib);
    }

    /**
     * Refreshes first when there are no credentials yet or they have expired.
     */
    @Override
    public synchronized AWSSessionCredentials getCredentials() {
        if (sessionCredentials == null || !sessionCredentialsExpiration.after(new Date())) {
            refresh();
        }
        return sessionCredentials;
    }

    /**
     * Refreshes the identity's token, then trades it with Cognito for new session credentials.
     */
    @Override
    public synchronized void refresh() {
        identityProvider.refresh();
        final GetCredentialsForIdentityRequest request = new GetCredentialsForIdentityRequest()
                .withIdentityId(identityProvider.getIdentityId())
                .withLogins(Collections.singletonMap(COGNITO_LOGIN, identityProvider.getToken()));
        final Credentials credentials = cib.getCredentialsForIdentity(request).getCredentials();
        sessionCredentials = new BasicSessionCredentials(credentials.getAccessKeyId(), credentials.getSecretKey(), credentials.getSessionToken());
        sessionCredentialsExpiration = credentials.getExpiration();
    }
}
