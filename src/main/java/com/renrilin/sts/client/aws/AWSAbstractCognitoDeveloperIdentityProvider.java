/*
 * Abstract base for Cognito developer-authenticated identity providers that only wires up the
 * Cognito client. The convenience constructors chain down to the one taking a client, building an
 * anonymous-credential client from a default or given configuration and then pointing it at the
 * requested region. Subclasses must supply the provider name.
 */
package com.renrilin.sts.client.aws;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentity;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;

public abstract class AWSAbstractCognitoDeveloperIdentityProvider extends AWSAbstractCognitoIdentityProvider {
    public AWSAbstractCognitoDeveloperIdentityProvider(final String identityPoolId, final Regions region) {
        this(identityPoolId, new ClientConfiguration(), region);
    }

    public AWSAbstractCognitoDeveloperIdentityProvider(final String identityPoolId, final ClientConfiguration clientConfiguration, final Regions region) {
        this(identityPoolId, new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), clientConfiguration));
        cib.setRegion(Region.getRegion(region));
    }

    /**
     * Callers of this constructor must set the client's region themselves, since no region is
     * applied here.
     */
    public AWSAbstractCognitoDeveloperIdentityProvider(final String identityPoolId, final AmazonCognitoIdentity cibClient) {
        super(identityPoolId, cibClient);
    }

    @Override
    public abstract String getProviderName();
}
