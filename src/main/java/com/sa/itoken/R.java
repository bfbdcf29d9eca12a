package com.sa.itoken;

/**
 * The soft token's own R (its screens name bare R in com.sa.itoken), holding the app's ids as a
 * library R does: layout main as in com.raldalia.mobilebank.R; the ids of its test screen, which
 * the app's R lacks, as pinned in res/values/otp.xml.
 */
public final class R {
    public static final class id {
        public static final int OTPValueImage = 0x7f0a0b00;
        public static final int OTPValueView = 0x7f0a0b01;
        public static final int bind = 0x7f0a0b02;
        public static final int challenge = 0x7f0a0b03;
        public static final int create = 0x7f0a0b04;
        public static final int getinfo = 0x7f0a0b05;
        public static final int otp_value = 0x7f0a0b06;
        public static final int show_otp = 0x7f0a0b07;
    }
    public static final class layout {
        public static final int main = 0x7f030022;
    }
}
