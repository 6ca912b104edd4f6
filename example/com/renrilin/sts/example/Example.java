package com.renrilin.sts.example;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrilin.sts.client.aws.BasicAuthenticationRestClient;
import com.renrilin.sts.client.aws.CognitoCredentialsProvider;
import com.renrilin.sts.client.aws.CognitoCredentialsProviderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A caller of the library: its BasicAuthenticationRestClient reads the body with Jackson, and an
 * HTTP error is an IOException.
 */
public class Example implements BasicAuthenticationRestClient {
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Takes the STS URL, the computer guid and its base64 login key; prints the access key id
     * before and after a refresh.
     */
    public static void main(final String[] args) {
        final String stsUrl = args[0];
        final CognitoCredentialsProvider credentialsProvider = new CognitoCredentialsProviderFactory(stsUrl, new Example(), Long.parseLong(args[1]), Base64.getDecoder().decode(args[2]), proxyTo(stsUrl)).get();
        System.out.println(credentialsProvider.getCredentials().getAWSAccessKeyId());
        credentialsProvider.refresh();
        System.out.println(credentialsProvider.getCredentials().getAWSAccessKeyId());
    }

    /**
     * Sends the Cognito client's requests through localhost at the STS URL's port, where the
     * stand-in answers for Cognito.
     */
    public static ClientConfiguration proxyTo(final String stsUrl) {
        return new ClientConfiguration()
                .withProtocol(Protocol.HTTP)
                .withProxyHost("localhost")
                .withProxyPort(URI.create(stsUrl).getPort());
    }

    @Override
    public <T> T get(final String url, final String username, final String password, final Class<T> responseType) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        final String credentials = username + ":" + password;
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        try (InputStream body = connection.getInputStream()) {
            return objectMapper.readValue(body, responseType);
        } finally {
            connection.disconnect();
        }
    }
}
