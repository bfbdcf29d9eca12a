/*
 * Shared int constants for byte sizes, from 64 up to 512 * 1024 (524288).
 */
package com.seltarix.util;

public interface BufferSizes {
    int SIZE_64   = 64;
    int SIZE_128  = 128;
    int SIZE_256  = 256;
    int SIZE_4K   = 4 * 1024;
    int SIZE_64K  = 64 * 1024;
    int SIZE_128K = 128 * 1024;
    int SIZE_256K = 256 * 1024;
    int SIZE_512K = 512 * 1024;
}
