/*
 * Tests the identity provider from EndpointAWSIdentityProviderFactory without a network: a fake
 * REST client records each request as url and basic credentials and answers with queued logins, so
 * each test counts STS calls and feeds new identity ids and tokens before each refresh.
 */
package com.renrilin.sts.client.aws;

import com.amazonaws.regions.Regions;
import com.renrilin.sts.domain.aws.AWSCognitoIdentityIdAndToken;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EndpointAWSIdentityProviderFactoryTest {
    private static final String STS_URL = "http://localhost/sts";
    private static final String POOL = "us-east-1:pool";

    /**
     * Answers each call with the next queued login, or null once the queue is empty.
     */
    private final Queue<AWSCognitoIdentityIdAndToken> answers = new ArrayDeque<>();
    private final List<String> calls = new ArrayList<>();
    private final BasicAuthenticationRestClient restClient = new BasicAuthenticationRestClient() {
        @Override
        public <T> T get(final String url, final String username, final String password, final Class<T> responseType) {
            calls.add(url + " " + username + ":" + password);
            // With an empty queue poll gives null and casting null succeeds, so the provider sees
            // a null login rather than an exception.
            return responseType.cast(answers.poll());
        }
    };

    /**
     * Queues the login that the factory's get consumes, then builds a provider for guid 42 with
     * the key bytes 1, 2, 3.
     */
    private EndpointAWSIdentityProvider provider(final String identityId, final String token) {
        answers.add(new AWSCognitoIdentityIdAndToken(identityId, token, POOL, "us-east-1"));
        return new EndpointAWSIdentityProviderFactory(STS_URL, restClient, 42, new byte[] {1, 2, 3}).get();
    }

    @Test
    void refreshUsesTheFirstLoginThenAsksTheSts() {
        final EndpointAWSIdentityProvider provider = provider("id-1", "token-1");
        // The factory logs in exactly once during get, sending the key bytes 1, 2, 3 as the base64
        // password AQID.
        assertEquals(List.of(STS_URL + " 42:AQID"), calls);
        assertEquals("id-1", provider.getIdentityId());
        assertEquals(POOL, provider.getIdentityPoolId());
        assertEquals(Regions.US_EAST_1, provider.getRegion());
        // Logins map the name sts to the STS URL, and a non-empty logins map is what makes
        // isAuthenticated true.
        assertEquals(Map.of("sts", STS_URL), provider.getLogins());
        assertTrue(provider.isAuthenticated());

        // The first refresh hands back the token from the factory's login without a second STS
        // call.
        assertEquals("token-1", provider.refresh());
        assertEquals(1, calls.size());

        answers.add(new AWSCognitoIdentityIdAndToken("id-1", "token-2", POOL, "us-east-1"));
        assertEquals("token-2", provider.refresh());
        assertEquals("token-2", provider.getToken());
        assertEquals(2, calls.size());

        // With nothing queued the refresh still asks the STS, returns null and keeps the last
        // identity id and token.
        assertNull(provider.refresh());
        assertEquals(3, calls.size());
        assertEquals("id-1", provider.getIdentityId());
        assertEquals("token-2", provider.getToken());
    }

    @Test
    void rejectsAnUnknownRegionAndAnOversizedKey() {
        answers.add(new AWSCognitoIdentityIdAndToken("id-1", "token-1", POOL, "mars-1"));
        final EndpointAWSIdentityProviderFactory factory = new EndpointAWSIdentityProviderFactory(STS_URL, restClient, 42, new byte[] {1});
        // The region mars-1 is not a Regions value, so get fails.
        assertThrows(IllegalArgumentException.class, factory::get);

        // The key size is checked in the constructor: one byte is accepted above, 1025 bytes are
        // not.
        assertThrows(IllegalArgumentException.class, () -> new EndpointAWSIdentityProviderFactory(STS_URL, restClient, 42, new byte[1025]));
    }

    @Test
    void listenersHearOnlyIdentityChanges() {
        final EndpointAWSIdentityProvider provider = provider("id-1", "token-1");
        final List<String> heard = new ArrayList<>();
        final IdentityChangedListener listener = (identityId, token) -> heard.add(identityId + " " + token);
        provider.registerIdentityChangedListener(listener);

        provider.refresh();
        answers.add(new AWSCognitoIdentityIdAndToken("id-1", "token-2", POOL, "us-east-1"));
        provider.refresh();
        // A new token under the same identity id reaches no listener.
        assertEquals(List.of(), heard);

        answers.add(new AWSCognitoIdentityIdAndToken("id-2", "token-3", POOL, "us-east-1"));
        provider.refresh();
        // A new identity id reaches the listener together with the token that came with it.
        assertEquals(List.of("id-2 token-3"), heard);

        provider.unregisterIdentityChangedListener(listener);
        answers.add(new AWSCognitoIdentityIdAndToken("id-3", "token-4", POOL, "us-east-1"));
        provider.refresh();
        assertEquals(List.of("id-2 token-3"), heard);
    }
}
