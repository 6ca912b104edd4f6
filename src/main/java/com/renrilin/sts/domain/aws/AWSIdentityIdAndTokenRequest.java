/*
 * Request body pairing a computer GUID with a login key string.
 */
package com.renrilin.sts.domain.aws;

import java.util.Objects;

public class AWSIdentityIdAndTokenRequest {
    private long computerGuid;
    private String loginKey;

    /**
     * Leaves the GUID at 0 and the key null until the setters run; only the two-argument
     * constructor rejects a null key.
     */
    public AWSIdentityIdAndTokenRequest() {
    }

    public AWSIdentityIdAndTokenRequest(final long computerGuid, final String loginKey) {
        setComputerGuid(computerGuid);
        setLoginKey(Objects.requireNonNull(loginKey));
    }

    /**
     * Boxes the primitive field, so it never returns null.
     */
    public Long getComputerGuid() {
        return computerGuid;
    }

    public void setComputerGuid(long computerGuid) {
        this.computerGuid = computerGuid;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(final String loginKey) {
        this.loginKey = loginKey;
    }
}
