package com.seltarix.cert;

/**
 * Type tag for classes that run operations on the card.
 */
public interface CardOperation {
}
