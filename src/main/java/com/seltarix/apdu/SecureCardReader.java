/*
 * Drives a Bluetooth key over APDU commands. Each operation builds a hex command, mostly through
 * buildApdu and ApduEncrypt.ApduCommandBuild, and sends it with sendRawCommand through the
 * DeviceController in prefStore. The result comes back in a DataBuffer whose offset field holds
 * the two-byte status word; 36864 (0x9000) is the value every check treats as success. Secured
 * operations first fetch bytes from the key, then either DES-process them under a caller key or
 * wrap them in a 128-byte RSA block under a public key read from the key and checked against
 * rootCertKey. One shared instance comes from getInstance, and methods without a handle argument
 * use the static cardHandle, so setDeviceHandle must run before them.
 */
package com.seltarix.apdu;

import android.content.Context;
import android.util.Log;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.ble.DeviceController;
import com.seltarix.data.CommonConstants;
import com.seltarix.data.DeviceInfo;
import com.seltarix.data.Envelope;
import com.seltarix.data.Header;
import com.seltarix.data.ResponseBuffer;
import com.seltarix.jni.ApduEncrypt;
import com.seltarix.logging.Logger2;
import com.seltarix.util.CardState;
import com.seltarix.util.CommandEncryptor;
import com.seltarix.util.HexUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 蓝牙Key的APDU指令组装、收发与加密处理
 */
public final class SecureCardReader implements StringCrypto, CommonConstants {
    private static int counter;
    private static int cmdOffsetS = 5;
    private static int cmdOffsetT = 6;
    private static int cmdOffsetU = 8;
    private static int cmdOffsetV = 10;
    /**
     * 默认的缓冲区长度。
     */
    private static final int DEFAULT_BUFFER_SIZE = 128;
    /**
     * Each codeN byte holds the number N and is passed as the first argument of ApduCommandBuild
     * through buildApdu, which chooses the command to build. These are mutable statics, so an
     * assignment anywhere changes every method that sends that code.
     */
    private static byte code17 = 17;
    private static byte code18 = 18;
    private static byte code19 = 19;
    private static byte code20 = 20;
    private static byte code21 = 21;
    private static byte code22 = 22;
    private static byte code23 = 23;
    private static byte code24 = 24;
    private static byte code25 = 25;
    private static byte code26 = 26;
    private static byte code27 = 27;
    private static byte code28 = 28;
    private static byte code29 = 29;
    private static byte code30 = 30;
    private static byte code31 = 31;
    private static byte code32 = 32;
    private static byte code33 = 33;
    private static byte code34 = 34;
    private static byte code35 = 35;
    private static byte code36 = 36;
    private static byte code37 = 37;
    private static byte code38 = 38;
    private static byte code39 = 39;
    private static byte code40 = 40;
    private static byte code41 = 41;
    private static byte code42 = 42;
    /**
     * Handle used by the methods that take no CardRequest argument: getSignStatus, queryChipState,
     * encrypt, decrypt, checkReadyStatus, readFileStatus, sendSplitCommand, checkSessionState,
     * getPinState and writeKeyHex. It stays null until setDeviceHandle runs, and encrypt reads
     * cardHandle.type directly.
     */
    private static CardRequest cardHandle;
    /**
     * Left at the default 0. It is the instruction selector used by selectFileById, setMode and
     * selectAid.
     */
    private static byte code0;
    private static byte code1 = 1;
    private static byte code2 = 2;
    private static byte code3 = 3;
    private static byte code4 = 4;
    private static byte code5 = 5;
    private static byte code6 = 6;
    private static byte code7 = 7;
    private static byte code8 = 8;
    private static byte code9 = 9;
    private static byte code10 = 10;
    private static byte code11 = 11;
    private static byte code12 = 12;
    private static byte code13 = 13;
    private static byte code14 = 14;
    private static byte code15 = 15;
    private static byte code16 = 16;
    private static byte code43 = 43;
    private static byte code44 = 44;
    private static byte code45 = 45;
    private static byte code50 = 50;
    private static byte code51 = 51;
    /**
     * In a static initializer the top stack frame belongs to this class, so this holds its fully
     * qualified name. getInstance also synchronizes on this string.
     */
    private static String CLASS_TAG = new Exception().getStackTrace()[0].getClassName();
    private static String LOG_TAG = "<" + CLASS_TAG + ">";
    /**
     * 根证书公钥。
     */
    private static String rootCertKey = "BF453588483B48FE6E7B032DBFD7D1FCF23A63568E3995D4EA42B1D9988993CA5E05AA00865B52DE36ED9C52F98F266190C347FF51D98AB0C8EA960C066F66541D0F21F33518517F09E65067130F81B4C696405DF1965AEF7921353269CA5B9339E515DFC8C995D9478E4F94D66A1F69D93C0967F4F13D02BA9A0302C77924D1";
    /**
     * 类的唯一引用。
     */
    private static SecureCardReader instance = null;
    private byte[] dataBuffer;
    private boolean flagZ;
    private String strAc;
    private String strAe;
    private Sha1Hasher keyHolder;
    /**
     * Hex text of the certificate read so far. readCertificate only appends to it, so a second
     * read is added after the first one in the same string.
     */
    private String certData = "";
    private boolean initFlag = false;
    /**
     * Level passed to prefStore.transmit by sendRawCommand for almost every command. It starts at
     * 1, and setCommandLevel changes it for all later sends from this shared instance.
     */
    private int commandLevel = 1;
    /**
     * Performs the actual transmission, returning a transport result code and filling the
     * DataBuffer. It also backs isKeyValid, isNumeric and isInitialized.
     */
    public DeviceController prefStore = new DeviceController();
    private ApduEncrypt apduEncrypt;

    /**
     * Only getInstance calls this, so the Context given on the first getInstance call decides
     * which ApduEncrypt builds every command.
     */
    private SecureCardReader(Context context) {
        apduEncrypt = ApduEncrypt.getInstance(context);
    }

    /**
     * 检测参数
     *
     * @param envelope
     * @return
     */
    private static int checkParams(Envelope envelope) {
        int i;
        // Null returns 268435459 (0x10000003), the value this class returns throughout for a
        // missing or invalid argument. Any non-null envelope gives 0.
        if (envelope == null) {
            i = 268435459;
        } else {
            Header first = envelope.first;
            Header firstAgain = envelope.first;
            Header second = envelope.second;
            Header secondAgain = envelope.second;
            i = 0;
        }
        return i;
    }

    /**
     * Reads a flag with instruction code40. Code 0 sends P1P2 17 when d is 0, otherwise 1, and
     * returns the status word if the transport succeeded or the transport error if it did not. Any
     * other code sends nothing and returns the offset of a fresh, unsent DataBuffer.
     */
    private int readFlag(CardRequest cardRequest, byte code, byte d) {
        //读取标志
        DataBuffer dataBuffer = new DataBuffer();
        int p1 = d == 0 ? 17 : 1;
        int i;
        if (code == 0) {
            i = sendRawCommand(cardRequest, buildApdu(code40, p1, 0, "", ""), dataBuffer);
        } else {
            i = 0;
        }
        if (i == 0)
            return dataBuffer.offset;
        else
            return i;
    }

    /**
     * Reads len bytes at offset off of element type with instruction code36. The data is copied
     * into buffer and its length set only on status 36864. Any other status word is returned
     * instead, and a null request gives 0x10000003.
     */
    private int readBinaryChunk(CardRequest request, byte type, int off, int len, DataBuffer buffer) {
        if (request == null) {
            return 268435459;
        } else {
            DataBuffer dataBuffer = new DataBuffer();
            // P1P2 is formed by joining the two values as hex digits and parsing the result. With
            // type 0x01 and off 0x20 the text "0120" parses to 288, so type lands in the high byte
            // and off in the low byte when each fits in one byte.
            String str = buildApdu(code36, Integer.parseInt(HexUtil.toHex(type, 2) + HexUtil.toHex(off, 2), 16), len, "", "");
            int i = sendRawCommand(request, str, dataBuffer);
            if (i == 0) {
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                }
                HexUtil.copyData(buffer.buffer, dataBuffer.buffer, 0, 0, dataBuffer.dataLength);
                buffer.dataLength = dataBuffer.dataLength;
            }
            return i;
        }
    }

    /**
     * Only type 0 sends anything: code40 with P1P2 code18. Any transport success returns the
     * status word as it stands. A transport failure returns -1, and a non-zero type returns the
     * offset of the caller's buffer unchanged.
     */
    public int readStatusCode(CardRequest request, byte type, DataBuffer buffer) {
        //读取状态码
        int i;
        String str;
        if (type == 0) {
            str = buildApdu(code40, code18, 0, "", "");
            i = sendRawCommand(request, str, buffer);
        } else {
            i = 0;
        }
        if (i == 0) {
            return buffer.offset;
        }
        return -1;
    }

    /**
     * Sends the 16-character value st to the key under instruction selector code. code2 0 sends it
     * in plain form. Otherwise it is RSA-wrapped when CardState.rsaSecureMode is set, or used as
     * the DES key over bytes fetched from the key. A null request or any other st length returns
     * 0x10000003.
     */
    private int processSecureData(CardRequest cardRequest, byte code, String st, byte i, byte code2) {
        int i2;
        if (cardRequest != null && st.length() == 16) {
            DataBuffer dataBuffer = new DataBuffer();
            String str2;
            if (code2 == 0) {
                // Plain form: st is sent as ASCII-hex with code4. The length argument is
                // st.length(), one byte per ASCII character, so it is 16.
                str2 = buildApdu(code4, code, st.length(), HexUtil.asciiToHex(st), "");
            } else {
                DataBuffer dataBuffer2 = new DataBuffer();
                CommandEncryptor commandEncryptor = new CommandEncryptor();
                // Reads the key's RSA public key through readCardInfo, which also checks its
                // signature against rootCertKey. A null result stops here with 268435457
                // (0x10000001) before any payload is built.
                if (CardState.rsaSecureMode) {
                    String str3 = readCardInfo(cardRequest, rootCertKey);
                    if (str3 == null) {
                        return 268435457;
                    }
                    byte[] r2 = new byte[DEFAULT_BUFFER_SIZE];
                    // Builds a PKCS#1 v1.5 type 2 block of 128 bytes: random non-zero filler with
                    // the first two bytes forced to 00 02. The payload later replaces the tail of
                    // its hex form.
                    fillPadding(r2);
                    r2[0] = (byte) 0x00;
                    r2[1] = (byte) 0x02;
                    String str5 = HexUtil.bytesToHex(r2);
                    // Fetches 4 bytes from the key with code1. Both the transport result and the
                    // status word must succeed before they are embedded in the RSA payload.
                    i2 = sendRawCommand(cardRequest, buildApdu(code1, 0, 4, "", ""), dataBuffer2);
                    if (i2 != 0) {
                        return i2;
                    }
                    if (dataBuffer2.offset != 36864) {
                        return dataBuffer2.offset;
                    }
                    byte[] r5 = new byte[dataBuffer2.dataLength];
                    HexUtil.copyData(r5, dataBuffer2.buffer, 0, 0, dataBuffer2.dataLength);
                    String str6 = HexUtil.bytesToHex(r5);
                    // Payload is 00, the byte length of st, st itself and the fetched bytes. For
                    // st 16 hex chars and 4 fetched bytes that is 2+2+16+8 = 28 hex chars. The
                    // leading 00 is the padding separator, which fillPadding keeps unique by never
                    // emitting zero filler.
                    String str7 = "00" + HexUtil.toHex(st.length() / 2, 2) + st + str6;
                    // Keeps the first 256−28 = 228 hex chars of padding and appends the payload,
                    // giving exactly 128 bytes. RsaCipher then encrypts it under the key read from
                    // the device, and the result is sent with code6.
                    String str8 = RsaCipher.rsaCryptWithPublicKey(HexUtil.hexToBytes(str5.substring(0, str5.length() - str7.length()) + str7), str3, (byte) 0);
                    str2 = buildApdu(code6, code, str8.length() / 2, str8, "");
                } else {
                    // DES branch: fetches 8 bytes with code1 and requires status 36864 before
                    // using them.
                    i2 = sendRawCommand(cardRequest, buildApdu(code1, 0, 8, "", ""), dataBuffer);
                    if (i2 != 0) {
                        return i2;
                    }
                    if (dataBuffer.offset != 36864) {
                        return dataBuffer.offset;
                    }
                    byte[] r2 = new byte[dataBuffer.dataLength];
                    System.arraycopy(dataBuffer.buffer, 0, r2, 0, dataBuffer.dataLength);
                    String put = HexUtil.bytesToHex(r2);
                    String str3;
                    // i 0 encrypts the fetched bytes with st as the key argument; any other i
                    // decrypts them. The result goes out with code6, and its length in bytes is
                    // half the hex length.
                    if (i == 0) {
                        str3 = commandEncryptor.desEncrypt(put, st, true);
                    } else {
                        str3 = commandEncryptor.desDecrypt(put, st, true);
                    }
                    str2 = buildApdu(code6, (byte) code, str3.length() / 2, str3, "");
                }
            }
            // Sends whichever command the branches built. A transport success with any status
            // other than 36864 turns into that status word.
            i2 = sendRawCommand(cardRequest, str2, dataBuffer);
            if (i2 == 0 && dataBuffer.offset != 36864) {
                i2 = dataBuffer.offset;
            }
        } else {
            i2 = 268435459;
        }
        return i2;
    }

    /**
     * Processes fetched key bytes under the 16-byte key t and sends the result with code27. z 0
     * encrypts and anything else decrypts. A null handle or a t of any other length returns
     * 0x10000003.
     */
    private int cryptBlock16(CardRequest handle, byte code, byte[] t, byte z) {
        //加解密16个字节
        int i;
        if (handle != null && t.length == 16) {
            DataBuffer dataBuffer = new DataBuffer();
            // CardState.shortChallenge asks the key for 4 bytes instead of 8.
            i = sendRawCommand(handle, CardState.shortChallenge ? buildApdu(code1, 0, 4, "", "") : buildApdu(code1, 0, 8, "", ""), dataBuffer);
            if (i == 0) {
                if (dataBuffer.offset != 36864) {
                    i = dataBuffer.offset;
                } else {
                    CommandEncryptor commandEncryptor = new CommandEncryptor();
                    byte[] r1 = new byte[dataBuffer.dataLength];
                    System.arraycopy(dataBuffer.buffer, 0, r1, 0, dataBuffer.dataLength);
                    String put = HexUtil.bytesToHex(r1);
                    String put2 = HexUtil.bytesToHex(t);
                    // Four fetched bytes are extended with four zero bytes, so DES always sees 8
                    // bytes. For example a1b2c3d4 becomes a1b2c3d400000000.
                    if (CardState.shortChallenge) {
                        put = put + "00000000";
                    }
                    String str;
                    if (z == 0) {
                        str = commandEncryptor.desEncrypt(put, put2, true);
                    } else {
                        str = commandEncryptor.desDecrypt(put, put2, true);
                    }
                    i = sendRawCommand(handle, buildApdu(code27, (byte) code, str.length() / 2, str, ""), dataBuffer);
                    if (i == 0 && dataBuffer.offset != 36864) {
                        i = dataBuffer.offset;
                    }
                }
            }
        } else {
            i = 268435459;
        }
        return i;
    }

    /**
     * Sends two 8-byte values t and t2 to the key with code10, either RSA-wrapped when
     * CardState.rsaDualMode is set or DES-processed under t. Any other lengths, or a null request,
     * return 0x10000003. On failure the first non-success status or transport code is returned.
     */
    private int cryptDoubleBlock(CardRequest cardRequest, byte code, byte[] t, byte[] t2, byte z) {
        //双块加解密
        int i;
        if (cardRequest != null && t.length == 8 && t2.length == 8) {
            DataBuffer dataBuffer = new DataBuffer();
            DataBuffer dataBuffer2 = new DataBuffer();
            String keyHex = HexUtil.bytesToHex(t);
            String put = HexUtil.bytesToHex(t2);
            String command;
            if (CardState.rsaDualMode) {
                String str3 = readCardInfo(cardRequest, rootCertKey);
                if (str3 == null) {
                    return 268435457;
                }
                byte[] r4 = new byte[DEFAULT_BUFFER_SIZE];
                fillPadding(r4);
                r4[0] = 0;
                r4[1] = 2;
                String str5 = HexUtil.bytesToHex(r4);
                i = sendRawCommand(cardRequest, buildApdu(code1, 0, 4, "", ""), dataBuffer2);
                if (i != 0) {
                    return i;
                }
                if (dataBuffer2.offset != 36864) {
                    return dataBuffer2.offset;
                }
                byte[] r7 = new byte[dataBuffer2.dataLength];
                HexUtil.copyData(r7, dataBuffer2.buffer, 0, 0, dataBuffer2.dataLength);
                String str7 = HexUtil.bytesToHex(r7);
                // RSA payload: 00, len(t), t, len(t2), t2, then the 4 fetched bytes. That is
                // 2+2+16+2+16+8 = 46 hex chars, which replace the tail of the 128-byte padded
                // block.
                String str8 = "00" + HexUtil.toHex(keyHex.length() / 2, 2) + keyHex + HexUtil.toHex(put.length() / 2, 2) + put + str7;
                String str9 = RsaCipher.rsaCryptWithPublicKey(HexUtil.hexToBytes(str5.substring(0, str5.length() - str8.length()) + str8), str3, (byte) 0);
                command = buildApdu(code10, code, str9.length() / 2, str9, "");
            } else {
                i = sendRawCommand(cardRequest, buildApdu(code1, 0, 8, "", ""), dataBuffer);
                if (i != 0) {
                    return i;
                }
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                }
                CommandEncryptor commandEncryptor = new CommandEncryptor();
                byte[] r3 = new byte[dataBuffer.dataLength];
                System.arraycopy(dataBuffer.buffer, 0, r3, 0, dataBuffer.dataLength);
                String put2 = HexUtil.bytesToHex(r3);
                String encrypted;
                String encryptedPut;
                if (z == 0) {
                    // Both the fetched 8 bytes and t2 are processed with t as the key argument,
                    // and z chooses encrypt or decrypt for both.
                    encrypted = commandEncryptor.desEncrypt(put2, keyHex, true);
                    encryptedPut = commandEncryptor.desEncrypt(put, keyHex, true);
                } else {
                    encrypted = commandEncryptor.desDecrypt(put2, keyHex, true);
                    encryptedPut = commandEncryptor.desDecrypt(put, keyHex, true);
                }
                // The length sent is the sum of both results in bytes. With two 8-byte results it
                // is 16, and ApduCommandBuild gets the two parts separately.
                command = buildApdu(code10, code, encrypted.length() / 2 + encryptedPut.length() / 2, encrypted, encryptedPut);
            }
            i = sendRawCommand(cardRequest, command, dataBuffer);
            if (i == 0 && dataBuffer.offset != 36864) {
                i = dataBuffer.offset;
            }
        } else {
            i = 268435459;
        }
        return i;
    }

    /**
     * Reads the certificate of element 141 in chunks of len bytes with code13 and appends each
     * chunk's hex to certData. Any other mode sends nothing and returns 0. A null request or
     * buffer returns 0x10000003.
     */
    private int readCertificate(CardRequest request, int mode, int off, int len, DataBuffer buf) {
        // 读取证书
        int i;
        String str;
        if (request != null && buf != null) {
            if (mode == 141) {
                String str2 = buildApdu(code13, Integer.parseInt(HexUtil.toHex(mode, 2) + HexUtil.toHex(off, 2), 16), len, "", "");
                Logger2.error(LOG_TAG, "读取证书指令：第一条  = " + str2);
                i = sendRawCommand(request, str2, buf);
                byte[] bArr = buf.buffer;
                // The first chunk is appended before the transport result is checked, so certData
                // grows even when this read fails.
                certData = certData + HexUtil.bytesToHex(buf.buffer).substring(0, len << 1);
                if (i == 0) {
                    str = HexUtil.bytesToHex(buf.buffer).substring(0, 4);
                    Logger2.error(LOG_TAG, "读取证书指令：获取证书数据的总长度  strCertLen = " + str);
                    // The first two bytes of the first chunk give the certificate length. The
                    // following loop reads that many bytes after those two.
                    int intCertLen = Integer.parseInt(str, 16);
                    Logger2.error(LOG_TAG, "读取证书指令：获取证书数据的总长度  intCertLen = " + intCertLen);
                    // Worked example: len 100 and a length of 250. The loop reads 100 bytes at
                    // off+100, and finCertLen = 250 % 100 + 2 = 52 bytes at off+200. Together
                    // 100+100+52 = 252, which is the data plus its 2-byte length prefix.
                    int finCertLen = (intCertLen % len) + 2;
                    int nStartPos = off + len;
                    // The loop runs intCertLen/len times, and its last pass uses finCertLen. If
                    // the total is smaller than len the loop never runs and only the first chunk
                    // is kept.
                    for (int j = 1; j <= intCertLen / len; j++) {
                        if (j != intCertLen / len) {//不是最后一条
                            str2 = buildApdu(code13, nStartPos, len, "", "");
                            Logger2.error(LOG_TAG, "读取证书指令：for循环里的第" + j + "条strCommand = " + str2);
                            i = sendRawCommand(request, str2, buf);
                            if (i != 0) {
                                return i;
                            }
                            certData = certData + HexUtil.bytesToHex(buf.buffer).substring(0, len << 1);
                            Logger2.error(LOG_TAG, "读取证书指令返回的证书数据(for循环的 " + j + " 次)：  strCertAll = " + certData);
                            nStartPos = nStartPos + len;
                        } else {//最后一条指令
                            str2 = buildApdu(code13, nStartPos, finCertLen, "", "");
                            Logger2.error(LOG_TAG, "读取证书指令：最后一条strCommand = " + str2);
                            i = sendRawCommand(request, str2, buf);
                            if (i != 0) {
                                return i;
                            }
                            certData = certData + HexUtil.bytesToHex(buf.buffer).substring(0, finCertLen << 1);
                            Logger2.error(LOG_TAG, "读取证书指令返回的证书数据(for循环的 " + j + " 次)：  strCertAll = " + certData);
                        }
                    }
                }
            } else {
                i = 0;
            }
        } else {
            i = 268435459;
        }
        return i;
    }

    private int verifyTerminalInfo(CardRequest request, DeviceInfo deviceInfo) {
        int i;
        if (request != null && deviceInfo != null) {
            DataBuffer dataBuffer = new DataBuffer();
            String str10 = null;
            String str11 = null;
            String str12 = null;
            i = sendRawCommand(request,
                    buildApdu(code32, 0, str12.length() / 2 + 10 + 4 + 2 + str11.length() / 2,
                            "0102" + HexUtil.toHex(0, 4) + "0202" + HexUtil.toHex(0, 4) + "03"
                                    + HexUtil.toHex(str12.length() / 2, 2) + str12 + "0404" + str10 + "05"
                                    + HexUtil.toHex(str11.length() / 2, 2) + str11, ""), dataBuffer);
            if (i == 0 && dataBuffer.offset != 36864) {
                i = dataBuffer.offset;
            }
        } else {
            i = 268435459;
        }
        return i;
    }

    /**
     * Reads with code22 at P1P2 off, first asking for 255 bytes. A 0x6Cxx reply means the key
     * names the length it will accept, so the read is repeated once with that length. Any other
     * non-success status is returned.
     */
    private int readWithRetry(CardRequest cardRequest, DataBuffer buffer, int off) {
        //读取数据，长度不符时按返回的长度重读
        int i;
        if (cardRequest != null && buffer != null) {
            i = sendRawCommand(cardRequest, buildApdu(code22, off, 255, "", ""), buffer);
            if (i == 0 && buffer.offset != 36864) {
                // Example: status 0x6C20 matches the high-byte test, and the retry asks for 0x20 =
                // 32 bytes.
                if ((buffer.offset & 0xff00) != 27648) {
                    i = buffer.offset;
                } else {
                    i = sendRawCommand(cardRequest, buildApdu(code22, off, buffer.offset & 255, "", ""), buffer);
                    if (i == 0 && buffer.offset != 36864) {
                        i = buffer.offset;
                    }
                }
            }
        } else {
            i = 268435459;
        }
        return i;
    }

    /**
     * Runs the ISO 7816 GET CHALLENGE and EXTERNAL AUTHENTICATE pair with str as the DES key.
     * code0 2 decrypts the challenge; any other value encrypts it. Returns 0 only when both
     * commands end with status 36864.
     */
    private int authenticateKey(CardRequest cardRequest, String str, byte code0) {
        //认证key
        DataBuffer dataBuffer = new DataBuffer();
        DataBuffer dataBuffer4 = new DataBuffer();
        CommandEncryptor z = new CommandEncryptor();
        int nRet = sendRawCommand(cardRequest, "0084000004", dataBuffer4);
        if (nRet == 0) {
            if (dataBuffer4.offset != 36864) {
                nRet = dataBuffer4.offset;
            } else {
                byte[] data = new byte[dataBuffer4.dataLength];
                HexUtil.copyData(data, dataBuffer4.buffer, 0, 0, dataBuffer4.dataLength);
                // The 4-byte challenge is padded with four zero bytes to fill one 8-byte DES
                // block. That matches the fixed length 08 in the EXTERNAL AUTHENTICATE header that
                // follows.
                String strData = HexUtil.bytesToHex(data) + "00000000";
                String temStr;
                if (code0 == 2) {
                    temStr = z.desDecrypt(strData, str, true);
                } else {
                    temStr = z.desEncrypt(strData, str, true);
                }
                nRet = sendRawCommand(cardRequest, "0082000008" + temStr, dataBuffer);
                if (nRet == 0) {
                    if (dataBuffer.offset != 36864) {
                        nRet = dataBuffer.offset;
                    } else {
                        nRet = 0;
                    }
                }
            }
        }
        return nRet;
    }

    /**
     * Sends at the fixed level 30 instead of the commandLevel field. Its own level argument is not
     * passed on.
     */
    private int transmitApdu(CardRequest cardRequest, String command, DataBuffer buffer, int commandLevel) {
        return prefStore.transmit(cardRequest, command, buffer, 30);
    }

    /**
     * Reads a 128-byte signature with code12, opens it with the public key str (mode 1), and
     * compares the tail of the result with the SHA-1 hex of the hex data str2. Returns a transport
     * code or status on read failure, 0x10000001 on mismatch, and 0 on a match.
     */
    private int verifySignedKey(CardRequest cardRequest, String str, String str2) {
        //用公钥解出签名并与公钥数据的SHA1比较
        int j = 0;
        DataBuffer dataBuffer = new DataBuffer();
        String str4;
        String hex;
        int i = sendRawCommand(cardRequest, buildApdu(code12, 0, 128, "", ""), dataBuffer);
        if (i != 0) {
            j = i;
        } else if (dataBuffer.offset != 36864) {
            j = dataBuffer.offset;
        } else {
            byte[] r2 = new byte[DEFAULT_BUFFER_SIZE];
            HexUtil.copyData(r2, dataBuffer.buffer, 0, 0, DEFAULT_BUFFER_SIZE);
            str4 = RsaCipher.rsaCryptWithPublicKey(r2, str, (byte) 1);
            hex = "";
            // Only hex beyond the first 214 chars is compared, case-insensitively. A shorter
            // output leaves an empty string, which never equals a SHA-1 hex and so fails the
            // check.
            if (str4.length() > 214) {
                hex = str4.substring(214);
            }
            String strSingedKeyPubSha1 = new Sha1Hasher().sha1Hex(HexUtil.hexToBytes(str2));
            Logger2.debug(LOG_TAG, "===signedDecode = " + str4 + "\nsignedDecodeResult = " + hex + "  strSingedKeyPubSha1 =" + strSingedKeyPubSha1);
            if (!hex.equalsIgnoreCase(strSingedKeyPubSha1)) {
                j = 268435457;
            }
        }
        return j;
    }

    /**
     * 获取实例。
     *
     * @param context 上下文。
     * @return 该类的唯一引用。
     */
    public static SecureCardReader getInstance(Context context) {
        // Lazy creation is guarded by a lock on CLASS_TAG, so concurrent first calls still build
        // one instance. Later calls ignore their Context.
        synchronized (CLASS_TAG) {
            if (instance == null) {
                instance = new SecureCardReader(context);
            }
        }
        return instance;
    }

    /**
     * Every command built here passes true as the last ApduCommandBuild argument. pre carries the
     * combined P1P2 value, str the length, and st and st2 the data parts.
     */
    private String buildApdu(byte d, int pre, int str, String st, String st2) {
        return apduEncrypt.ApduCommandBuild(d, pre, str, st, st2, true);
    }

    /**
     * ApduCommandBuild always receives 0x1a as its first argument and false as its last here,
     * whatever values d and bl hold.
     */
    private String buildApduNoEncrypt(byte d, int i, int i2, String str, String str2, boolean bl) {
        return apduEncrypt.ApduCommandBuild((byte) 0x1a, i, i2, str, str2, false);
    }

    /**
     * Reads the key's public key with code12 and returns 128 bytes of it as hex, or null if any
     * step or the signature check against com fails. The first read with length 0 must succeed
     * before the 135-byte read.
     */
    private String readCardInfo(CardRequest cardRequest, String com) {
        String str2;
        DataBuffer dataBuffer = new DataBuffer();
        if (sendRawCommand(cardRequest, buildApdu(code12, 0, 0, "", ""), dataBuffer) != 0) {
            str2 = null;
        } else if (dataBuffer.offset != 36864) {
            str2 = null;
        } else if (sendRawCommand(cardRequest, buildApdu(code12, 0, 135, "", ""), dataBuffer) != 0) {
            str2 = null;
        } else {
            // When the 135-byte read ends with status 27266 (0x6A82), a 246-byte read with code12
            // must succeed first. The 135-byte read is then repeated and must end with 36864.
            if (dataBuffer.offset == 27266) {
                if (sendRawCommand(cardRequest, buildApdu(code12, 0, 246, "", ""), dataBuffer) != 0) {
                    return null;
                }
                if (dataBuffer.offset != 36864) {
                    return null;
                }
                if (sendRawCommand(cardRequest, buildApdu(code12, 0, 135, "", ""), dataBuffer) != 0) {
                    return null;
                }
                if (dataBuffer.offset != 36864) {
                    return null;
                }
            } else if (dataBuffer.offset != 36864) {
                return null;
            }
            byte[] r1 = new byte[DEFAULT_BUFFER_SIZE];
            // The key starts two bytes into the response. Those two bytes are skipped and the next
            // 128 are taken.
            HexUtil.copyData(r1, dataBuffer.buffer, 0, 2, DEFAULT_BUFFER_SIZE);
            str2 = HexUtil.bytesToHex(r1);
            // The signature is checked over the whole response as hex, not just the 128-byte key,
            // with com as the verifying public key.
            if (verifySignedKey(cardRequest, com, HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength)) != 0) {
                str2 = null;
            }
        }
        return str2;
    }

    /**
     * Passes a fixed all-digit IV string to CommandEncryptor.encryptWithIv between the data str
     * and the key str2.
     */
    private static String encryptHex(String str, String str2) {
        String result;
        CommandEncryptor commandEncryptor = new CommandEncryptor();
        result = commandEncryptor.encryptWithIv(str, "0000000000000000", str2);
        return result;
    }

    /**
     * nextBytes may produce zeros, so each zero is redrawn until it is non-zero. The random part
     * of the padding must hold no 00, which is what marks the start of the payload.
     */
    private static void fillPadding(byte[] block) {
        SecureRandom random = new SecureRandom();
        random.nextBytes(block);
        for (int k = 0; k < block.length; k++) {
            while (block[k] == 0) {
                block[k] = (byte) random.nextInt(256);
            }
        }
    }

    /**
     * Every later sendRawCommand from the shared instance uses the new level.
     */
    private void setCommandLevel(int level) {
        commandLevel = level;
    }

    /**
     * 解析返回数据的头部并写入结果对象
     *
     * @param recvData
     * @param rsProcess
     * @return 结果 是否处理成功
     */
    private static boolean parseHeader(byte[] recvData, ResponseBuffer rsProcess) {
        // The first two bytes are read and then overwritten, so status comes from bytes 2–3 (00 01
        // 12 34 gives 0x1234). flags ends as 0x7f | 0x80 = 0xFF, and bytes from index 10 onward go
        // into statusData. Null input returns false and leaves rsProcess unchanged.
        boolean processOK = true;
        byte[] tempData = null;
        if (recvData != null && rsProcess != null) {
            tempData = new byte[2];

            HexUtil.copyData(tempData, recvData, 0, 0, 2);
            HexUtil.copyData(tempData, recvData, 0, 2, 2);
            rsProcess.status = ((tempData[0] << 8) & 0xFF00) | (tempData[1] & 0xFF);
            HexUtil.copyData(tempData, recvData, 0, 4, 2);
            rsProcess.flags = 0;

            rsProcess.flags |= 0x7f;

            if (recvData.length > 10)
                HexUtil.copyData(rsProcess.statusData, recvData, 0, 10, recvData.length - 10);
            rsProcess.flags |= 0x80;
        } else {
            processOK = false;
        }
        return processOK;
    }

    /**
     * Fetches 8 bytes with code1, DES-encrypts them with str as the key argument and sends the
     * result with code6 at P1P2 0. Returns the first transport error or non-success status,
     * otherwise 0.
     */
    private int writeKeyData(CardRequest cardRequest, String str) {
        int i2 = 0;
        DataBuffer dataBuffer = new DataBuffer();
        DataBuffer dataBuffer2 = new DataBuffer();
        CommandEncryptor commandEncryptor = new CommandEncryptor();
        int nRet = sendRawCommand(cardRequest, buildApdu(code1, 0, 8, "", ""), dataBuffer2);
        if (nRet != 0) {
            i2 = nRet;
        } else if (dataBuffer2.offset != 36864) {
            i2 = dataBuffer2.offset;
        } else {
            byte[] r3 = new byte[dataBuffer2.dataLength];
            HexUtil.copyData(r3, dataBuffer2.buffer, 0, 0, dataBuffer2.dataLength);
            String encrypted = commandEncryptor.desEncrypt(HexUtil.bytesToHex(r3), str, true);
            i2 = sendRawCommand(cardRequest, buildApdu(code6, 0, encrypted.length() / 2, encrypted, ""), dataBuffer);
            if (i2 == 0 && dataBuffer.offset != 36864) {
                i2 = dataBuffer.offset;
            }
        }
        return i2;
    }

    /**
     * Sends two values DES-encrypted together under the first one. If either value has exactly 8
     * characters the method returns 0x10000003 without sending.
     */
    private int writeDoubleKey(CardRequest cardRequest, String str, String str2) {
        String str4 = null;
        CommandEncryptor commandEncryptor = new CommandEncryptor();
        String str3;
        if (str.length() != 8 && str2.length() != 8) {
            // Each value gets ten F hex digits appended. A 6-char value becomes 16 hex chars, one
            // 8-byte DES block, so two such values make a 16-byte input.
            str3 = str + "FFFFFFFFFF";
            str4 = str2 + "FFFFFFFFFF";
        } else {
            return 268435459;
        }
        String strDes = commandEncryptor.desEncrypt(str3 + str4, str3, true);
        Logger2.debug(LOG_TAG, "加密后的数据：strDes = " + strDes);
        // The command is built as raw hex without ApduEncrypt, with the byte length of the
        // encrypted data as its one-byte length field.
        String adpuCommand = "80F40100" + HexUtil.toHex(strDes.length() / 2, 2) + strDes;
        DataBuffer dataBuffer = new DataBuffer();
        int nRet = sendRawCommand(cardRequest, adpuCommand, dataBuffer);
        if (nRet == 0 && dataBuffer.offset != 36864) {
            // Any non-success status becomes -2147483633 (0x8000000F) instead of the status word
            // itself. Transport errors pass through unchanged.
            nRet = -2147483633;
        }
        return nRet;
    }

    /**
     * Fills the caller's array with bytes fetched from the key with code1: first in 16-byte
     * blocks, then the remainder. For a 40-byte array it makes two 16-byte reads into offsets 0
     * and 16, then one 8-byte read into offset 32.
     */
    private int writeBlock16(CardRequest cardRequest, byte[] buffer) {
        int i2 = 0;
        if (cardRequest == null || buffer == null) {
            return 268435459;
        }
        DataBuffer dataBuffer = new DataBuffer();
        int i = buffer.length;
        for (int i3 = 0; i3 < i / 16; i3++) {
            i2 = sendRawCommand(cardRequest, buildApdu(code1, 0, 16, "", ""), dataBuffer);
            if (i2 != 0) {
                return i2;
            } else if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            } else {
                // i3 << 4 is i3 × 16, the start of block i3 in the array.
                HexUtil.copyData(buffer, dataBuffer.buffer, i3 << 4, 0, dataBuffer.dataLength);
            }
        }
        if (i % 16 != 0) {
            i2 = sendRawCommand(cardRequest, buildApdu(code1, 0, i % 16, "", ""), dataBuffer);
            if (i2 == 0) {
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                }
                HexUtil.copyData(buffer, dataBuffer.buffer, i - i % 16, 0, dataBuffer.dataLength);
                return i2;
            }
        }
        return i2;
    }

    /**
     * 按类型发送7E系列指令
     *
     * @param cardRequest
     * @param str
     * @param i           指令类型
     * @return
     */
    private String readFileByType(CardRequest cardRequest, String str, int i) {
        String str2 = null;
        String str3 = null;
        DataBuffer dataBuffer = new DataBuffer();
        // Type 5 sends str as encoded text in pieces of at most 255 bytes, 510 hex chars, and
        // returns the last response as hex. It returns null when any piece fails.
        if (i == 5) {
            if (CardState.gbkEncoding) {
                try {
                    str2 = HexUtil.bytesToHex(str.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    str2 = null;
                }
            }
            // When both flags are set the default charset runs second, so its result replaces the
            // GBK one.
            if (CardState.defaultEncoding) {
                str2 = HexUtil.bytesToHex(str.getBytes());
            }
            int length = str2.length() / 2;
            // Piece count is the byte length divided by 255, rounded up. 600 bytes give 3 pieces.
            int i3 = length / 255;
            if (length % 255 != 0) {
                i3++;
            }
            // One piece uses P2 00. Two pieces use 01 for the first and 03 for the last. More
            // pieces add 02 for each middle piece.
            if (i3 == 1) {
                if (sendRawCommand(cardRequest, "7E418000" + HexUtil.toHex(str2.length() / 2, 2) + str2, dataBuffer) != 0
                        || dataBuffer.offset != 36864) {
                    return str3;
                }
                return HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength);
            } else if (i3 == 2) {
                if (sendRawCommand(cardRequest, "7E418001" + HexUtil.toHex(255, 2) + str2.substring(0, 510), dataBuffer) == 0
                        && dataBuffer.offset == 36864
                        && sendRawCommand(cardRequest, "7E418003"
                        + HexUtil.toHex(length - 255, 2) + str2.substring(510), dataBuffer) == 0
                        && dataBuffer.offset == 36864) {
                    str3 = HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength);
                }
                return str3;
            } else if (sendRawCommand(cardRequest, "7E418001" + HexUtil.toHex(255, 2) + str2.substring(0, 510), dataBuffer) != 0) {
                return str3;
            } else {
                if (dataBuffer.offset == 36864) {
                    // For 600 bytes: 255 bytes from hex 0, one middle piece from hex 510 to 1020,
                    // and a last piece of 600 − 2×255 = 90 bytes from hex 1020.
                    for (int j = 0; j < i3 - 2; j++) {
                        if (sendRawCommand(cardRequest, "7E418002" + HexUtil.toHex(255, 2) + str2.substring((j + 1) * 510, (j + 2) * 510), dataBuffer) != 0
                                || dataBuffer.offset != 36864) {
                            return str3;
                        }
                    }
                    if (sendRawCommand(cardRequest, "7E418003" + HexUtil.toHex(length - (i3 - 1) * 255, 2) + str2.substring((i3 - 1) * 510), dataBuffer) == 0
                            && dataBuffer.offset == 36864) {
                        str3 = HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength);
                    }
                    return str3;
                }
            }
        }
        // The current time is formatted, parsed back and reformatted as yyyyMMddHHmmss. The first
        // two digits are dropped, leaving 12 digits yyMMddHHmmss. A parse failure leaves str4
        // empty.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = simpleDateFormat.format(date);
        String str4 = "";
        try {
            String formatted = simpleDateFormat2.format(simpleDateFormat.parse(format));
            str4 = formatted.substring(2, formatted.length());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String str5;
        // Types 0 to 3 put str, formatted by HexUtil.formatDigits, together with the 12-digit time
        // into a fixed command. Type 4 sends a header only, and any other type sends an empty
        // string.
        if (i == 0) {
            str5 = "7E4300000C" + HexUtil.formatDigits(str, "%012d") + str4;
        } else if (i == 1) {
            str5 = "7E4000001A" + HexUtil.formatDigits(str, "%012d") + str4 + "FF03" + HexUtil.formatDigits("2.00", "%014d") + "DD009C0160";
        } else {
            if (i == 2) {
                // Type 2 places the date part of the time (first 6 digits) and the time part (last
                // 6 digits) in separate fields. It adds str with its byte length and a fixed tail,
                // and the whole body's byte length becomes the command's length field.
                String str6 = "9A03" + str4.substring(0, 6) + "9F2103" + str4.substring(6, 12) + "FF05" + HexUtil.toHex(str.length() / 2, 2) + str
                        + "FF06" + HexUtil.toHex("BAE3B1A6".length() / 2, 2) + "BAE3B1A6DD01009C0140";
                str5 = "7E4B0200" + HexUtil.toHex(str6.length() / 2, 2) + str6;
            } else if (i == 3) {
                str5 = "7E41000011" + HexUtil.formatDigits(str, "%012d") + str4 + "DD009C0160";
            } else if (i != 4) {
                str5 = "";
            } else {
                str5 = "7E41000000";
            }
        }
        sendRawCommand(cardRequest, str5, dataBuffer);
        // Only the status word is checked here, since the transport result of the first send is
        // not kept.
        if (dataBuffer.offset == 36864) {
            byte[] bArr = new byte[dataBuffer.dataLength];
            System.arraycopy(dataBuffer.buffer, 0, bArr, 0, dataBuffer.dataLength);
            str3 = HexUtil.bytesToHex(bArr);
            // Types 0 to 3 send a matching follow-up command. Its response hex is placed before
            // the first response, separated by "|".
            if (i != 4) {
                String str7 = "";
                if (i == 0) {
                    str7 = "7E43000100";
                } else if (i == 1) {
                    str7 = "7E40000100";
                } else if (i == 2) {
                    str7 = "7E4B020100";
                } else if (i == 3) {
                    str7 = "7E41000100";
                }
                sendRawCommand(cardRequest, str7, dataBuffer);
                if (dataBuffer.offset == 36864) {
                    byte[] bArr2 = new byte[dataBuffer.dataLength];
                    System.arraycopy(dataBuffer.buffer, 0, bArr2, 0, dataBuffer.dataLength);
                    str3 = HexUtil.bytesToHex(bArr2) + "|" + str3;
                } else {
                    // On any failure the fixed command 7E14030000 is sent and the method returns
                    // the hex text of that command's status word, for example "9000" for 36864.
                    sendRawCommand(cardRequest, "7E14030000", dataBuffer);
                    str3 = Integer.toHexString(dataBuffer.offset);
                }
            }
        } else {//失败
            sendRawCommand(cardRequest, "7E14030000", dataBuffer);
            str3 = Integer.toHexString(dataBuffer.offset);
        }
        return str3;
    }

    /**
     * 设置和这个key通讯的句柄
     *
     * @param cardRequest
     */
    public static void setDeviceHandle(CardRequest cardRequest) {
        // Replaces the handle used by every method that reads cardHandle, for all callers of the
        // shared instance.
        cardHandle = cardRequest;
    }

    private static int defaultCode() {
        return 0;
    }

    private int queryState(CardRequest cardRequest) {
        //查询状态
        DataBuffer dataBuffer = new DataBuffer();
        // Returns the status word of code34 on transport success, or the transport error
        // otherwise.
        String str = buildApdu(code34, 0, 0, "", "");
        int nRet = sendRawCommand(cardRequest, str, dataBuffer);
        if (nRet == 0)
            return dataBuffer.offset;
        return nRet;
    }

    /**
     * 设置模式
     *
     * @param cardRequest
     * @param i
     * @return
     */
    private int setAppMode(CardRequest cardRequest, int i) {
        int i2;
        DataBuffer dataBuffer;
        if (cardRequest == null) {
            return 268435459;
        } else {
            dataBuffer = new DataBuffer();
            // The mode i is cast to a byte and sent in the length position of code31. The method
            // returns 0 only for status 36864, and a null request gives 0x10000003.
            i2 = sendRawCommand(cardRequest, buildApdu(code31, 0, (byte) i, "", ""), dataBuffer);
            if (i2 != 0) {
                return i2;
            } else if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            }
            return i2;
        }
    }

    /**
     * 读取 PIN 重试信息：不带数据的 VERIFY 让 key 备好 PIN 状态（61xx），再用 GET RESPONSE 取回；
     * 第一字节低四位为剩余重试次数
     *
     * @param cardHandle   CardHandle操作句柄。
     * @param resultBuffer 返回的 PIN 状态。
     * @return 成功返回 0，否则返回错误码
     */
    public final int queryPinRetryInfo(CardRequest cardHandle, DataBuffer resultBuffer) {
        int nRet = sendRawCommand(cardHandle, "0020000000", resultBuffer);
        if (nRet != 0) {
            return nRet;
        }
        // A reply in the 0x61xx range (high byte 0x61) means the VERIFY left data waiting. Any
        // other status, 36864 included, is returned as it stands.
        if ((resultBuffer.offset & 0xff00) != 24832) {
            return resultBuffer.offset;
        }
        // GET RESPONSE asks for the count from the low byte: status 0x6108 gives "00C0000008". The
        // same buffer then receives the PIN state.
        nRet = sendRawCommand(cardHandle, "00C00000" + HexUtil.toHex(resultBuffer.offset & 0xFF, 2), resultBuffer);
        if (nRet == 0 && resultBuffer.offset != 36864) {
            nRet = resultBuffer.offset;
        }
        return nRet;
    }

    /**
     * Reads PIN status with code39, asking first for 255 bytes. A 0x6Cxx reply triggers one more
     * read of the named length. Negative transport results become -2147483633 (0x8000000F), and an
     * invalid handle or a readVal other than 0 or 1 gives -2147483634 (0x8000000E).
     */
    private int readPinStatus(CardRequest cardHandle, int readVal, DataBuffer resultBuffer) {
        int nRet;
        if (cardHandle == null || (readVal != 0 && readVal != 1)) {
            return -2147483634;
        }
        nRet = sendRawCommand(cardHandle, buildApdu(code39, 0, 255, "", ""), resultBuffer);

        if (nRet < 0) {
            return -2147483633;
        }
        if (resultBuffer.offset != 36864) {
            if ((resultBuffer.offset & 0xff00) == 27648) {
                int nLen = resultBuffer.offset & 0xFF;
                nRet = sendRawCommand(cardHandle, buildApdu(code39, 0, nLen, "", ""), resultBuffer);
                if (nRet < 0) {
                    return -2147483633;
                }
                if (resultBuffer.offset != 36864) {
                    return resultBuffer.offset;
                }
            } else {
                return resultBuffer.offset;
            }
        }
        return nRet;
    }

    /**
     * Fetches buffer.dataLength more bytes with code3 into a temporary buffer. On transport
     * success it overwrites the caller's length, status word and data with the reply, and the
     * status is left for the caller to check.
     */
    private int readMoreData(CardRequest cardRequest, DataBuffer buffer) {
        //读取更多的数据
        int i2;
        if (cardRequest == null || buffer == null) {
            return 268435459;
        }
        DataBuffer dataBuffer = new DataBuffer();
        i2 = sendRawCommand(cardRequest, buildApdu(code3, 0, buffer.dataLength, "", ""), dataBuffer);
        if (i2 != 0) {
            return i2;
        } else {
            buffer.dataLength = dataBuffer.dataLength;
            buffer.offset = dataBuffer.offset;
            HexUtil.copyData(buffer.buffer, dataBuffer.buffer, 0, 0, dataBuffer.dataLength);
            return i2;
        }
    }

    /**
     * Sends the 4-byte output of CommandEncryptor.encryptPin with a raw command. On transport
     * success it returns the status word, so success is 36864 rather than 0.
     */
    private int setPinData(CardRequest cardRequest, String str) {
        //设置pin数据
        int nRet;
        DataBuffer dataBuffer;
        String adpuCommand;
        CommandEncryptor encryptor = new CommandEncryptor();
        String encryptedPin = encryptor.encryptPin(str);
        dataBuffer = new DataBuffer();
        adpuCommand = "80F9020004" + encryptedPin;
        nRet = sendRawCommand(cardRequest, adpuCommand, dataBuffer);
        if (nRet != 0) {
            return nRet;
        } else {
            return dataBuffer.offset;
        }
    }

    private int sendTransactionData(CardRequest cardRequest, String str, int i) {
        int nRet = -1;
        DataBuffer dataBuffer = new DataBuffer();
        if (i == 5) {
            // Type 5 splits str after 256 hex chars, 128 bytes, and sends the two parts with P2 00
            // and 01. str must have more than 256 hex chars for the split to succeed.
            String str3 = str.substring(0, 256);
            if (sendRawCommand(cardRequest, "7E418100" + HexUtil.toHex(str3.length() / 2, 2) + str3, dataBuffer) == 0
                    && dataBuffer.offset == 36864) {
                String str4 = str.substring(256);
                if (sendRawCommand(cardRequest, "7E418101" + HexUtil.toHex(str4.length() / 2, 2) + str4, dataBuffer) == 0
                        && dataBuffer.offset == 36864) {
                    // On success the first response byte is returned as a signed Java byte.
                    // Otherwise the result is -1.
                    nRet = dataBuffer.buffer[0];
                }
            }
            return nRet;
        } else {
            String command = "";
            if (i == 0) {
                command = "7E4301001B00" + str;
            } else if (i == 1) {
                command = "7E4001002400" + str;
            } else if (i == 2) {
                command = "7E4B0300" + HexUtil.toHex(str.length() / 2, 2) + str;
            } else if (i == 3) {
                command = "7E410100" + HexUtil.toHex(str.length() / 2, 2) + str;
            } else if (i == 4) {
                command = "7E410100" + HexUtil.toHex(str.length() / 2, 2) + str;
            }
            nRet = sendRawCommand(cardRequest, command, dataBuffer);
            // Type 2 needs a second fixed command, sent only after the first one ends with status
            // 36864. Other types stop after one command.
            if (nRet == 0 && i == 2 && dataBuffer.offset == 36864) {
                nRet = sendRawCommand(cardRequest, "7E4B030105008A023030", dataBuffer);
            }
            if (nRet == 0 && dataBuffer.offset != 36864) {
                nRet = dataBuffer.offset;
            }
            return nRet;
        }
    }

    /**
     * Sends str as given and returns the transport error, the non-success status word, or 0.
     */
    private int sendAndCheck(CardRequest cardRequest, String str, DataBuffer dataBuffer) {
        int nRet;
        nRet = sendRawCommand(cardRequest, str, dataBuffer);
        if (nRet != 0) {
            return nRet;
        } else if (dataBuffer.offset != 36864) {
            return dataBuffer.offset;
        } else {
            return nRet;
        }
    }

    private int resetAndQuery(CardRequest cardRequest) {
        int i2;
        DataBuffer dataBuffer = new DataBuffer();
        // File 44529 (0xADF1) is selected first, as it is in processCommand, processDualCommand
        // and queryCardData. The status word of code34 is then returned as it stands.
        i2 = selectFileById(cardRequest, 44529);
        if (i2 != 0) {
            return i2;
        } else {
            i2 = sendRawCommand(cardRequest, buildApdu(code34, 0, 0, "", ""), dataBuffer);
            if (i2 != 0) {
                return i2;
            }
            return dataBuffer.offset;
        }
    }

    private int selectAid(CardRequest cardHandle, int aid) {
        int i;
        DataBuffer dataBuffer;
        String str; // 指令
        if (cardHandle == null) {
            return 268435459;
        } else {
            dataBuffer = new DataBuffer();
            // aid goes in the length position of code0. A 0x61xx reply is followed by code34,
            // which must end with status 36864. Any other reply status is returned.
            str = buildApdu(code0, 0, aid, "", "");
            i = sendRawCommand(cardHandle, str, dataBuffer);
            if (i == 0) {
                if ((dataBuffer.offset & 0xff00) == 24832) {
                    i = sendRawCommand(cardHandle, buildApdu(code34, 0, 0, "", ""), dataBuffer);
                    if (i == 0 && dataBuffer.offset != 36864) {
                        return dataBuffer.offset;
                    }
                } else {
                    return dataBuffer.offset;
                }
            }
            return i;
        }
    }

    private int readLength(CardRequest cardRequest, DataBuffer dataBuffer) {
        int i2;
        if (cardRequest == null || dataBuffer == null) {
            return 268435459;
        } else {
            // code2 with length 0 fills the caller's buffer. The method returns 0 only when the
            // status is 36864.
            i2 = sendRawCommand(cardRequest, buildApdu(code2, 0, 0, "", ""), dataBuffer);
            if (i2 != 0) {
                return i2;
            } else if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            } else {
                return i2;
            }
        }
    }

    private int writeTagData(CardRequest cardRequest, String str, DataBuffer dataBuffer) {
        //写入Tag数据
        int nRet;
        if (cardRequest == null) {
            return 268435459;
        } else {
            // Sends str with instruction 42 as hex data, with a length of half its hex length. A
            // null request returns 0x10000003.
            nRet = sendRawCommand(cardRequest, buildApdu((byte) 42, 0, str.length() / 2, str, ""), dataBuffer);
            if (nRet != 0) {
                return nRet;
            } else if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            } else {
                return nRet;
            }
        }
    }

    private static boolean isReady() {
        return true;
    }

    private int readChipId(CardRequest cardRequest) {
        int nRet = 0;
        DataBuffer dataBuffer = new DataBuffer();
        String adpuCommand = "80F9010000";
        nRet = sendRawCommand(cardRequest, adpuCommand, dataBuffer);
        // Fixed raw command with no data. A transport success with a non-success status returns
        // that status word.
        if (nRet == 0 && dataBuffer.offset != 36864) {
            return dataBuffer.offset;
        }
        return nRet;
    }

    private int setLevel(CardRequest cardRequest, int level) {
        //设置等级
        int i2;
        if (cardRequest == null || (level != 0 && level != 1 && level != 2)) {
            return 268435459;
        } else {
            DataBuffer dataBuffer = new DataBuffer();
            // P1P2 joins 01 with level: level 2 gives "0102", that is 258. Only levels 0, 1 and 2
            // are accepted.
            i2 = sendRawCommand(cardRequest, buildApdu((byte) 38, Integer.parseInt(HexUtil.toHex(1, 2) + HexUtil.toHex(level, 2), 16), 0, "", ""), dataBuffer);
            if (i2 != 0) {
                return i2;
            } else if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            } else {
                return i2;
            }
        }
    }

    private int selectApp(CardRequest cardRequest, DataBuffer dataBuffer) {
        String adpuCommand;
        // Sends a fixed raw command and returns only the transport result. The status word is left
        // in dataBuffer for the caller.
        adpuCommand = "800B010017";
        return sendRawCommand(cardRequest, adpuCommand, dataBuffer);
    }

    private boolean isKeyValid(String puk) {
        return prefStore.isKeyValid(puk);
    }

    private int clearRecords(CardRequest cardRequest) {
        int i2;
        //清除记录信息
        DataBuffer dataBuffer = new DataBuffer();
        // Fixed raw command without data. Success is status 36864, which returns 0.
        String str = "80F9020000";
        i2 = sendRawCommand(cardRequest, str, dataBuffer);
        if (i2 != 0) {
            return i2;
        } else if (dataBuffer.offset != 36864) {
            return dataBuffer.offset;
        } else {
            return i2;
        }
    }

    private int resetDevice(CardRequest cardRequest, DataBuffer dataBuffer) {
        int nRet;

        // Sends a fixed raw command and logs the transport result, status word and full buffer hex
        // before checking them.
        nRet = sendRawCommand(cardRequest, "fefefefe00", dataBuffer);
        Logger2.error(LOG_TAG, "复位指令返回数据_nRet = " + nRet);
        Logger2.error(LOG_TAG, "复位指令返回数据_retData.SW = " + dataBuffer.offset);
        Logger2.error(LOG_TAG, "复位指令返回数据_retData.retData = " + HexUtil.bytesToHex(dataBuffer.buffer));
        if (nRet != 0) {
            return nRet;
        } else if (dataBuffer.offset != 36864) {
            return dataBuffer.offset;
        } else {
            return nRet;
        }
    }

    private boolean isNumeric(String str) {
        return prefStore.isNumeric(str);
    }

    private int initCard(CardRequest cardRequest) {
        DataBuffer dataBuffer = new DataBuffer();
        if (cardRequest == null) {
            return 268435459;
        } else {
            // Fixed raw command. Returns 0 only on transport success with status 36864, and a null
            // request gives 0x10000003.
            int i = sendRawCommand(cardRequest, "1234000000", dataBuffer);
            if (i == 0) {
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                } else {
                    return i;
                }
            }
            return i;
        }
    }

    private int readCardType(CardRequest cardRequest, DataBuffer dataBuffer) {
        //读取卡类型
        int i2 = sendRawCommand(cardRequest, "00B0910004", dataBuffer);
        if (i2 == 0) {
            if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            } else {
                if (dataBuffer.buffer[3] == 1) {
                    return 1;
                } else if (dataBuffer.buffer[3] == 2) {
                    return 2;
                } else {
                    return 0;
                }
            }
        } else {
            return i2;
        }
    }

    private int checkCardVersion(CardRequest cardRequest) {
        int i2;
        DataBuffer dataBuffer = new DataBuffer();
        // Fixed command with embedded data. Returns 0 for status 36864, otherwise the status word
        // or transport error.
        String str = "003382A606800104820112";
        i2 = sendRawCommand(cardRequest, str, dataBuffer);
        if (i2 == 0) {
            if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            } else {
                return i2;
            }
        } else {
            return i2;
        }
    }

    private int readSerialNumber(CardRequest cardRequest, DataBuffer buf) {
        //读取序列号
        int retVal = sendRawCommand(cardRequest, "00B090000C", buf);
        if (retVal == 0) {
            if (buf.offset != 36864) {
                retVal = 1;
            } else if (buf.offset == 36864) {
                byte[] snData = buf.buffer;
                String strSNdata = HexUtil.bytesToHex(snData).substring(0, 24);
                Logger2.error(LOG_TAG, "读取SN序列号文件（二进制文件）：10文件_返回数据  = " + strSNdata);
                Logger2.error(LOG_TAG, "读取序列号：返回的序列号长度_strSNdata.length = " + strSNdata.length());
                Logger2.error(LOG_TAG, "读取序列号：返回的序列号长度_SNdata.length = " + snData.length);

                if (strSNdata.length() == 24) {
                    retVal = 0;
                } else {
                    retVal = -1;
                }
            } else {
                retVal = 0;
            }
        }
        return retVal;
    }

    /**
     * 在蓝牙key上获得当前签名状态
     *
     * @param flag  0 或 1，写入指令的P1
     * @param buf_s 返回数据
     * @return 成功返回 0，否则返回错误码
     */
    public final int getSignStatus(int flag, DataBuffer buf_s) {
        String adpuCommand;
        // flag 0 puts 00 in P1 and any other value puts 01, followed by the fixed tail 0100. The
        // command goes to cardHandle, not to a caller handle.
        if (flag == 0) {
            adpuCommand = "00D3" + HexUtil.toHex(0, 2) + "0100";
        } else {
            adpuCommand = "00D3" + HexUtil.toHex(1, 2) + "0100";
        }
        int nRet = sendRawCommand(cardHandle, adpuCommand, buf_s);
        if (nRet != 0)
            return nRet;
        if (buf_s.offset == 36864) {
            return 0;
        } else {
            return buf_s.offset;
        }
    }

    /**
     * 在蓝牙key上获得电池电量
     *
     * @param handle 蓝牙key的操作句柄。
     * @return 如果成功就返回电池电量，否则返回错误码
     */
    public final int getBatteryLevel(CardRequest handle) {
        int nRet;
        DataBuffer dataBuffer = new DataBuffer();
        nRet = sendRawCommand(handle, buildApdu(code41, 0, 0, "", ""), dataBuffer);
        if (nRet != 0) {
            Log.v("ASP_GetKeyBatteryLevel", "nRet" + nRet);
        } else if (dataBuffer.offset != 36864) {
            // A non-success status maps to Integer.MIN_VALUE, while a transport failure is logged
            // and returned as it is.
            nRet = Integer.MIN_VALUE;
        } else {
            // The level is the first response byte read as a signed Java byte.
            nRet = dataBuffer.buffer[0];
        }
        return nRet;
    }

    /**
     * 设置蓝牙key的波特率
     *
     * @param cardRequest CardHandle操作句柄。
     * @param baudRate    写入指令P1的值。
     * @return 成功返回 0，否则返回错误码
     */
    public final int setBaudRate(CardRequest cardRequest, byte baudRate) {
        int nRet;
        if (cardRequest == null) {
            return 268435459;
        }

        DataBuffer dataBuffer = new DataBuffer();
        // baudRate fills P1 and P2 is 00: baudRate 3 gives "0300", that is 768.
        String strData = HexUtil.toHex(baudRate, 2) + "00";

        nRet = sendRawCommand(cardRequest, buildApdu(code15, Integer.parseInt(strData, 16), 0, "", ""), dataBuffer);
        if (nRet != 0) {
            return nRet;
        } else if (dataBuffer.offset != 36864) {
            return dataBuffer.offset;
        }
        return nRet;
    }

    /**
     * 发送明文或加密的数据命令
     *
     * @param cardRequest       CardHandle操作句柄。
     * @param doTimes           为 0 时不加密发送。
     * @param cmdLength         指令的P1。
     * @param mode              发送的数据。
     * @param pubSigned_private 为 4 时数据先转为十六进制再加密。
     * @param transmitMode      发送方式。
     * @return 成功返回 0，否则返回错误码
     */
    public final int processCommand(CardRequest cardRequest, byte doTimes, byte cmdLength, String mode, byte pubSigned_private, byte transmitMode) {
        int nRet;
        String command;

        if (cardRequest == null) {
            return 268435459;
        } else {
            DataBuffer dataBuffer = new DataBuffer();
            // The command is sent only if selecting file 44529 returned 0, and that selection also
            // accepts 0x61xx replies. A failing selection code is returned directly.
            nRet = selectFileById(cardRequest, 44529);
            if (nRet == 0) {
                if (doTimes == 0) {
                    // Plain sending: transmitMode 1 sends mode as ASCII-hex with one byte per
                    // character. Mode 8 sends a fixed raw command with cmdLength in its fourth
                    // byte. Any other mode sends mode as hex.
                    if (transmitMode == 1) {
                        command = buildApdu(code4, cmdLength, mode.length(), HexUtil.asciiToHex(mode), "");
                    } else if (transmitMode == 8) {
                        command = "003000" + HexUtil.toHex(cmdLength, 2) + "021E08";
                    } else {
                        command = buildApdu(code4, cmdLength, mode.length() / 2, mode, "");
                    }
                } else {
                    DataBuffer rBuffer = new DataBuffer();
                    String temStr;
                    CommandEncryptor z = new CommandEncryptor();
                    // Mode 3 RSA-wraps mode together with 4 fetched bytes in the same 128-byte
                    // padded block as processSecureData. The wrapping key is read from the device
                    // and verified against rootCertKey. Mode 4 sends mode unchanged with code6.
                    if (transmitMode == 3) {
                        String strCert = readCardInfo(cardRequest, rootCertKey);

                        if (strCert == null) {
                            return 268435457;
                        }
                        byte[] deriByte = new byte[DEFAULT_BUFFER_SIZE];
                        fillPadding(deriByte);
                        deriByte[0] = 0x00;
                        deriByte[1] = 0x02;
                        String strDeri = HexUtil.bytesToHex(deriByte);
                        nRet = sendRawCommand(cardRequest, buildApdu(code1, 0, 4, "", ""), rBuffer);

                        if (nRet != 0) {
                            return nRet;
                        } else if (rBuffer.offset != 36864) {
                            return rBuffer.offset;
                        }
                        byte[] a1Temp = new byte[rBuffer.dataLength];
                        HexUtil.copyData(a1Temp, rBuffer.buffer, 0, 0, rBuffer.dataLength);
                        temStr = HexUtil.bytesToHex(a1Temp);
                        // For mode "11223344" (4 bytes) and challenge a1b2c3d4 the payload is 00
                        // 04 11223344 a1b2c3d4, which is 20 hex chars. It replaces the last 20
                        // chars of the padding.
                        String strTempIn = "00" + HexUtil.toHex(mode.length() / 2, 2) + mode + temStr;
                        String deriDoutStr = strDeri.substring(0, strDeri.length() - strTempIn.length()) + strTempIn;
                        String signedTemp = RsaCipher.rsaCryptWithPublicKey(HexUtil.hexToBytes(deriDoutStr), strCert, (byte) 0);
                        command = buildApdu(code6, cmdLength, signedTemp.length() / 2, signedTemp, "");
                    } else if (transmitMode == 4) {
                        command = buildApdu(code6, cmdLength, mode.length() / 2, mode, "");
                    } else {
                        nRet = sendRawCommand(cardRequest, buildApdu(code1, 0, 8, "", ""), rBuffer);

                        if (nRet != 0) {
                            return nRet;
                        } else if (rBuffer.offset != 36864) {
                            return rBuffer.offset;
                        }
                        byte[] a1Temp = new byte[rBuffer.dataLength];
                        HexUtil.copyData(a1Temp, rBuffer.buffer, 0, 0, rBuffer.dataLength);
                        temStr = HexUtil.bytesToHex(a1Temp);
                        String value;
                        // Other modes fetch 8 bytes. Mode 2 decrypts them under mode; otherwise
                        // they are encrypted under mode, or under its ASCII-hex form when
                        // pubSigned_private is 4. The result is sent with code6.
                        if (transmitMode == 2) {
                            value = z.desDecrypt(temStr, mode, true);
                        } else if (pubSigned_private == 4) {
                            value = z.desEncrypt(temStr, HexUtil.asciiToHex(mode), true);
                        } else {
                            value = z.desEncrypt(temStr, mode, true);
                        }
                        command = buildApdu(code6, cmdLength, value.length() / 2, value, "");
                    }
                }
                nRet = sendRawCommand(cardRequest, command, dataBuffer);
                if (nRet == 0 && dataBuffer.offset != 36864) {
                    nRet = dataBuffer.offset;
                }
            }
            return nRet;
        }
    }

    /**
     * 发送双数据的命令（如修改PIN）
     *
     * @param cardRequest       CardHandle操作句柄。
     * @param sudoTimes         为 0 时不加密发送。
     * @param pubSigned_private 指令的P1，只能为 0 或 1。
     * @param strAc             第一段数据。
     * @param strAc2            第二段数据。
     * @param desMode           为 4 时数据先转为十六进制再加密。
     * @param transmitMode      发送方式。
     * @return 成功返回 0，否则返回错误码
     */
    public final int processDualCommand(CardRequest cardRequest, byte sudoTimes, byte pubSigned_private, String strAc, String strAc2, byte desMode, byte transmitMode) {
        String str;
        String temStr;
        byte[] a1Temp;
        DataBuffer dataBuffer = new DataBuffer();
        if (cardRequest == null || (pubSigned_private != 0 && pubSigned_private != 1) || strAc == null || strAc2 == null) {
            return 268435459;
        }
        int nRet = selectFileById(cardRequest, 44529);
        if (nRet == 0) {
            // transmitMode 4 sends strAc and strAc2 unchanged with code10. sudoTimes 0 sends both
            // as ASCII-hex with code8. Other modes secure them first.
            if (transmitMode == 4) {
                str = buildApdu(code10, pubSigned_private, strAc.length() / 2 + strAc2.length() / 2, strAc, strAc2);
            } else if (sudoTimes == 0) {
                str = buildApdu(code8, (byte) pubSigned_private, HexUtil.asciiToHex(strAc).length() / 2 + HexUtil.asciiToHex(strAc2).length() / 2, HexUtil.asciiToHex(strAc), HexUtil.asciiToHex(strAc2));
            } else {
                DataBuffer rBuffer = new DataBuffer();
                CommandEncryptor z = new CommandEncryptor();
                if (transmitMode == 3) {
                    String strCert = readCardInfo(cardRequest, rootCertKey);

                    if (strCert == null) {
                        return 268435457;
                    }
                    byte[] deriByte = new byte[DEFAULT_BUFFER_SIZE];
                    fillPadding(deriByte);
                    deriByte[0] = 0x00;
                    deriByte[1] = 0x02;
                    String strDeri = HexUtil.bytesToHex(deriByte);
                    nRet = sendRawCommand(cardRequest, buildApdu(code1, 0, 4, "", ""), rBuffer);

                    if (nRet != 0) {
                        return nRet;
                    } else if (rBuffer.offset != 36864) {
                        return rBuffer.offset;
                    }
                    a1Temp = new byte[rBuffer.dataLength];
                    HexUtil.copyData(a1Temp, rBuffer.buffer, 0, 0, rBuffer.dataLength);
                    temStr = HexUtil.bytesToHex(a1Temp);
                    // The RSA payload carries both values, each preceded by its byte length, then
                    // the 4 fetched bytes. For two 8-byte values that is 2+2+16+2+16+8 = 46 hex
                    // chars.
                    String strTempIn = "00" + HexUtil.toHex(strAc.length() / 2, 2) + strAc + HexUtil.toHex(strAc2.length() / 2, 2) + strAc2 + temStr;
                    Logger2.debug(LOG_TAG, "===ASP_ChangePIN strTempIn length =" + strTempIn.length());
                    String deriDoutStr = strDeri.substring(0, strDeri.length() - strTempIn.length()) + strTempIn;
                    String signedTemp = RsaCipher.rsaCryptWithPublicKey(HexUtil.hexToBytes(deriDoutStr), strCert, (byte) 0);
                    str = buildApdu(code10, pubSigned_private, signedTemp.length() / 2, signedTemp, "");
                } else {
                    nRet = sendRawCommand(cardRequest, buildApdu(code1, 0, 8, "", ""), rBuffer);

                    if (nRet != 0) {
                        return nRet;
                    } else if (rBuffer.offset != 36864) {
                        return rBuffer.offset;
                    }
                    a1Temp = new byte[rBuffer.dataLength];
                    HexUtil.copyData(a1Temp, rBuffer.buffer, 0, 0, rBuffer.dataLength);
                    temStr = HexUtil.bytesToHex(a1Temp);
                    String temp1;
                    String temp2;
                    // Mode 2 decrypts the 8 fetched bytes under strAc. It then XORs the challenge
                    // repeated twice (16 bytes) with strAc2 byte by byte and decrypts that under
                    // strAc. strAc2 must therefore hold at least 16 bytes.
                    if (transmitMode == 2) {
                        temp1 = z.desDecrypt(temStr, strAc, true);
                        byte[] plainTextByte = HexUtil.hexToBytes(temStr + temStr);
                        byte[] C_Byte = HexUtil.hexToBytes(strAc2);
                        for (int i = 0; i < plainTextByte.length; i++) {
                            plainTextByte[i] = (byte) (plainTextByte[i] ^ C_Byte[i]);
                        }
                        temp2 = z.desDecrypt(HexUtil.bytesToHex(plainTextByte), strAc, true);
                    } else if (desMode == 4) {
                        temp1 = z.desEncrypt(temStr, HexUtil.asciiToHex(strAc), true);
                        temp2 = z.desEncrypt(HexUtil.asciiToHex(strAc2), HexUtil.asciiToHex(strAc), true);
                    } else {
                        temp1 = z.desEncrypt(temStr, strAc, true);
                        temp2 = z.desEncrypt(strAc2, strAc, true);
                    }
                    str = buildApdu(code10, pubSigned_private, temp1.length() / 2 + temp2.length() / 2, temp1, temp2);
                }
            }
            nRet = sendRawCommand(cardRequest, str, dataBuffer);
            HexUtil.copyData(new byte[20], dataBuffer.buffer, 0, 0, 20);

            if (nRet == 0 && dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            }
        }
        return nRet;
    }

    /**
     * 发送带长度前缀的数据命令
     *
     * @param cardRequest  CardHandle操作句柄。
     * @param cmd          指令的P1。
     * @param dataLength   数据长度。
     * @param encryptedPin 数据。
     * @return 成功返回 0，否则返回错误码
     */
    public final int writeDataPrefixed(CardRequest cardRequest, byte cmd, int dataLength,
                                       String encryptedPin) {
        int i2;
        String encrypted;
        if (cardRequest == null || encryptedPin == null) {
            return 268435459;
        } else {
            // The data is dataLength rendered by intToPaddedHex(dataLength, 8) followed by
            // encryptedPin. P1P2 puts cmd in the high byte: cmd 2 gives "0200", that is 512.
            encrypted = HexUtil.intToPaddedHex(dataLength, 8);
            String adpuCommand = buildApdu(code15, Integer.parseInt(HexUtil.toHex(cmd, 2) + "00", 16),
                    (encrypted + encryptedPin).length() / 2,
                    encrypted + encryptedPin, "");
            DataBuffer dataBuffer = new DataBuffer();
            i2 = sendRawCommand(cardRequest, adpuCommand, dataBuffer);
            if (i2 == 0) {
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                } else {
                    return i2;
                }
            }
            return i2;
        }
    }

    /**
     * 发送命令（带指定长度）
     *
     * @param cardRequest CardHandle操作句柄。
     * @param cmd         长度参数。
     * @param buf         返回数据。
     * @param cmdLength   发送的文本。
     * @return 成功返回 0，否则返回错误码
     */
    public final int sendCommandWithLength(CardRequest cardRequest, byte cmd, DataBuffer buf,
                                           String cmdLength) {
        int nRet;
        String recvStr = HexUtil.textToHex(cmdLength);
        if (cardRequest == null || cmd <= 0 || cmd > 65535) {
            return 268435459;
        } else {
            // The byte P1 argument is the text's byte length plus 2 and cmd sits in the length
            // position. Because cmd is a byte, the 65535 bound can never be reached and only cmd >
            // 0 matters.
            nRet = sendRawCommand(cardRequest, buildApdu(code14, (byte) (recvStr.length() / 2 + 2), cmd,
                    recvStr, ""), buf);
            if (nRet == 0) {
                // Only a 0x61xx reply counts as data waiting. Its low byte becomes the length for
                // readMoreData, which then needs status 36864. Any other first status is returned.
                if ((buf.offset & 0xff00) == 24832) {
                    buf.dataLength = buf.offset & 0xFF;
                    nRet = readMoreData(cardRequest, buf);
                    if (nRet == 0 && buf.offset != 36864) {
                        nRet = buf.offset;
                    }
                } else {
                    nRet = buf.offset;
                }
            }
            return nRet;
        }
    }

    public final int writeBlockData(CardRequest cardRequest, byte writeType, byte[] bytes, int mode) {
        // 第四个参数无意义
        int nRet = 268435459;
        if (cardRequest != null && bytes != null) {
            DataBuffer dataBuffer = new DataBuffer();
            byte[] a1Tmp = new byte[DEFAULT_BUFFER_SIZE];
            // Exactly the first 128 bytes of bytes are sent, so bytes must hold at least 128. The
            // fourth argument plays no part.
            HexUtil.copyData(a1Tmp, bytes, 0, 0, DEFAULT_BUFFER_SIZE);
            nRet = sendRawCommand(cardRequest, buildApdu(code16, writeType,
                    DEFAULT_BUFFER_SIZE, HexUtil.bytesToHex(a1Tmp), ""), dataBuffer);
            if (nRet == 0 && dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            }
        }
        return nRet;
    }

    /**
     * 写入数据并读取响应，结果存储在DataBuffer中。
     *
     * @param cardRequest CardHandle操作句柄。
     * @param cmd         指令的P1。
     * @param buf         数据。
     * @param mode        数据的长度。
     * @param buffer      返回数据。
     * @return 成功返回 0，否则返回错误码
     */
    public final int writeBlockWithResponse(CardRequest cardRequest, byte cmd, byte[] buf, int mode, DataBuffer buffer) {
        String str;
        int nRet;
        if (cardRequest == null || buf == null) {
            return 268435459;
        } else {
            byte[] buf1 = new byte[mode];
            // The first mode bytes of buf are sent with code17. buf must hold at least mode bytes.
            HexUtil.copyData(buf1, buf, 0, 0, mode);
            str = buildApdu(code17, cmd, mode, HexUtil.bytesToHex(buf1), "");
            nRet = sendRawCommand(cardRequest, str, buffer);
            // Negative transport results are returned unchanged. Status 36864 gives 0, and a
            // 0x61xx reply is completed with readMoreData, whose status 36864 also gives 0.
            if (nRet >= 0) {
                if (buffer.offset == 36864) {
                    nRet = 0;
                } else if ((buffer.offset & 0xff00) == 24832) {
                    buffer.dataLength = buffer.offset & 0xFF;
                    nRet = readMoreData(cardRequest, buffer);
                    if (nRet >= 0) {
                        if (buffer.offset != 36864) {
                            nRet = buffer.offset;
                        } else {
                            nRet = 0;
                        }
                    }
                } else if (nRet == 0) {
                    nRet = buffer.offset;
                }
            }
            return nRet;
        }
    }

    public final int selectFileById(CardRequest cardRequest, int pathMask) {
        int nRet;
        String adpuCommand = buildApdu(code0, 0, pathMask, "", "");
        DataBuffer dataBuffer = new DataBuffer();
        nRet = sendRawCommand(cardRequest, adpuCommand, dataBuffer);
        // Both status 36864 and any 0x61xx reply count as a successful selection, and both return
        // the transport result.
        if (nRet == 0 && (dataBuffer.offset & 0xff00) != 24832 && dataBuffer.offset != 36864) {
            nRet = dataBuffer.offset;
        }
        return nRet;
    }

    public final int setKeyType(CardRequest cardHandle, int dataLength, byte optional) {
        int i2;
        DataBuffer dataBuffer;
        String str;
        if (cardHandle == null) {
            return 268435459;
        } else {
            dataBuffer = new DataBuffer();
            // P1P2 is fixed at 1 and dataLength goes in the length position of code35. Only status
            // 36864 returns 0.
            str = buildApdu(code35, 1, dataLength, "", "");
            i2 = sendRawCommand(cardHandle, str, dataBuffer);
            if (i2 != 0) {
                return i2;
            } else if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            } else {
                return i2;
            }
        }
    }

    //读取文件基本信息
    public final int readKeyInfo(CardRequest cardRequest, int numBytesToRead, byte fileType, ResponseBuffer rsInfo) {
        int i2;
        DataBuffer dataBuffer;
        DataBuffer dataBuffer2;
        int dataCount;
        if (cardRequest == null || rsInfo == null) {
            return 268435459;
        } else {
            dataBuffer = new DataBuffer();
            // Selects the file numBytesToRead through setMode, which rejects 0 and values above
            // 0xFFFF. It then asks for 10 bytes with code21 at P1P2 1.
            i2 = setMode(cardRequest, numBytesToRead);
            if (i2 == 0) {
                i2 = sendRawCommand(cardRequest, buildApdu(code21, 0x1, 0xa, "", ""), dataBuffer);
                if (i2 == 0) {
                    if (dataBuffer.offset != 36864) {
                        // Statuses other than 36864, 0x6Cxx and 0x61xx are returned. A 0x6Cxx
                        // reply repeats the read with its low byte as length, and a 0x61xx reply
                        // fetches the rest.
                        if (((dataBuffer.offset & 0xff00) != 27648)
                                && ((dataBuffer.offset & 0xff00) != 24832)) {
                            return dataBuffer.offset;
                        }
                        // A 0x61xx reply keeps the data already received and appends the fetched
                        // rest after it. With 10 bytes held and 0x6106, six more bytes land at
                        // offsets 10 to 15 and dataLength becomes 16.
                        if ((dataBuffer.offset & 0xff00) == 24832) {
                            dataBuffer2 = new DataBuffer();
                            dataBuffer2.dataLength = dataBuffer.offset & 0xFF;

                            i2 = readMoreData(cardRequest, dataBuffer2);
                            dataBuffer.offset = dataBuffer2.offset;
                            dataCount = dataBuffer.dataLength;
                            dataBuffer.dataLength = dataBuffer2.dataLength + dataCount;
                            HexUtil.copyData(dataBuffer.buffer, dataBuffer2.buffer, dataCount, 0, dataBuffer2.dataLength);
                        } else {
                            i2 = sendRawCommand(cardRequest, buildApdu(code21, 0x1, (byte) dataBuffer.offset, "", ""), dataBuffer);
                        }
                        if (i2 != 0) {
                            return i2;
                        }
                        if (dataBuffer.offset != 36864) {
                            return dataBuffer.offset;
                        }
                    }
                    byte[] bytes = new byte[dataBuffer.dataLength];
                    HexUtil.copyData(bytes, dataBuffer.buffer, 0, 0, dataBuffer.dataLength);
                    if (bytes != null && rsInfo != null) {
                        byte[] tempData = new byte[2];
                        // status comes from bytes 2–3 and length from bytes 4–5: bytes 00 01 12 34
                        // 00 20 give status 0x1234 and length 32. flags ends as 0xFF and bytes
                        // from index 10 fill statusData.
                        HexUtil.copyData(tempData, bytes, 0, 0, 2);
                        HexUtil.copyData(tempData, bytes, 0, 2, 2);
                        rsInfo.status = ((tempData[0] << 8) & 0xFF00) | (tempData[1] & 0xFF);
                        HexUtil.copyData(tempData, bytes, 0, 4, 2);
                        rsInfo.length = ((tempData[0] << 8) & 0xFF00) | (tempData[1] & 0xFF);
                        rsInfo.flags = 0;

                        rsInfo.flags |= 0x7f;

                        if (bytes.length > 10)
                            HexUtil.copyData(rsInfo.statusData, bytes, 0, 10, bytes.length - 10);
                        rsInfo.flags |= 0x80;
                    }
                }
            }
        }

        return i2;
    }

    public final int transmitFileSegment(CardRequest cardRequest,
                                         int count, int update, int validDate,
                                         int timesReset,
                                         int currentAttempts, int useTimes,
                                         int autoCheck, int keepType) {
        int nRet;
        if (cardRequest == null) {
            return 268435459;
        } else {
            // The 11-byte body is built from update and validDate (two bytes each), useTimes (one
            // byte) and fixed bytes. It is sent with code43 at P1P2 0.
            String str2 = HexUtil.toHex(0, 2)
                    + HexUtil.toHex(update, 4)
                    + HexUtil.toHex(validDate, 4)
                    + HexUtil.toHex(240, 2)
                    + HexUtil.toHex(241, 2)
                    + HexUtil.toHex(useTimes, 2)
                    + HexUtil.toHex(0, 2)
                    + HexUtil.toHex(255, 2)
                    + HexUtil.toHex(0, 2);
            String adpuCommand = buildApdu(code43, 0, str2.length() / 2, str2, "");
            DataBuffer dataBuffer = new DataBuffer();
            nRet = sendRawCommand(cardRequest, adpuCommand, dataBuffer);
            if (nRet == 0) {
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                } else {
                    return nRet;
                }
            }
            return nRet;
        }
    }

    public final int readConfig(CardRequest cardRequest, int pathMask, int fileMode,
                                int configIndex, DataBuffer outBuffer, int fileLength) {
        String adpuCommand;
        int nRet;

        if (cardRequest == null) {
            return 268435459;
        }
        // configIndex −1 sends no data. Otherwise the data is the index byte, plus fileLength as
        // two bytes when fileMode is 3.
        if (configIndex == -1) {
            adpuCommand = buildApdu(code44, pathMask, fileMode, "", "");
        } else {
            String length = "";
            if (fileMode == 0x03) {
                length = HexUtil.toHex(fileLength, 4);
            }
            adpuCommand = buildApdu(code44, pathMask, fileMode, HexUtil.toHex(configIndex, 2) + length, "");
        }
        DataBuffer dataBuffer = new DataBuffer();
        nRet = sendRawCommand(cardRequest, adpuCommand, dataBuffer);

        if (nRet == 0 && dataBuffer.offset != 36864) {
            // A 0x61xx reply reads the waiting bytes into outBuffer and returns readMoreData's own
            // result without checking its status. Other non-success statuses are returned.
            if ((dataBuffer.offset & 0xff00) == 24832) {
                outBuffer.dataLength = dataBuffer.offset & 0xFF;
                nRet = readMoreData(cardRequest, outBuffer);
            } else {
                nRet = dataBuffer.offset;
            }
        }
        return nRet;
    }

    /**
     * 读取文件的所有内容。
     *
     * @param cardRequest   CardHandle操作句柄。
     * @param mode          文件标识。
     * @param length        未使用。
     * @param buf_s         要读取的字节数。
     * @param buf           返回数据。
     * @param doOneMoreRead 为 true 时按第一块数据中的长度读取。
     * @return 成功返回 0，否则返回错误码
     */
    public final int readFileMultiBlock(CardRequest cardRequest, int mode, int length,
                                        int buf_s, DataBuffer buf,
                                        boolean doOneMoreRead) {
        int nRet;
        int metaLength;
        DataBuffer dataBuffer;
        int valueLength;
        if (cardRequest == null || buf == null) {
            return 268435459;
        } else {
            dataBuffer = new DataBuffer();
            nRet = setMode(cardRequest, mode);
            if (nRet != 0) {
                return nRet;
            } else {
                // Reads 100-byte chunks at offsets 0, 100, 200 and so on. buf_s is re-read by the
                // loop condition, so the length taken from the first chunk can shorten the loop.
                for (int i = 0; i < buf_s / 100; i++) {
                    nRet = sendRawCommand(cardRequest, buildApdu(code13, 100 * i + 0, 100, "", ""), dataBuffer);
                    if (nRet != 0) {
                        return nRet;
                    } else if (dataBuffer.offset == 36864) {
                        HexUtil.copyData(buf.buffer, dataBuffer.buffer, i * 100, 0, 100);
                        // With doOneMoreRead, the first two bytes give the length plus 2 for the
                        // length field itself. For example 00 FA with buf_s 400 gives buf_s 252,
                        // so one more full chunk is read at 100 and then 52 bytes at 200.
                        if (i == 0 && doOneMoreRead) {
                            byte[] tagLen = new byte[2];
                            HexUtil.copyData(tagLen, dataBuffer.buffer, 0, 0, 2);
                            String strTagLen = HexUtil.bytesToHex(tagLen);
                            metaLength = Integer.parseInt(strTagLen, 16) + 2;
                            buf_s = metaLength;
                            Logger2.debug(LOG_TAG, "ASP_ReadFile nSize =" + buf_s);
                        }
                    } else if ((i == 0) && ((dataBuffer.offset & 0xff00) == 27648)) {
                        buf_s = dataBuffer.offset & 0xFF;
                        break;
                    } else {
                        return dataBuffer.offset;
                    }
                }
                // The tail shorter than 100 bytes is read at buf_s minus the tail and copied to
                // the same place in buf. dataLength is set to buf_s.
                valueLength = buf_s % 100;
                if (valueLength != 0) {
                    nRet = sendRawCommand(cardRequest, buildApdu(code13, ((buf_s + 0) - valueLength), valueLength, "", ""), dataBuffer);
                    if (nRet != 0) {
                        return nRet;
                    } else if (dataBuffer.offset != 36864) {
                        return dataBuffer.offset;
                    } else {
                        HexUtil.copyData(buf.buffer, dataBuffer.buffer, buf_s - valueLength, 0, buf_s % 100);
                    }
                }
                buf.dataLength = buf_s;
                return nRet;
            }
        }
    }

    /**
     * 写入文件的所有内容。
     *
     * @param cardRequest CardHandle操作句柄。
     * @param mode        文件标识。
     * @param key         未使用。
     * @param info        要写入的数据。
     * @return 成功返回 0，否则返回错误码
     */
    public final int writeFileMultiBlock(CardRequest cardRequest, int mode,
                                         int key, byte[] info) {
        int nRet;
        if (cardRequest == null) {
            return 268435459;
        } else {
            byte[] infoSlice = new byte[100];
            int infoLength = info.length;
            nRet = setMode(cardRequest, mode);
            if (nRet != 0) {
                return nRet;
            } else {
                DataBuffer dataBuffer = new DataBuffer();
                // Writes 100-byte slices with instruction 0x21 at offsets 0, 100 and so on, then
                // the remainder. 250 bytes go out as 100 at 0, 100 at 100 and 50 at 200.
                for (int i = 0; i < (infoLength / 100); i++) {
                    HexUtil.copyData(infoSlice, info, 0, 100 * i, 100);
                    nRet = sendRawCommand(cardRequest, buildApdu((byte) 0x21, 100 * i + 0,
                            100, HexUtil.toHexString(infoSlice), ""), dataBuffer);
                    if (nRet != 0) {
                        return nRet;
                    } else if (dataBuffer.offset != 36864) {
                        return dataBuffer.offset;
                    }
                }

                int valueLength = infoLength % 100;
                if (valueLength != 0) {
                    byte[] lastValue = new byte[valueLength];
                    HexUtil.copyData(lastValue, info, 0, infoLength - valueLength, valueLength);
                    nRet = sendRawCommand(cardRequest, buildApdu((byte) 0x21,
                            infoLength + 0 - valueLength,
                            valueLength, HexUtil.toHexString(lastValue), ""), dataBuffer);
                    if (nRet != 0) {
                        return nRet;
                    } else if (dataBuffer.offset != 36864) {
                        return dataBuffer.offset;
                    }
                }
                return nRet;
            }
        }
    }

    /**
     * 发送命令并分两次取回256字节的响应
     *
     * @param cardRequest CardHandle操作句柄。
     * @param length      指令的Le，范围 1..65535。
     * @param buffer      返回数据。
     * @return 错误码或状态字
     */
    public final int readLongData(CardRequest cardRequest, int length, DataBuffer buffer) {
        int nRet;
        if (cardRequest != null && length > 0 && length <= 65535) {
            // Asks for length bytes with code19. The replies differ: exactly 0x6100 means 256
            // bytes are fetched in two halves, any other 0x61xx means a single fetch, and other
            // statuses are returned.
            nRet = sendRawCommand(cardRequest, buildApdu(code19, 0, length, "", ""), buffer);
            if (nRet == 0 && buffer.offset != 36864) {
                if (buffer.offset == 24832) {
                    DataBuffer dataBuffer = new DataBuffer();
                    dataBuffer.dataLength = 128;
                    nRet = readMoreData(cardRequest, dataBuffer);
                    if (nRet == 0) {
                        if ((dataBuffer.offset & 0xff00) != 24832) {
                            nRet = dataBuffer.offset;
                        } else {
                            // The first 128 bytes are copied only when the first fetch reports
                            // more data with 0x61xx. The low byte of that status sets the size of
                            // the second fetch.
                            HexUtil.copyData(buffer.buffer, dataBuffer.buffer, 0, 0, dataBuffer.dataLength);
                            dataBuffer.dataLength = dataBuffer.offset & 0xff;
                            nRet = readMoreData(cardRequest, dataBuffer);
                            if (nRet == 0) {
                                if (dataBuffer.offset != 36864) {
                                    nRet = dataBuffer.offset;
                                } else {
                                    HexUtil.copyData(buffer.buffer, dataBuffer.buffer, 128, 0, dataBuffer.dataLength);
                                    // After the second half lands at offset 128, dataLength is set
                                    // to 256 and the status 36864 itself is returned, not 0.
                                    buffer.dataLength = 256;
                                    nRet = dataBuffer.offset;
                                }
                            }
                        }
                    }
                } else if ((buffer.offset & 0xff00) == 24832) {
                    // A 0x61xx reply with a non-zero low byte fetches that many bytes into buffer
                    // in one step. On transport success its status word is returned, 36864
                    // included.
                    buffer.dataLength = buffer.offset & 0xff;
                    nRet = readMoreData(cardRequest, buffer);
                    if (nRet == 0) {
                        if (buffer.offset != 36864) {
                            nRet = buffer.offset;
                        } else {
                            nRet = buffer.offset;
                        }
                    }
                } else {
                    nRet = buffer.offset;
                }
            }
        } else {
            nRet = 268435459;
        }
        return nRet;
    }

    /**
     * 发送数据命令并取回响应，2048位时数据分三条指令发送
     *
     * @param cardRequest CardHandle操作句柄。
     * @param keyId       指令参数，范围 1..65535。
     * @param buffer      返回数据。
     * @param bits        为 2048 时分段发送。
     * @param data        发送的数据。
     * @return 成功返回 0，否则返回错误码
     */
    public final int processLongData(CardRequest cardRequest, int keyId, DataBuffer buffer, int bits, String data) {
        int nRet;
        if (cardRequest != null && keyId > 0 && keyId <= 65535) {
            String command;
            // A bits value of 2048 needs at least 512 hex chars in data. It sends code37 with P1P2
            // 0x0200 and keyId, then 0x0300 with the first 128 bytes, then 0x0302 with the next
            // 128. Other sizes send data in one code20 command.
            if (bits == 2048) {
                String firstPart = data.substring(0, 256);
                String secondPart = data.substring(256, 512);
                nRet = sendRawCommand(cardRequest, buildApdu(code37, 512, keyId, "", ""), buffer);
                if (nRet != 0) {
                    return nRet;
                }
                nRet = sendRawCommand(cardRequest, buildApdu(code37, 768, 0, firstPart, ""), buffer);
                if (nRet != 0) {
                    return nRet;
                }
                command = buildApdu(code37, 770, 0, secondPart, "");
            } else {
                command = buildApdu(code20, keyId, 128, data, "");
            }
            nRet = sendRawCommand(cardRequest, command, buffer);
            if (nRet == 0 && buffer.offset != 36864) {
                // The replies are handled as in readLongData, except that a full 256-byte fetch
                // leaves the return value at 0 rather than the status word.
                if (buffer.offset == 24832) {
                    DataBuffer dataBuffer = new DataBuffer();
                    dataBuffer.dataLength = 128;
                    nRet = readMoreData(cardRequest, dataBuffer);
                    if (nRet == 0) {
                        if ((dataBuffer.offset & 0xff00) != 24832) {
                            nRet = dataBuffer.offset;
                        } else {
                            HexUtil.copyData(buffer.buffer, dataBuffer.buffer, 0, 0, dataBuffer.dataLength);
                            dataBuffer.dataLength = dataBuffer.offset & 0xff;
                            nRet = readMoreData(cardRequest, dataBuffer);
                            if (nRet == 0) {
                                if (dataBuffer.offset != 36864) {
                                    nRet = dataBuffer.offset;
                                } else {
                                    HexUtil.copyData(buffer.buffer, dataBuffer.buffer, 128, 0, dataBuffer.dataLength);
                                    buffer.dataLength = 256;
                                }
                            }
                        }
                    }
                } else if ((buffer.offset & 0xff00) == 24832) {
                    buffer.dataLength = buffer.offset & 0xff;
                    nRet = readMoreData(cardRequest, buffer);
                    if (nRet == 0 && buffer.offset != 36864) {
                        nRet = buffer.offset;
                    }
                } else {
                    nRet = buffer.offset;
                }
            }
        } else {
            nRet = 268435459;
        }
        return nRet;
    }

    /**
     * 发送读取设备的信息的命令
     *
     * @param cardRequest CardHandle操作句柄。
     * @param dbfOut      返回数据。
     * @return 成功返回 0，否则返回错误码
     */
    public final int readDeviceInfo(CardRequest cardRequest, DataBuffer dbfOut) {
        int i = 0;
        String s = buildApdu(code45, 0, 0, "", "");
        // The command goes through the static instance, which is the only one getInstance creates.
        int nRet = instance.sendRawCommand(cardRequest, s, dbfOut);
        if (nRet != 0) {
            i = nRet;
        } else if (dbfOut.offset == 24834) {
            DataBuffer dataBuffer = new DataBuffer();
            String s1 = "00C0" + HexUtil.toHex(0, 2) + HexUtil.toHex(0, 2) + HexUtil.toHex(2, 2);
            s = buildApdu((byte) 3, 0, 2, "", "");
            nRet = instance.sendRawCommand(cardRequest, s, dataBuffer);
            if (nRet != 0) {
                i = nRet;
            } else {
                Logger2.error("DEVLOG", "response.retData[1] =" + (int) dataBuffer.buffer[1]);
                Logger2.error("DEVLOG", "response.retData[0] =" + (int) dataBuffer.buffer[0]);
                // capacity is the top bit of the second fetched byte: 0x80 gives 1 and 0x7F gives
                // 0.
                int temp = (dataBuffer.buffer[1] & 0xff) >> 7;
                Logger2.error("DEVLOG", "temp =" + temp);
                dbfOut.capacity = temp;
            }
        } else {
            i = dbfOut.offset;
        }
        return i;
    }

    /**
     * 发送展示文本命令
     *
     * @param cardRequest CardHandle操作句柄。
     * @param msg         展示的文本内容
     * @param page        页号。
     * @return 成功返回 0，否则返回错误码
     */
    public final int sendDisplayText(CardRequest cardRequest, String msg, int page) {
        DataBuffer dataBuffer = new DataBuffer();
        Logger2.debug(LOG_TAG, "需要蓝牙key显示的内容====" + msg);
        String hexMsg = HexUtil.textToHex(msg);
        // page fills P2 and the text's byte length the one-byte length field. The command is sent
        // at level 1, whatever commandLevel holds.
        String s = "80C800" + HexUtil.toHex(page, 2) + HexUtil.toHex(hexMsg.length() / 2, 2) + hexMsg;
        int i = prefStore.transmit(cardRequest, s, dataBuffer, 1);
        if (i != 0) {
            return i;
        } else if (dataBuffer.offset != 36864) {
            return dataBuffer.offset;
        } else {
            return i;
        }
    }

    /**
     * 按当前的指令等级发送指令
     *
     * @param cardRequest CardHandle操作句柄。
     * @param command     指令
     * @param buffer      输出的结果
     * @return 发送结果
     */
    public final int sendRawCommand(CardRequest cardRequest, String command, DataBuffer buffer) {
        // Every helper above ends here, so commandLevel applies to all of them except transmitApdu
        // and sendDisplayText.
        return prefStore.transmit(cardRequest, command, buffer, commandLevel);
    }

    /**
     * 按类型进行PIN认证
     *
     * @param cardRequest CardHandle操作句柄。
     * @param pin         PIN数据（十六进制）
     * @param index       0 或 1
     * @return 成功返回 0，否则返回错误码
     */
    public final int verifyPinByType(CardRequest cardRequest, String pin, Byte index) {
        DataBuffer dataBuffer = new DataBuffer();
        int i;
        // index 0 queries with length 0 and stops with 27904 (0x6D00) when the first reply byte is
        // 0. index 1 queries with length 1. Both require status 36864 to go on.
        if (index == 0) {
            i = sendRawCommand(cardRequest, buildApduNoEncrypt((byte) 0x1a, 0, 0, "", "", false), dataBuffer);
            if (i != 0) {
                return i;
            }
            if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            }
            if (dataBuffer.buffer[0] == 0) {
                return 27904;
            }
        } else if (index == 1) {
            i = sendRawCommand(cardRequest, buildApduNoEncrypt((byte) 0x1a, 0, 1, "", "", false), dataBuffer);
            if (i != 0) {
                return i;
            }
            if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            }
        }

        // Reads the PIN public key with 0x87 = 135 bytes. On status 27266 it first reads 0xF6 =
        // 246 bytes, then repeats the 135-byte read, as readCardInfo does.
        i = sendRawCommand(cardRequest, buildApduNoEncrypt((byte) 0x1a, 0, 0x87, "", "", false), dataBuffer);
        if (i == 0) {
            if (dataBuffer.offset == 27266) {
                i = sendRawCommand(cardRequest, buildApduNoEncrypt((byte) 0x1a, 0, 0xF6, "", "", false), dataBuffer);
                if (i != 0) {
                    return i;
                }
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                }
                i = sendRawCommand(cardRequest, buildApduNoEncrypt((byte) 0x1a, 0, 0x87, "", "", false), dataBuffer);
                if (i != 0) {
                    return i;
                }
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                }
            } else if (dataBuffer.offset != 36864) {
                return dataBuffer.offset;
            }

            byte[] tempbuffer = new byte[DEFAULT_BUFFER_SIZE];
            // The 128-byte RSA key starts two bytes into the reply.
            HexUtil.copyData(tempbuffer, dataBuffer.buffer, 0, 2, DEFAULT_BUFFER_SIZE);
            String getPinStrDecode = HexUtil.bytesToHex(tempbuffer);
            String pinEncrypt;
            // index 1 checks the reply's signature against rootCertKey and pads "00" plus pin into
            // a 128-byte type 2 block. Other indexes encrypt pin as given. Either result is sent
            // as 0x80 = 128 bytes.
            if (index == 1) {
                if (verifySignedKey(cardRequest, rootCertKey, HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength)) != 0) {
                    return 268435457;
                }
                byte[] deriByte = new byte[DEFAULT_BUFFER_SIZE];
                fillPadding(deriByte);
                deriByte[0] = 0;
                deriByte[1] = 2;
                String strDeri = HexUtil.bytesToHex(deriByte);
                String strPin = "00" + pin;
                pinEncrypt = RsaCipher.rsaCryptWithPublicKey(HexUtil.hexToBytes(strDeri.substring(0, strDeri.length() - strPin.length()) + strPin), getPinStrDecode, (byte) 0);
            } else {
                pinEncrypt = RsaCipher.rsaCryptWithPublicKey(HexUtil.hexToBytes(pin), getPinStrDecode, (byte) 0);
            }
            i = sendRawCommand(cardRequest, buildApduNoEncrypt(code26, 1, 0x80, pinEncrypt, "", false), dataBuffer);

            if (i == 0 && dataBuffer.offset != 36864) {
                i = dataBuffer.offset;
            }
        }
        return i;
    }

    public final int readBatteryLevelBytes(CardRequest cardRequest, byte[] batteryLevel) {
        int nRet;
        DataBuffer dataBuffer;
        if (cardRequest != null && batteryLevel != null) {
            dataBuffer = new DataBuffer();
            // Same exchange as readWithRetry, with length 0 first. The whole reply is then copied
            // into batteryLevel, which must be at least dataLength bytes long.
            nRet = sendRawCommand(cardRequest, buildApdu((byte) 22, 0, 0, "", ""), dataBuffer);
            if (nRet == 0) {
                if (dataBuffer.offset != 36864) {
                    if ((dataBuffer.offset & 0xff00) != 27648) {
                        return dataBuffer.offset;
                    }
                    nRet = sendRawCommand(cardRequest, buildApdu((byte) 22, 0, dataBuffer.offset & 0xFF, "", ""), dataBuffer);
                    if (nRet != 0) {
                        return nRet;
                    }
                    if (dataBuffer.offset != 36864) {
                        return dataBuffer.offset;
                    }
                }
                HexUtil.copyData(batteryLevel, dataBuffer.buffer, 0, 0, dataBuffer.dataLength);
                int dataLength = dataBuffer.dataLength;
            }
        } else {
            nRet = 268435459;
        }
        return nRet;
    }

    public final int queryChipState(DataBuffer dataBuffer) {
        int nRet;
        // Sends a fixed command to cardHandle at level 30 through transmitApdu. It returns 0 only
        // for status 36864.
        nRet = transmitApdu(cardHandle, "00D200000000", dataBuffer, 30);
        if (nRet != 0) {
            return nRet;
        } else if (dataBuffer.offset == 36864) {
            return 0;
        } else {
            return dataBuffer.offset;
        }
    }

    /**
     * 读取记录
     *
     * @param cacheKey 上下文
     * @param keyCache 键
     * @return 读取的值
     */
    public final String readPreference(Context cacheKey, String keyCache) {
        // Delegates to the static DeviceController.readPreference with the given Context and key.
        return DeviceController.readPreference(cacheKey, keyCache);
    }

    /**
     * 发送指令，返回数据（按设备类型解析）
     *
     * @param data
     * @return 如果执行成功，则为返回的数据，否则为 null
     */
    @Override
    public final String encrypt(String data) {
        String result = null;
        Log.i("DEVLOG", "devicetype=" + cardHandle.type);
        // A handle type of 524288 (0x80000) sends data as a raw command. It returns dataLength + 2
        // bytes of the buffer as hex, and returns null on transport failure without checking the
        // status.
        if (cardHandle.type == 524288) {
            DataBuffer dataBuffer = new DataBuffer();
            if (sendRawCommand(cardHandle, data, dataBuffer) == 0) {
                result = HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength + 2);
            }
        } else {
            DataBuffer dataBuffer = new DataBuffer();
            // Other handle types wrap data as TLV tag 01 and send it with a one-byte length and a
            // trailing 00. The value of tag 01 in the reply is returned, or null when the tag is
            // missing.
            String RSA = HexUtil.buildTlv("01", data);
            String adpuCommand = "00D00000" + HexUtil.toHex((RSA.length() / 2), 2) + RSA + "00";
            if (sendRawCommand(cardHandle, adpuCommand, dataBuffer) == 0) {
                String result2 = HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength);
                int i = HexUtil.findTlvTag(result2, "01", "");
                Log.d(LOG_TAG, "=== adpuCommand() result =" + result2 + "   i=" + i);
                if (i != -1) {
                    Log.d(LOG_TAG, "=== adpuCommand() PubUtils.TLV_Value(result, i) =" + HexUtil.tlvValue(result2, i));
                    result = HexUtil.tlvValue(result2, i);
                }
            }
        }
        return result;
    }

    /**
     * 保存记录
     *
     * @param cont  上下文
     * @param key   键
     * @param value 值
     */
    public final void savePreference(Context cont, String key, String value) {
        // Delegates to the static DeviceController.writePreference.
        DeviceController.writePreference(cont, key, value);
    }

    public final boolean isInitialized() {
        return prefStore.isReady();
    }

    public final int checkReadyStatus() {
        // Fixed command sent to cardHandle. Returns 0 for status 36864, otherwise the status word
        // or transport error.
        String adpuCommand = "805f0100021e08";
        DataBuffer dataBuffer = new DataBuffer();
        int nRet = sendRawCommand(cardHandle, adpuCommand, dataBuffer);
        if (nRet == 0) {
            if (dataBuffer.offset == 36864) {
                return 0;
            } else {
                return dataBuffer.offset;
            }
        }
        return nRet;
    }

    public final int readRemain(CardRequest cardRequest, byte length) {
        DataBuffer dataBuffer = new DataBuffer();
        int nRet;

        if (cardRequest == null) {
            return 268435459;
        }
        // Always asks for 60 bytes with code18, whatever length is given. Non-negative transport
        // results with a non-success status return that status word.
        nRet = sendRawCommand(cardRequest, buildApdu(code18, 0, 60, "", ""), dataBuffer);
        if (nRet >= 0 && dataBuffer.offset != 36864) {
            nRet = dataBuffer.offset;
        }
        return nRet;
    }

    //选择文件
    public final int setMode(CardRequest cardRequest, int mode) {
        int nRet;
        DataBuffer dataBuffer;
        // File id 0 and ids above 0xFFFF are rejected with 0x10000003. Status 36864 and any 0x61xx
        // reply both count as selected.
        if (cardRequest == null || mode > 0xFFFF || mode == 0) {
            return 268435459;
        }
        dataBuffer = new DataBuffer();
        nRet = sendRawCommand(cardRequest, buildApdu(code0, 0, mode, "", ""), dataBuffer);
        if (nRet == 0 && dataBuffer.offset != 36864 && (dataBuffer.offset & 0xff00) != 24832) {
            nRet = dataBuffer.offset;
        }
        return nRet;
    }

    public final int transmitVerifyKeySegment(CardRequest cardRequest, int count, int useCount,
                                              int date, int valid,
                                              int privKeyMode, int autoVerify, int unlockMode, int verifyMode) {
        int nRet;
        if (cardRequest == null) {
            return 268435459;
        } else {
            // The 14-byte body holds useCount and date (two bytes each), fixed bytes and a fixed
            // 3-byte tail. It is sent with code43 at P1P2 0.
            String str2 = HexUtil.toHex(4, 2)
                    + HexUtil.toHex(useCount, 4)
                    + HexUtil.toHex(date, 4)
                    + HexUtil.toHex(239, 2)
                    + HexUtil.toHex(241, 2)
                    + HexUtil.toHex(0, 2)
                    + HexUtil.toHex(0, 2)
                    + HexUtil.toHex(0, 2)
                    + HexUtil.toHex(0, 2)
                    + "110011";
            String adpuCommand = buildApdu(code43, 0, str2.length() / 2, str2, "");
            DataBuffer dataBuffer = new DataBuffer();
            nRet = sendRawCommand(cardRequest, adpuCommand, dataBuffer);
            if (nRet == 0) {
                if (dataBuffer.offset != 36864) {
                    return dataBuffer.offset;
                } else {
                    return nRet;
                }
            } else {
                return nRet;
            }
        }
    }

    /**
     * 按类型读取更多的数据
     *
     * @param cardRequest CardHandle操作句柄。
     * @param type        为 0 时使用指令51，否则使用指令50。
     * @param buffer      输入要读取的长度，输出返回数据。
     * @return 成功返回 0，否则返回错误码
     */
    public final int readResponseByType(CardRequest cardRequest, int type, DataBuffer buffer) {
        int nRet;
        if (cardRequest != null && buffer != null) {
            DataBuffer dataBuffer = new DataBuffer();
            // type 0 uses code51 and anything else code50. buffer.dataLength is the requested
            // length, and on transport success it is overwritten with the reply.
            nRet = sendRawCommand(cardRequest, buildApdu(type == 0 ? code51 : code50, 0, buffer.dataLength, "", ""), dataBuffer);
            if (nRet == 0) {
                buffer.dataLength = dataBuffer.dataLength;
                buffer.offset = dataBuffer.offset;
                HexUtil.copyData(buffer.buffer, dataBuffer.buffer, 0, 0, dataBuffer.dataLength);
            }
        } else {
            nRet = 268435459;
        }
        return nRet;
    }

    /**
     * 选择文件后发送指令30并读取返回的数据
     *
     * @param cardRequest CardHandle操作句柄。
     * @param buffer      返回数据。
     * @return 错误码或状态字
     */
    public final int queryCardData(CardRequest cardRequest, DataBuffer buffer) {
        int nRet = selectFileById(cardRequest, 44529);
        if (nRet == 0) {
            nRet = sendRawCommand(cardRequest, buildApdu(code30, 0, 0, "", ""), buffer);
            if (nRet == 0) {
                // After file 44529 is selected, code30 must answer with 0x61xx. Its low byte sets
                // the fetch length, and readMoreData then needs status 36864.
                if ((buffer.offset & 0xff00) != 24832) {
                    nRet = buffer.offset;
                } else {
                    buffer.dataLength = buffer.offset & 0xff;
                    nRet = readMoreData(cardRequest, buffer);
                    if (nRet == 0 && buffer.offset != 36864) {
                        nRet = buffer.offset;
                    }
                }
            }
        }
        return nRet;
    }

    /**
     * 按名称选择应用
     *
     * @param cardRequest
     * @param name        应用名称（十六进制）
     * @param retData     返回数据
     * @return 成功返回 0，通讯失败返回 -1，否则返回状态字
     */
    public final int selectFileByName(CardRequest cardRequest, String name, DataBuffer retData) {
        // SELECT by name puts the name's byte length as two uppercase hex digits: "A000000003" (5
        // bytes) gives "00A4040005A000000003". Any transport failure becomes −1.
        int nRet = sendRawCommand(cardRequest, "00A40400" + String.format("%02X", Integer.valueOf(name.length() / 2)) + name, retData);
        if (nRet != 0) {
            return -1;
        }
        if (retData.offset != 36864) {
            return retData.offset;
        }
        return nRet;
    }

    public final int readFileStatus(DataBuffer dataBuffer) {
        // Fixed command to cardHandle. Returns 0 for status 36864, otherwise the status word or
        // transport error.
        int nRet = sendRawCommand(cardHandle, "00D3000000", dataBuffer);
        if (nRet == 0) {
            if (dataBuffer.offset == 36864) {
                return 0;
            } else {
                return dataBuffer.offset;
            }
        } else {
            return nRet;
        }
    }

    /**
     * 把以#分隔的各段组装为TLV后发送
     *
     * @param str
     * @return 成功返回 0，否则返回错误码
     */
    public final int sendSplitCommand(String str) {
        DataBuffer dataBuffer = new DataBuffer();
        // Each '#'-separated part becomes a TLV whose tag is its index plus 2: "aa#bb" gives tag
        // 02 with aa, then tag 03 with bb. split drops trailing empty parts.
        String[] responseArray = str.split("#");
        String responseArray_adp = "";

        for (int i = 0; i < responseArray.length; i++) {
            String resNum = HexUtil.toHex(i + 2, 2);
            responseArray_adp = responseArray_adp + HexUtil.buildTlv(resNum, responseArray[i]);
        }
        // The TLVs are sent with a one-byte length and a trailing 00 at level 30, through
        // transmitApdu.
        String adpuCommand = "00D10000" + HexUtil.toHex(responseArray_adp.length() / 2, 2) + responseArray_adp + "00";
        int i = transmitApdu(cardHandle, adpuCommand, dataBuffer, 30);
        if (i != 0) {
            return i;
        } else if (dataBuffer.offset != 36864) {
            return dataBuffer.offset;
        } else {
            return 0;
        }
    }

    /**
     * 按类型发送指令
     *
     * @param cardRequest
     * @param offset      为 0 时发送指令5，否则发送指令7
     * @return 错误码或者状态字
     */
    public final int selectByType(CardRequest cardRequest, byte offset) {
        int nRet;
        DataBuffer dataBuffer = new DataBuffer();
        if (offset == 0) {
            // Returns the status word on transport success, so success shows as 36864, not 0.
            nRet = sendRawCommand(cardRequest, buildApdu((byte) 5, 0, 0, "", ""), dataBuffer);
        } else {
            nRet = sendRawCommand(cardRequest, buildApdu((byte) 7, 0, 0, "", ""), dataBuffer);
        }
        return nRet == 0 ? dataBuffer.offset : nRet;
    }

    public final int checkSessionState(DataBuffer dataBuffer) {
        // Fixed command to cardHandle. Returns 0 for status 36864, otherwise the status word or
        // transport error.
        int nRet = sendRawCommand(cardHandle, "80AA000000", dataBuffer);
        if (nRet == 0) {
            if (dataBuffer.offset == 36864) {
                return 0;
            } else {
                return dataBuffer.offset;
            }
        } else {
            return nRet;
        }
    }

    /**
     * 发送指令，返回数据及状态字
     *
     * @param adpuCommand
     * @return 如果执行成功，则为返回数据（状态字不为0x9001时附加状态字），否则为 null
     */
    @Override
    public final String decrypt(String adpuCommand) {
        DataBuffer dataBuffer = new DataBuffer();
        String result;
        int nRet = sendRawCommand(cardHandle, adpuCommand, dataBuffer);
        if (nRet != 0) {
            result = null;
        } else {
            // The four hex digits of the status word are appended unless it is 36865 (0x9001). A
            // 36864 reply therefore ends in "9000".
            if (dataBuffer.offset == 36865) {
                result = HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength);
            } else {
                result = HexUtil.bytesToHexPart(dataBuffer.buffer, dataBuffer.dataLength)
                        + HexUtil.toHex(dataBuffer.offset, 4);
            }
        }
        return result;
    }

    /**
     * 按类型发送指令
     *
     * @param cardRequest
     * @param infomation  为 0 时发送指令9，否则发送指令11
     * @return 错误码或者状态字
     */
    public final int readPinType(CardRequest cardRequest, byte infomation) {
        DataBuffer dataBuffer = new DataBuffer();
        int nRet;
        if (infomation == 0) {
            // Returns the status word on transport success, so success shows as 36864, not 0.
            nRet = sendRawCommand(cardRequest, buildApdu(code9, 0, 0, "", ""), dataBuffer);
        } else {
            nRet = sendRawCommand(cardRequest, buildApdu(code11, 0, 0, "", ""), dataBuffer);
        }
        return nRet == 0 ? dataBuffer.offset : nRet;
    }

    public final int getPinState(DataBuffer dataBuffer) {
        // Sends a fixed command with 6 data bytes to cardHandle. Returns 0 for status 36864.
        int nRet = sendRawCommand(cardHandle, "80BB000006313233343536", dataBuffer);
        if (nRet == 0) {
            if (dataBuffer.offset == 36864) {
                return 0;
            } else {
                return dataBuffer.offset;
            }
        } else {
            return nRet;
        }
    }

    public final int writeKeyHex(String pre) {
        DataBuffer dataBuffer = new DataBuffer();
        // pre is encoded by HexUtil.encodeField and sent with its byte length to cardHandle. Only
        // the transport result is returned, and the status word is not checked.
        String front = HexUtil.encodeField(pre);
        String adpuCommand = "04DA9F78" + HexUtil.toHex(front.length() / 2, 2) + front;
        return sendRawCommand(cardHandle, adpuCommand, dataBuffer);
    }
}
