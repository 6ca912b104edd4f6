package com.renrilin.sts.client.aws;

import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the pool, identity id, token, logins and identity-change listeners of a Cognito identity.
 * Subclasses supply refresh() and the provider name; this class makes no Cognito call.
 */
public abstract class AWSAbstractCognitoIdentityProvider implements AWSCognitoIdentityProvider {
    protected final AmazonCognitoIdentity cib;
    protected String identityId;
    protected String token;

    private final String identityPoolId;
    private final List<IdentityChangedListener> listeners = new CopyOnWriteArrayList<>();
    private Map<String, String> logins = new HashMap<>();

    public AWSAbstractCognitoIdentityProvider(final String identityPoolId, final AmazonCognitoIdentity cib) {
        this.identityPoolId = Objects.requireNonNull(identityPoolId);
        this.cib = Objects.requireNonNull(cib);
    }

    public abstract String getProviderName();

    @Override
    public String getIdentityId() {
        return identityId;
    }

    @Override
    public String getIdentityPoolId() {
        return identityPoolId;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void setLogins(final Map<String, String> logins) {
        this.logins = Objects.requireNonNull(logins);
    }

    @Override
    public Map<String, String> getLogins() {
        return logins;
    }

    @Override
    public boolean isAuthenticated() {
        return !logins.isEmpty();
    }

    @Override
    public void registerIdentityChangedListener(final IdentityChangedListener listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    @Override
    public void unregisterIdentityChangedListener(final IdentityChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every registered listener the given identity id with the current token.
     */
    @Override
    public void identityChanged(final String identityId) {
        for (final IdentityChangedListener listener : listeners) {
            listener.identityChanged(identityId, token);
        }
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Stores the token and, where the identity id differs from the stored one, stores it and tells
     * the listeners.
     */
    protected void update(final String identityId, final String token) {
        this.token = token;
        if (!Objects.equals(this.identityId, identityId)) {
            this.identityId = identityId;
            identityChanged(identityId);
        }
    }
}
