/*
 * Supplies Cognito credentials providers ready for use. Each get() first logs in live against the
 * STS endpoint through the endpoint identity provider factory. It then builds an
 * anonymous-credential Cognito identity client in the region that login reported, and pairs the
 * two. Because every call goes to the network, a failed login surfaces as the exception thrown by
 * the endpoint factory.
 */
package com.renrilin.sts.client.aws;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.ClientConfigurationFactory;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClientBuilder;

import java.util.Objects;
import java.util.function.Supplier;

public class CognitoCredentialsProviderFactory implements Supplier<CognitoCredentialsProvider> {
    private final EndpointAWSIdentityProviderFactory endpointAWSIdentityProviderFactory;
    private final ClientConfiguration clientConfiguration;

    public CognitoCredentialsProviderFactory(final String stsCognitoIdentityUrl, final BasicAuthenticationRestClient restClient, final long computerGuid, final byte[] rawLoginKey) {
        // Falls back to the SDK's default client configuration.
        this(stsCognitoIdentityUrl, restClient, computerGuid, rawLoginKey, new ClientConfigurationFactory().getConfig());
    }

    public CognitoCredentialsProviderFactory(final String stsCognitoIdentityUrl, final BasicAuthenticationRestClient restClient, final long computerGuid, final byte[] rawLoginKey, final ClientConfiguration clientConfiguration) {
        endpointAWSIdentityProviderFactory = new EndpointAWSIdentityProviderFactory(stsCognitoIdentityUrl, restClient, computerGuid, rawLoginKey);
        this.clientConfiguration = Objects.requireNonNull(clientConfiguration);
    }

    @Override
    public CognitoCredentialsProvider get() {
        // Must run first, because the builder below needs the region carried by this login's
        // response, e.g. "us-east-1".
        final EndpointAWSIdentityProvider endpointIdentityProvider = endpointAWSIdentityProviderFactory.get();

        final AmazonCognitoIdentityClientBuilder builder = AmazonCognitoIdentityClient
                .builder()
                .withCredentials(new AnonymousAWSCredentialsProvider())
                .withClientConfiguration(clientConfiguration)
                .withRegion(endpointIdentityProvider.getRegion());

        // The cast relies on the builder producing the concrete client class.
        final AmazonCognitoIdentityClient identityClient = (AmazonCognitoIdentityClient) builder.build();
        return new CognitoCredentialsProvider(endpointIdentityProvider, identityClient);
    }
}
