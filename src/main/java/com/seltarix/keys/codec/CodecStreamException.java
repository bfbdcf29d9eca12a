/*
 * An IOException subtype that adds no state and has only the default constructor.
 */
package com.seltarix.keys.codec;

import java.io.IOException;

public final class CodecStreamException extends IOException {
}
