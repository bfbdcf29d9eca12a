/*
 * Result of an authenticator discovery: a list of authenticators, each described by string fields
 * for description, aaid, user verification and authentication algorithm. The list is public and is
 * also exposed through a getter and setter, which store the caller's list as is.
 */
package com.ixdario.appsdk.entity;

import java.util.List;

public class Discovery {

    public List<Discovery.Authenticator> availableAuthenticators;

    public static class Authenticator {
        public String description;
        public String aaid;
        public String userVerification;
        public String authenticationAlgorithm;
    }

    public List<Discovery.Authenticator> getAvailableAuthenticators() {
        return availableAuthenticators;
    }

    public void setAvailableAuthenticators(List<Discovery.Authenticator> availableAuthenticators) {
        this.availableAuthenticators = availableAuthenticators;
    }
}
