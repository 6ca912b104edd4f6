/*
 * Runs the factory's credentials provider end to end against a local StsStandIn server, which
 * answers both the STS login and Cognito's GetCredentialsForIdentity; it checks that credentials
 * are fetched, kept, replaced on refresh, and that an unknown key makes the factory fail.
 */
package com.renrilin.sts.client.aws;

import com.amazonaws.auth.AWSSessionCredentials;
import com.renrilin.sts.example.Example;
import com.renrilin.sts.stubs.StsStandIn;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CognitoCredentialsProviderFactoryTest {

    @Test
    void getsKeepsAndRefreshesSessionCredentials() throws Exception {
        // Guid 42 is registered with AQID, the base64 form of the key bytes 1, 2, 3 used below;
        // port 0 picks a free port.
        final HttpServer server = new StsStandIn(Map.of(42L, "AQID")).start(0);
        try {
            final String stsUrl = "http://localhost:" + server.getAddress().getPort() + "/sts";
            final CognitoCredentialsProvider provider = new CognitoCredentialsProviderFactory(stsUrl, new Example(), 42, new byte[] {1, 2, 3}, Example.proxyTo(stsUrl)).get();

            final AWSSessionCredentials credentials = provider.getCredentials();
            assertNotNull(credentials.getAWSAccessKeyId());
            assertNotNull(credentials.getAWSSecretKey());
            assertNotNull(credentials.getSessionToken());
            // The server sets expiry an hour ahead, so the second call returns the kept object
            // without refreshing.
            assertSame(credentials, provider.getCredentials());

            provider.refresh();
            assertNotEquals(credentials.getAWSAccessKeyId(), provider.getCredentials().getAWSAccessKeyId());

            final CognitoCredentialsProviderFactory wrongKey = new CognitoCredentialsProviderFactory(stsUrl, new Example(), 42, new byte[] {7, 8, 9}, Example.proxyTo(stsUrl));
            // Bytes 7, 8, 9 encode to a key the server has not registered.
            assertThrows(NullPointerException.class, wrongKey::get);
        } finally {
            server.stop(0);
        }
    }
}
