/*
 * A stand-in for the STS server and for Amazon Cognito Identity, neither of which can be reached
 * here; it plays both on localhost. A GET with basic authentication (the computer guid and its
 * base64 login key) is the STS login; a POST targeting GetCredentialsForIdentity is Cognito, which
 * the SDK's client reaches with this server as its HTTP proxy.
 */
package com.renrilin.sts.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrilin.sts.domain.InvalidAuthenticationException;
import com.renrilin.sts.domain.aws.AWSCognitoIdentityIdAndToken;
import com.renrilin.sts.domain.aws.IDeveloperAuthenticationProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StsStandIn implements IDeveloperAuthenticationProvider {
    private static final Logger log = LoggerFactory.getLogger(StsStandIn.class);
    private static final String REGION = "us-east-1";
    private static final String IDENTITY_POOL_ID = REGION + ":00000000-0000-0000-0000-000000000000";
    private static final String GET_CREDENTIALS_FOR_IDENTITY = "AWSCognitoIdentityService.GetCredentialsForIdentity";
    private static final String COGNITO_LOGIN = "cognito-identity.amazonaws.com";

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Map<Long, String> loginKeys;
    /**
     * The identity id that each issued token was issued for.
     */
    private final Map<String, String> issuedTokens = new ConcurrentHashMap<>();

    /**
     * Takes the registered computers: each guid with its base64 login key.
     */
    public StsStandIn(final Map<Long, String> loginKeys) {
        this.loginKeys = Objects.requireNonNull(loginKeys);
    }

    /**
     * Serves port, then each computer as guid=base64 key.
     */
    public static void main(final String[] args) throws IOException {
        final Map<Long, String> loginKeys = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            final String[] guidAndKey = args[i].split("=", 2);
            loginKeys.put(Long.parseLong(guidAndKey[0]), guidAndKey[1]);
        }
        final HttpServer server = new StsStandIn(loginKeys).start(Integer.parseInt(args[0]));
        log.info("STS and Cognito stand-in listening on port {}", server.getAddress().getPort());
    }

    /**
     * Serves on the loopback address; port 0 takes a free port.
     */
    public HttpServer start(final int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    @Override
    public AWSCognitoIdentityIdAndToken getIdentityIdAndToken(final long computerGuid, final String loginKey) throws InvalidAuthenticationException {
        final String registeredKey = loginKeys.get(computerGuid);
        if (registeredKey == null || !registeredKey.equals(loginKey)) {
            throw new InvalidAuthenticationException(String.format("invalid login for computer %d", computerGuid));
        }
        final String identityId = REGION + ":" + UUID.nameUUIDFromBytes(Long.toString(computerGuid).getBytes(StandardCharsets.UTF_8));
        final String token = UUID.randomUUID().toString();
        issuedTokens.put(token, identityId);
        return new AWSCognitoIdentityIdAndToken(identityId, token, IDENTITY_POOL_ID, REGION);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        try (exchange) {
            if ("POST".equals(exchange.getRequestMethod()) && GET_CREDENTIALS_FOR_IDENTITY.equals(exchange.getRequestHeaders().getFirst("X-Amz-Target"))) {
                getCredentialsForIdentity(exchange);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                login(exchange);
            } else {
                respond(exchange, 404, Map.of("message", "not found"));
            }
        }
    }

    /**
     * The STS login: the basic authentication username is the guid, the password the base64 key.
     */
    private void login(final HttpExchange exchange) throws IOException {
        final AWSCognitoIdentityIdAndToken identityIdAndToken;
        try {
            final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            final String[] guidAndKey = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8).split(":", 2);
            identityIdAndToken = getIdentityIdAndToken(Long.parseLong(guidAndKey[0]), guidAndKey[1]);
        } catch (final InvalidAuthenticationException | RuntimeException e) {
            log.warn("refused an STS login: {}", e.toString());
            respond(exchange, 401, Map.of("message", "invalid login"));
            return;
        }
        respond(exchange, 200, identityIdAndToken);
    }

    /**
     * Cognito's GetCredentialsForIdentity: new random credentials where the login token was issued
     * for the identity id.
     */
    private void getCredentialsForIdentity(final HttpExchange exchange) throws IOException {
        final JsonNode request = objectMapper.readTree(exchange.getRequestBody());
        final String identityId = request.path("IdentityId").asText();
        final String token = request.path("Logins").path(COGNITO_LOGIN).asText();
        if (!identityId.equals(issuedTokens.get(token))) {
            respond(exchange, 400, Map.of("__type", "NotAuthorizedException", "message", "invalid login token"));
            return;
        }
        final Map<String, Object> credentials = Map.of(
                "AccessKeyId", UUID.randomUUID().toString(),
                "SecretKey", UUID.randomUUID().toString(),
                "SessionToken", UUID.randomUUID().toString(),
                "Expiration", Instant.now().plus(1, ChronoUnit.HOURS).getEpochSecond());
        respond(exchange, 200, Map.of("IdentityId", identityId, "Credentials", credentials));
    }

    private void respond(final HttpExchange exchange, final int status, final Object body) throws IOException {
        final byte[] bytes = objectMapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
