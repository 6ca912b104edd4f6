/*
 * Resolves a computer GUID and login key to a Cognito identity id and token, or throws
 * InvalidAuthenticationException.
 */
package com.renrilin.sts.domain.aws;

import com.renrilin.sts.domain.InvalidAuthenticationException;

public interface IDeveloperAuthenticationProvider {
    AWSCognitoIdentityIdAndToken getIdentityIdAndToken(long computerGuid, String loginKey) throws InvalidAuthenticationException;
}
