package com.ixdario.appsdk.commlib.api;

/**
 * A user verification screen the app may hand to the SDK through FidoParam.
 */
public interface MatcherUI {
}
