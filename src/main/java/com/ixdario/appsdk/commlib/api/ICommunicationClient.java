package com.ixdario.appsdk.commlib.api;

/**
 * A way of handing a UAF request to a FIDO client (activity, service or in-process).
 */
public interface ICommunicationClient {
    long sendRequest(String receiver, Object request, ICommunicationClientResponse response);
}
