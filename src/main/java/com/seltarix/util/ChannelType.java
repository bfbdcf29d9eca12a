/*
 * Names two channel kinds as plain constants with no fields or methods.
 */
package com.seltarix.util;

public enum ChannelType {
    iMSecure,
    iInComm
}
