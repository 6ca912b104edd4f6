/*
 * Contract for a Cognito identity provider: identity and pool ids, the logins map, authentication
 * state, and listeners notified when the identity id changes.
 */
package com.renrilin.sts.client.aws;

import java.util.Map;

public interface AWSCognitoIdentityProvider extends AWSIdentityProvider {
    String getIdentityId();

    String getIdentityPoolId();

    void setLogins(Map<String, String> logins);

    Map<String, String> getLogins();

    boolean isAuthenticated();

    void registerIdentityChangedListener(IdentityChangedListener listener);

    void unregisterIdentityChangedListener(IdentityChangedListener listener);

    void identityChanged(String identityId);

    void clearListeners();
}
