/*
 * An IOException subtype whose only constructor passes a message to its superclass.
 */
package com.seltarix.keys.codec;

import java.io.IOException;

public final class CodecException extends IOException {
    public CodecException(final String s) {
        super(s);
    }
}
