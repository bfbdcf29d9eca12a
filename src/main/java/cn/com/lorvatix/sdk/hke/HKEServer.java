/*
 * Package-private class pairing a list of HKEService entries with five native methods whose bodies
 * live outside Java, so all behaviour beyond field storage is native.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.HKEService;

import java.util.List;

class HKEServer {

    List<HKEService> services;

    /**
     * Leaves services null until something assigns it.
     */
    HKEServer(){}

    native void _0d60f0a73b5d67e30fa58ed57a4d63cf38852818(List<HKEService> serviceList);

    native int _18499f3dc9277e11314d7876210cca13a942a30c();

    native String _47a68b9f6c5396170f907abde3dfedb4aa511085();

    native String _5165aacf7b2569239fe19e394178fd4fe6089c7c();

    native int _7a2b92cb44e3a21a651ef00477190c03093faaf1(String DNSName, int port);
}
