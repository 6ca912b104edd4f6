/*
 * HTTP GET authenticated by username and password, returning the requested type.
 */
package com.renrilin.sts.client.aws;

import java.io.IOException;

public interface BasicAuthenticationRestClient {
    <T> T get(String url, String username, String password, Class<T> responseType) throws IOException;
}
