package com.ixdario.appsdk;

import com.ixdario.appsdk.commlib.api.FidoStatus;

/**
 * What a FIDO client answers to one UAF operation.
 */
public class FidoOut {
    public FidoStatus fidoStatus = FidoStatus.FAILED;
    public short errorCode = 255;
    public String uafResponse;

    public FidoOut() {
    }

    public FidoOut(FidoStatus fidoStatus) {
        this.fidoStatus = fidoStatus;
    }
}
