/*
 * Drives a smart card through the reader API to create a key pair on the card and later install a
 * downloaded certificate for it, keeping key and certificate file IDs in a container of 76-byte
 * CardInfo records stored in card file 0002. requestPublicKey checks the PIN (the method chosen by
 * the CardState flags), reads and parses file 0002, uses record index 3 as a staging entry, checks
 * the card security state, allocates and generates the keys, signs a padded DigestInfo, and
 * returns the public key as hex. installCertificate must run afterwards on the same instance. It
 * reuses keyLength, secondSlot, privateKeyId, publicKeyId, activeEntry and entries left by that
 * call: it signs again, writes the certificate into a newly allocated file, moves the staging
 * entry into one of records 0–2 and rewrites file 0002. Every card call shares the responseApdu
 * buffer, so each result is read out before the next call.
 */
package com.seltarix.cert;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.apdu.SecureCardReader;
import com.seltarix.apdu.Sha1Hasher;
import com.seltarix.cms.Asn1Util;
import com.seltarix.data.CardInfo;
import com.seltarix.logging.Logger2;
import com.seltarix.util.CardState;
import com.seltarix.util.CommandEncryptor;
import com.seltarix.util.HexUtil;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 卡证书下载/生成核心类
 */
public final class CertDownloader implements CardOperation, DeviceEventListener {

    // ================= 业务字段 =================
    private static String md5Oid = "1.2.840.113549.2.5";       // MD5 算法 OID

    private static final String caKeystoreName = "ca.keystore";       // CA证书库名
    private static final String keystorePassword = "CHANGE_ME";           // CA证书库密码
    private static final String logTag = "downloadCert";         // 日志标签
    private static final boolean debugEnabled = false;          // 调试开关

    private int cardCount;
    private int keyIndex;
    private int retryCount;
    /**
     * Chooses which field set of a CardInfo record is read or written: true uses cardSerial,
     * cardType, statusHigh and statusLow; false uses cardFlags, cardVersion, statusExtra and
     * statusCode.
     */
    private boolean secondSlot = false;             // 是否在第二个证书槽  false 第一个   true 第二个

    private static CertDownloader instance = null;
    private KeyStore keyStore;                      // 证书库
    private SecureCardReader cardApi;         // 读卡器底层接口
    private CardRequest cardHandle;           // 卡句柄

    /**
     * Shared by most card calls in this class; each call overwrites it, so a result such as the
     * public key or signature must be copied out before the next command.
     */
    private DataBuffer responseApdu = new DataBuffer();  // APDU 返回缓冲区
    /**
     * Compared only against "1024", "2048" and "SM2". Some branches treat any value other than
     * "1024" like 2048, for example the padding length and the signing bit length.
     */
    private String keyLength = "";         // 密钥长度  1024 /2048 /SM2
    private String pinInput = "";          // PIN 输入值
    private String pinValue;              // 密码
    /**
     * Points at record index 3 of entries while a key is being prepared; finishInstall copies it
     * into a target record and then calls fillFF on it.
     */
    private CardInfo activeEntry = null;      // 当前正在编辑的证书信息条目
    /**
     * privateKeyId, publicKeyId and certFileId are reset to -1 at the start of each preparation
     * and filled in as allocation proceeds.
     */
    private int privateKeyId = -1;        // 私钥文件 ID
    private int publicKeyId = -1;        // 公钥文件 ID
    private String publicKey = "";          // 公钥hex
    private Object sessionToken;
    private int certFileId = -1;        // 证书文件 ID
    /**
     * Rebuilt from file 0002 on each preparation and written back in list order by
     * serializeEntries, so the record order on the card matches the list order.
     */
    private List entries = new ArrayList();      // 卡槽证书信息集合


    // 1024 位 RSA 私钥可用 ID（10 个）
    private static byte[] keyTableA = new byte[]{0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19};
    // 2048 位 RSA 私钥可用 ID（10 个）
    private static byte[] keyTableB = new byte[]{0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F, 0x20, 0x21, 0x22, 0x23};
    // SM2 私钥可用 ID（10 个）
    private static byte[] keyTableC = new byte[]{0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x2B, 0x2C, 0x2D};

    /**
     * 私有无参构造
     */
    private CertDownloader() {
    }

    /**
     * 公开构造
     * 设置静态的读卡接口与卡句柄
     */
    public CertDownloader(SecureCardReader secureCardReader, CardRequest cardRequest) {
        // Only stores the reader and card handle; no card I/O happens until a method is called.
        cardHandle = cardRequest;
        cardApi = secureCardReader;
    }

    /**
     * 申请新的文件 ID 并将其切换为“当前文件”，供后续写入使用。
     *
     * @param size 目标文件长度（字节）
     * @return 分配好的文件 ID；失败时返回-1
     */
    private int allocateFileId(int size) {
        // cursor stays -1 until every step succeeds, so any failed card call or thrown exception
        // makes the method return -1.
        int cursor = -1;
        try {
            // 读取 04 文件的前两字节，得到起始文件 ID
            if (cardApi.readFileMultiBlock(cardHandle, 0x04, 0, 2, responseApdu, false) != 0) {
                return cursor;
            }

            // 取前两个字节，转 16 进制数字
            byte[] arrayBuf = new byte[2];
            // The first two bytes of file 04 form a big-endian counter, for example bytes 00 52
            // become "0052" and then 82.
            System.arraycopy(responseApdu.buffer, 0, arrayBuf, 0, arrayBuf.length);
            String strBuf = HexUtil.bytesToHexString(arrayBuf);
            int startId = Integer.parseInt(strBuf, 16); // 起始 ID

            // 小于 0x46 时强制从 0x46 开始
            if (startId < 70) {
                // Raises any stored counter below 70 (0x46): a stored 0x0010 allocates 0x46 and
                // writes back 0x0047.
                startId = 70;
            }

            // 将下一个 ID（当前 ID + 1）写回 04 文件
            String front = String.format("%04x", startId + 1); // 四位十六进制形式
            if (cardApi.writeFileMultiBlock(cardHandle, 0x04, 0, HexUtil.hexToBytes(front)) != 0) {
                return cursor;
            }

            // 切换当前文件到新分配的 ID，文件不存在（6A82）时先创建
            int flag = cardApi.setMode(cardHandle, startId);
            if (flag != 0 && (flag != 0x6A82
                    || cardApi.transmitFileSegment(cardHandle, 0, startId, size, 0xF0, 0xF1, startId, 0, 0xFF) != 0)) {
                return cursor;
            }

            // 设置文件并得到文件 ID
            cursor = startId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * 校验会话密钥并保存到偏好设置中的 SESSIONKEY。
     *
     * @param context         应用上下文
     * @param cardHandle      已连接的卡柄
     * @param newSessionKey   待校验/保存的密钥
     * @param verifyMode      验证方式
     * @return 0 成功（卡返回 0x6D00 或 0x9000 时也为 0）；否则为卡返回码
     */
    private int saveSessionKey(Context context, CardRequest cardHandle, String newSessionKey, Byte verifyMode) {
        // rc 0 stores the new key. 0x6D00 clears the stored key and reports success. Any other
        // code is returned unchanged, except 0x9000, which the final line maps to 0.
        int rc = cardApi.verifyPinByType(cardHandle, newSessionKey,verifyMode);
        if (rc != 0) {
            if (rc == 0x6D00) {
                cardApi.savePreference(context, "SESSIONKEY", "");
                return 0;
            }
        } else {
            cardApi.savePreference(context, "SESSIONKEY", newSessionKey);
        }
        return rc == 0x9000 ? 0 : rc;
    }

    /**
     * 读取并解析卡内证书容器（0002 文件）
     *
     * @param cardHandle 已连接卡句柄
     * @return 0 成功；非 0 失败
     */
    private int loadCertContainer(CardRequest cardHandle) {
        // Clears the list first, so on failure entries holds only the records parsed before the
        // failing one.
        entries.clear();
        DataBuffer dataBuffer = new DataBuffer();

        // 读取0002文件
        int ret = cardApi.readFileMultiBlock(cardHandle, 0x02, 0, 304, dataBuffer, false);
        if (ret == 0) {
            byte[] info = new byte[76];
            int offset = 0;
            for (int i = 0; i < 6; i++) {
                // The same 76-byte array is refilled on each pass from offsets 0, 76, 152 and so
                // on.
                System.arraycopy(dataBuffer.buffer, offset, info, 0, info.length);
                CardInfo entry = new CardInfo(info);

                // 解析条目
                if (entry.parse()) {
                    // 证书条目添加到集合
                    entries.add(entry);
                } else {
                    Logger2.error(logTag, "证书容器解析失败");
                    // The first record that fails to parse stops the loop and turns a successful
                    // read into -1.
                    ret = -1;
                    break;
                }
                offset += 76;
            }
        }
        return ret;
    }

    /**
     * 对 PIN 计算 MAC 后调用底层 processCommand 进行校验。
     *
     * @param cardHandle 已连接卡句柄
     * @param p1         命令 P1 参数
     * @param p2         命令 P2 参数
     * @param strMac     待计算 MAC 的 PIN
     * @param ec         校验参数：为 4 时只取 MAC 的前半段
     * @param mv         校验参数：ec 为 0 且 mv 为 2 时改用 PIN 的摘要
     * @return 卡返回码，0 表示成功
     */
    private int verifyMac(CardRequest cardHandle, byte p1, byte p2, String strMac, byte ec, byte mv) {
        CommandEncryptor encryptor = new CommandEncryptor();
        DataBuffer mResponse = new DataBuffer();

        // 生成MAC并发送
        String mac = encryptor.encrypt(strMac);

        Log.e("DEV", "MAC generated");
        int ret = 0;
        // Chooses what is sent. ec 4 sends the first half of the MAC, so a 32-character MAC sends
        // 16 characters. Any other nonzero ec sends the full MAC. ec 0 with mv 2 sends a digest of
        // the PIN, and every other case sends the full MAC. Callers in this class pass only (ec 0,
        // mv 3) or (ec 4, mv 1).
        if (ec != 0) {
            if (ec == 4) {
                String tmp = mac.substring(0, mac.length() / 2);
                ret = cardApi.processCommand(cardHandle, p1, p2, tmp, ec, mv);
            } else {
                ret = cardApi.processCommand(cardHandle, p1, p2, mac, ec, mv);
            }
        } else if (mv == 2) {
            // Converts the PIN text to hex and back to bytes so the hash is taken over the PIN's
            // character bytes.
            String tmp2 = HexUtil.stringToHex(strMac);
            Sha1Hasher hasher = new Sha1Hasher();
            // A SHA-1 hex digest is 40 characters; only the first 32 (16 bytes) are sent.
            String digest = hasher.sha1Hex(HexUtil.hexToBytes(tmp2)).substring(0, 32);
            ret = cardApi.processCommand(cardHandle, p1, p2, digest, ec, mv);
        } else {
            ret = cardApi.processCommand(cardHandle, p1, p2, mac, ec, mv);
        }
        return ret;
    }

    /**
     * 在卡内生成密钥对并签名，返回公钥 HEX 字符串。
     *
     * @return 公钥 HEX；失败返回 null
     */
    private String createKeyPair() {
        Logger2.debug("downloadCert", HexUtil.decodeHex("38656563376533632D313864612D343864662D383465612D646464666334313162356632"));

        // Works from the keyLength and pinInput fields instead of parameters, so those fields must
        // be set first; the steps then match requestPublicKey.
        String strKey = keyLength;

        String pin = pinInput;
        activeEntry = null;
        privateKeyId = -1;
        publicKeyId = -1;
        publicKey = "";
        certFileId = -1;
        pinValue = pin;
        boolean flag = true;
        DataBuffer tmp3 = new DataBuffer();
        // The flags are checked in order: checkedIn first, then authorized, then the default form.
        // The first flag that is set decides the P1, ec and mv values.
        if (CardState.checkedIn) {
            if (verifyMac(cardHandle, (byte) 1, (byte) 0, pinValue, (byte) 0, (byte) 3) != 0) {
                flag = false;
            }
        } else if (CardState.authorized) {
            if (verifyMac(cardHandle, (byte) 0, (byte) 0, pinValue, (byte) 4, (byte) 1) != 0) {
                flag = false;
            }
        } else if (verifyMac(cardHandle, (byte) 1, (byte) 0, pinValue, (byte) 4, (byte) 1) != 0) {
            flag = false;
        }

        if (!flag) {
            Logger2.debug(logTag, "校验pin失败");
            return null;
        }

        // 文件 0002 -> 证书容器
        entries.clear();
        int ret = cardApi.readFileMultiBlock(cardHandle, 0x02, 0, 304, tmp3, false);
        if (ret == 0) {
            // 初始化证书
            byte[] buff = new byte[76];
            int off = 0;
            for (int i = 0; i < 6; i++) {
                System.arraycopy(tmp3.buffer, off, buff, 0, buff.length);

                CardInfo entry = new CardInfo(buff);
                if (entry.parse()) {
                    // 证书条目添加到集合
                    entries.add(entry);
                } else {
                    Logger2.error(logTag, "证书容器解析失败");
                    ret = -1;
                    break;
                }
                off = off + 76;
            }
        }

        if (ret != 0) {
            Logger2.debug(logTag, "解析证书容器失败");
            return null;
        }

        // This line is reached only after all six records parsed, because any parse failure
        // returned above, so index 3 exists.
        activeEntry = (CardInfo) entries.get(3);
        // The staging record must still be unparsed; a record already in use aborts the
        // preparation.
        if (activeEntry.parsed) {
            Logger2.debug(logTag, "证书容器4,有问题");
            return null;
        }

        if (!activeEntry.reset()) {
            Logger2.debug(logTag, "downloadContainer init error");
            return null;
        }

        if (!checkFileSafe()) {
            return null;
        }

        // 分配私钥与公钥文件并生成密钥
        if (allocateKeys(strKey)) {
            // The new private and public key IDs are stored as hex in the field pair that matches
            // the chosen slot.
            if (secondSlot) {
                activeEntry.cardSerial = HexUtil.toHexString(privateKeyId);
                activeEntry.cardType = HexUtil.toHexString(publicKeyId);
            } else {
                activeEntry.cardFlags = HexUtil.toHexString(privateKeyId);
                activeEntry.cardVersion = HexUtil.toHexString(publicKeyId);
            }
        } else {
            return null;
        }

        Logger2.debug(logTag, "createKey finished");
        // Read length for the public key file: 140 for "1024", 263 for "2048", 65 for anything
        // else.
        int dev_bit_length = "1024".equals(this.keyLength) ? 140 : ("2048".equals(this.keyLength) ? 263 : 65);
        if (!signCertRequest("1.2.840.113549.2.5", "C27EC09E15460A2CBEA0EB69C69D0825", this.publicKeyId, dev_bit_length)) {
            Logger2.debug(logTag, "checkFileSafeAndSign error");
            return null;
        }
        Logger2.debug(logTag, "开始生成证书  publicKey=" + this.publicKey);
        return this.publicKey;
    }

    /**
     * 拼装 PKCS#1 填充后的 DigestInfo 数据（HEX）
     */
    private String buildCertRequest(String encodeText, String ciphertext) {
        // A null OID leaves the algorithm identifier null, and that value is passed to concat as
        // is.
        byte[] algorithmId;
        if (encodeText == null) {
            algorithmId = null;
        } else {
            algorithmId = toDerSequence(encodeText);
        }
        Logger2.debug(logTag, HexUtil.bytesToHexString(algorithmId));

        byte[] body = Asn1Util.concat(algorithmId, Asn1Util.encodeTlv(4, HexUtil.hexToBytes(ciphertext)));
        // "00" followed by the SEQUENCE tag 30, then the body length and body, completes the
        // PKCS#1 v1.5 block that starts with the 00 01 FF… head below.
        String paddingSegment = "0030" + HexUtil.toPaddedHex(body.length, 2) + HexUtil.bytesToHexString(body);
        byte[] head;
        // For "1024" the head is 00 01 followed by 91 FF bytes (93 bytes in total). For every
        // other keyLength it is 00 01 followed by 219 FF bytes (221 bytes).
        if (keyLength.equals("1024")) {
            head = new byte[93];
        } else {
            head = new byte[221];
        }
        head[0] = 0;
        head[1] = 1;
        for (int i = 2; i < head.length; i++) {
            head[i] = -1;
        }
        String content = HexUtil.bytesToHexString(head) + paddingSegment;
        return content;
    }

    /**
     * 读取公钥文件、检查安全状态后，用私钥对 PKCS#1 填充的 DigestInfo 数据签名
     */
    private boolean signCertRequest(String algorithmOid, String digest32Hex, int keyFileId, int signTimeoutSeconds) {
        // signTimeoutSeconds is used only as the byte count for reading keyFileId.
        boolean ok = false;
        try {
            // 1. 组装待签名数据
            byte[] algorithmId;
            if (algorithmOid == null) {
                algorithmId = null;
            } else {
                algorithmId = toDerSequence(algorithmOid);
            }
            Logger2.debug(logTag, HexUtil.bytesToHexString(algorithmId));
            byte[] tmp = Asn1Util.concat(algorithmId, Asn1Util.encodeTlv(4, HexUtil.hexToBytes(digest32Hex)));
            String body = "0030" + HexUtil.toPaddedHex(tmp.length, 2) + HexUtil.bytesToHexString(tmp);
            byte[] head;
            if (keyLength.equals("1024")) {
                head = new byte[93];
            } else {
                head = new byte[221];
            }
            head[0] = 0;
            head[1] = 1;
            for (int i = 2; i < head.length; i++) {
                head[i] = -1;
            }
            String dataStr = HexUtil.bytesToHexString(head) + body;

            // 2. 读取 keyFileId 文件
            int sign = cardApi.readFileMultiBlock(cardHandle, keyFileId, 0, signTimeoutSeconds, responseApdu, false);
            if (sign != 0) {
                Logger2.debug(logTag, "ASP_MD5SignKey error");
                return ok;
            }

            // 3. 检查安全状态
            if (!checkFileSafe()) {
                Logger2.debug(logTag, "checkFileSafe error");
                return ok;
            }
            // 4. 发送 80C0013C00 指令
            sign = cardApi.sendRawCommand(cardHandle, "80C0013C00", responseApdu);
            if (sign != 0) {
                Logger2.debug(logTag, "80C0013C00 error");
                return ok;
            }
            // 5. 用私钥对数据签名
            int name_bit_length = keyLength.equals("1024") ? 1024 : 2048;
            // Signs with privateKeyId, so allocateKeys must already have run on this instance.
            sign = cardApi.processLongData(cardHandle, privateKeyId, responseApdu, name_bit_length, dataStr);
            if (sign != 0) {
                Logger2.debug(logTag, "ASP_MD5SignKey error");
            } else {
                // 签名结果位于 responseApdu 中
                String signResult = HexUtil.bytesToHexString(responseApdu.buffer).substring(0, responseApdu.dataLength * 2);
                Logger2.debug(logTag, "signResult=========" + signResult);
                ok = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;

    }

    private static void placeholder() {

    }

    /**
     * 写入证书
     *
     * @param certStr 证书字符串（HEX）
     * @return 是否写入成功
     */
    private boolean writeCertFile(String certStr) {
        boolean isWriteCertSuccess = false;
        try {
            // 1. 生成长度
            String strLen = HexUtil.toPaddedHex(certStr.length() / 2, 4);
            certStr = strLen + certStr;


            // 2. 显示信息
            cardApi.sendDisplayText(cardHandle, "下载证书中...", 2);

            // 3. 分配证书文件 ID
            certFileId = allocateFileId(certStr.length() / 2);
            if (certFileId == -1) {
                Logger2.debug(logTag, "read4FileAndUpdate certFileId error");

                return isWriteCertSuccess;
            }

            int flag;
            // 4. 选文件准备要写入
            flag = cardApi.setMode(cardHandle, certFileId);
            if (flag != 0) {
                Logger2.debug(logTag, "Select certFile error");

                return isWriteCertSuccess;
            }

            Logger2.debug(logTag, "certStr=====" + certStr);

            // 5. 开始写入
            flag = cardApi.writeFileMultiBlock(cardHandle, certFileId, 0, HexUtil.hexToBytes(certStr));
            if (flag != 0) {
                Logger2.debug(logTag, "writeCertFile error");

                return isWriteCertSuccess;
            }
            // Records the certificate file ID as hex in the status field of the chosen slot.
            if (secondSlot) {
                activeEntry.statusHigh = Integer.toHexString(certFileId);
            } else {
                activeEntry.statusExtra = Integer.toHexString(certFileId);
            }
            CardInfo entry = activeEntry;
            String tag = "";
            int flag2 = -1;
            boolean z = secondSlot;
            String str = keyLength;
            // Maps keyLength to the type tag "80" for 1024, "04" for 2048 and "15" for SM2; an
            // unknown keyLength leaves the tag empty. finishInstall and allocateKeys search
            // records by these tags.
            switch (str) {
                case "SM2":
                    flag2 = 2;
                    break;
                case "1024":
                    flag2 = 0;
                    break;
                case "2048":
                    flag2 = 1;
                    break;
                default:
                    break;
            }
            switch (flag2) {
                case 0:
                    tag = "80";
                    break;
                case 1:
                    tag = "04";
                    break;
                case 2:
                    tag = "15";
                    break;
                default:
                    break;
            }
            if (z) {
                entry.statusLow = tag;
            } else {
                entry.statusCode = tag;
            }

            // Saves file 0002 with the staging record's new IDs before the optional 1024-bit step,
            // so that save happens even if the step below fails.
            flag = updateCertInfoFile() ? 0 : 2;
            if (flag != 0) {
                Logger2.debug(logTag, "upData2File error");

                return isWriteCertSuccess;
            }

            // This extra call with the private and public key IDs runs only for 1024-bit keys; if
            // it fails, the write is reported as failed.
            if (keyLength.equals("1024")) {
                flag = cardApi.readConfig(cardHandle, privateKeyId, 0, -1, responseApdu, publicKeyId);
                if (flag != 0) {
                    Logger2.debug(logTag, "upData privatekey attribute error");

                    return isWriteCertSuccess;
                }
            }

            isWriteCertSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isWriteCertSuccess = false;
        }
        return isWriteCertSuccess;
    }

    /**
     * 准备证书容器：校验 PIN、解析 0002 文件并分配密钥
     *
     * @param str 密钥长度
     * @param pin PIN 码
     * @return 是否准备成功
     */
    private boolean prepareContainer(String str, String pin) {
        // 1. 全局变量
        activeEntry = null;
        // Repeats the reset, PIN check, container parse, staging-record checks and key allocation
        // of requestPublicKey, but stops before signing and returns a boolean.
        privateKeyId = -1;
        publicKeyId = -1;
        publicKey = "";
        certFileId = -1;
        this.pinValue = pin; // pin码

        // 2. init
        DataBuffer tmp3 = new DataBuffer();

        // 3. 验证pin值
        boolean flag = true;
        int result;

        // The same CardState order decides the PIN check: checkedIn, then authorized, then the
        // default form.
        if (CardState.checkedIn) {
            result = verifyMac(cardHandle, (byte) 1, (byte) 0, pinValue, (byte) 0, (byte) 3);
        } else if (CardState.authorized) {
            result = verifyMac(cardHandle, (byte) 0, (byte) 0, pinValue, (byte) 4, (byte) 1);
        } else {
            result = verifyMac(cardHandle, (byte) 1, (byte) 0, pinValue, (byte) 4, (byte) 1);
        }

        if (result != 0) {
            flag = false;
        }
        if (!flag) {
            Logger2.debug(logTag, "校验pin失败");
            return false;
        }

        // 4. 读取文件0002
        entries.clear();
        int ret = cardApi.readFileMultiBlock(cardHandle, 0x02, 0, 304, tmp3, false);

        // 5. 解析容器
        if (ret == 0) {
            byte[] buff = new byte[76];
            int off = 0;
            for (int i = 0; i < 6; i++) {
                System.arraycopy(tmp3.buffer, off, buff, 0, buff.length);

                CardInfo entry = new CardInfo(buff);
                if (entry.parse()) {
                    entries.add(entry);
                } else {
                    Logger2.error(logTag, "证书容器解析失败");
                    ret = -1;
                    break;
                }
                off = off + 76;
            }
        }
        if (ret != 0) {
            Logger2.debug(logTag, "解析证书容器失败");
            return false;
        }

        // Index 3 exists at this point, because any parse failure returned above.
        activeEntry = (CardInfo) entries.get(3);
        if (activeEntry.parsed) {
            Logger2.debug(logTag, "证书容器4,有问题");
            return false;
        }

        if (!activeEntry.reset()) {
            Logger2.debug(logTag, "downloadContainer init error");
            return false;
        }

        if (!checkFileSafe()) {
            return false;
        }

        if (allocateKeys(str)) {
            if (secondSlot) {
                activeEntry.cardSerial = HexUtil.toHexString(privateKeyId);
                activeEntry.cardType = HexUtil.toHexString(publicKeyId);
            } else {
                activeEntry.cardFlags = HexUtil.toHexString(privateKeyId);
                activeEntry.cardVersion = HexUtil.toHexString(publicKeyId);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 完成证书安装：处理同类型的已有条目，并更新 0002 文件
     *
     * @return True：成功；False：失败
     */
    private boolean finishInstall() {
        int keyType = 0;// 秘钥类型
        CardInfo find = null;
        int privateId = 0;
        int certId = 0;

        // An unknown keyLength gives -1, so no existing record is matched and only the free-record
        // search below applies.
        switch (this.keyLength) {
            case "1024":
                keyType = 0;
                break;
            case "2048":
                keyType = 1;
                break;
            case "SM2":
                keyType = 2;
                break;
            default:
                keyType = -1;
                break;
        }

        switch (keyType) {
            case 0:
                // Looks for the first record with this type's flag whose status field for the
                // current slot already holds the same type tag; the first match becomes the record
                // to replace.
                for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    CardInfo entry = (CardInfo) it.next();
                    if (entry.hasFirstFlag) {
                        if (this.secondSlot) {
                            if ("80".equals(entry.statusLow)) {
                                find = entry;
                                break;
                            }
                        } else {
                            if ("80".equals(entry.statusCode)) {
                                find = entry;
                                break;
                            }
                        }
                    }
                }
                break;
            case 1:
                for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    CardInfo entry = (CardInfo) it.next();
                    if (entry.hasSecondFlag) {
                        if (this.secondSlot) {
                            if ("04".equals(entry.statusLow)) {
                                find = entry;
                                break;
                            }
                        } else {
                            if ("04".equals(entry.statusCode)) {
                                find = entry;
                                break;
                            }
                        }
                    }
                }
                break;
            case 2:
                for (Iterator it = entries.iterator(); it.hasNext(); ) {
                    CardInfo entry = (CardInfo) it.next();
                    if (entry.hasThirdFlag) {
                        if (this.secondSlot) {
                            if ("15".equals(entry.statusLow)) {
                                find = entry;
                                break;
                            }
                        } else {
                            if ("15".equals(entry.statusCode)) {
                                find = entry;
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // If no record of the same type exists, scans records 0 to 2 for the first one that is
        // unparsed or fails the validity check used for this slot.
        if (find == null) {
            for (int i = 0; i < 3; i++) {
                CardInfo entry = (CardInfo) entries.get(i);
                if (!entry.parsed) {
                    find = entry;
                    break;
                }
                if (secondSlot) {
                    if (!entry.isFirstValid()) {
                        find = entry;
                        break;
                    }
                } else {
                    if (!entry.isSecondValid()) {
                        find = entry;
                        break;
                    }
                }
            }
            // With no free record among the first three, returns false before file 0002 is
            // rewritten.
            if (find == null) {
                return false;
            }
            // Copies the staging record into the chosen record for the current slot, then calls
            // fillFF on the staging record, before the container is saved.
            find.copyFrom(secondSlot, activeEntry);
            activeEntry.fillFF();
        } else {
            // Reads the old record's private key, public key and certificate file IDs from hex;
            // keyType is reused here to hold the public key file ID.
            if (secondSlot) {
                privateId = Integer.parseInt(find.cardSerial, 16);
                keyType = Integer.parseInt(find.cardType, 16);
                certId = Integer.parseInt(find.statusHigh, 16);
            } else {
                privateId = Integer.parseInt(find.cardFlags, 16);
                keyType = Integer.parseInt(find.cardVersion, 16);
                certId = Integer.parseInt(find.statusExtra, 16);
            }
            // Runs setKeyType on each of the three old IDs in turn; the first failure returns
            // false, and file 0002 is then left unchanged.
            if (cardApi.setKeyType(cardHandle, privateId, (byte) 1) != 0) {
                return false;
            }
            if (cardApi.setKeyType(cardHandle, keyType, (byte) 1) != 0) {
                return false;
            }
            if (cardApi.setKeyType(cardHandle, certId, (byte) 1) != 0) {
                return false;
            }
            find.copyFrom(secondSlot, activeEntry);
            activeEntry.fillFF();
        }
        if (!updateCertInfoFile()) {
            return false;
        }
        return true;
    }

    /**
     * 将算法 OID 组装成 ASN.1 AlgorithmIdentifier 结构（SEQUENCE { OID, NULL }）
     *
     * @param algorithmOid 算法 OID，如 "1.2.840.113549.2.5" 表示 MD5
     * @return 组装后的 DER 编码；OID 为 null 时返回 null
     */
    private static byte[] toDerSequence(String algorithmOid) {
        // Builds a DER SEQUENCE (tag 48 = 0x30) holding the OID (tag 6) followed by NULL_PARAMS.
        if (algorithmOid == null)
            return null;
        else
            return Asn1Util.encodeTlv(48,
                    Asn1Util.concat(Asn1Util.encodeTlv(6, Asn1Util.encodeOid(algorithmOid)), Asn1Util.NULL_PARAMS));
    }

    /**
     * 发送 8034030001 查询安全状态。
     *
     * @return 状态字为 9000 且返回数据首字节为 01 时返回 true；否则返回 false
     */
    private boolean checkFileSafe() {
        boolean ok = false;
        try {
            // Success needs three things: a zero call result, responseApdu.offset equal to 0x9000,
            // and a first response byte of 01.
            int res = cardApi.sendRawCommand(cardHandle, "8034030001", responseApdu);// 查询安全状态
            // 状态字不是 9000 时表示操作失败
            if (res != 0 || responseApdu.offset != 0x9000) {
                Logger2.debug(logTag, "lookfile error");
                return ok;
            }

            // 首字节须为 01
            if (!HexUtil.bytesToHexString(responseApdu.buffer).substring(0, 2).equals("01")) {
                return ok;
            }
            // 全部通过
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * 为即将生成的密钥对分配私钥 ID 与公钥文件 ID，生成密钥并读出公钥
     */
    private boolean allocateKeys(String keyLength) {
        boolean bool = false;
        try {
            int AbilityValue = 0;
            int flag;
            List reference = new ArrayList();
            byte[] task = new byte[10];
            // An unknown keyLength maps to -1. task then stays all zeros and reference stays
            // empty, so the search below picks ID 0.
            switch (keyLength) {
                case "1024":
                    flag = 0;
                    break;
                case "2048":
                    flag = 1;
                    break;
                case "SM2":
                    flag = 2;
                    break;
                default:
                    flag = -1;
                    break;
            }
            switch (flag) {
                case 0:
                    // Collects the private key IDs already used by records of this type in either
                    // slot: cardSerial when statusLow holds the tag, cardFlags when statusCode
                    // does.
                    for (Iterator it = entries.iterator(); it.hasNext(); ) {
                        CardInfo entry = (CardInfo) it.next();
                        if (entry.parsed && entry.hasFirstFlag) {
                            if (entry.statusLow.equals("80")) {
                                reference.add(entry.cardSerial);
                            }
                            if (entry.statusCode.equals("80")) {
                                reference.add(entry.cardFlags);
                            }
                        }
                    }
                    System.arraycopy(keyTableA, 0, task, 0, task.length);
                    break;
                case 1:
                    for (Iterator it = entries.iterator(); it.hasNext(); ) {
                        CardInfo entry = (CardInfo) it.next();
                        if (entry.parsed && entry.hasSecondFlag) {
                            if (entry.statusLow.equals("04")) {
                                reference.add(entry.cardSerial);
                            }
                            if (entry.statusCode.equals("04")) {
                                reference.add(entry.cardFlags);
                            }
                        }
                    }
                    System.arraycopy(keyTableB, 0, task, 0, task.length);
                    break;
                case 2:
                    for (Iterator it = entries.iterator(); it.hasNext(); ) {
                        CardInfo entry = (CardInfo) it.next();
                        if (entry.parsed && entry.hasThirdFlag) {
                            if (entry.statusLow.equals("15")) {
                                reference.add(entry.cardSerial);
                            }
                            if (entry.statusCode.equals("15")) {
                                reference.add(entry.cardFlags);
                            }
                        }
                    }
                    System.arraycopy(keyTableC, 0, task, 0, task.length);
                    break;
                default:
                    break;
            }

            AbilityValue = -1;
            for (int i = 0; i < task.length; i++) {
                // Compares each table entry as a two-digit hex string against the stored IDs. For
                // example, if 0x10 and 0x11 are already used by 1024-bit records, 0x12 is chosen.
                String str = HexUtil.toPaddedHex(task[i], 2);
                if (!reference.contains(str)) {
                    AbilityValue = task[i];
                    break;
                }
            }


            privateKeyId = AbilityValue;
            if (privateKeyId == -1) {
                Logger2.debug(logTag, "getAbleUsePrivateId error");
                return bool;
            }


            // AbilityValue is reused as the public key file length: 135, 263 or 65 bytes.
            if ("1024".equals(keyLength)) {
                AbilityValue = 135; // 公钥文件长度
            } else if ("2048".equals(keyLength)) {
                AbilityValue = 263; // 公钥文件长度
            } else {
                AbilityValue = 65;  // 公钥文件长度
            }

            // 生成 publicKeyId
            publicKeyId = allocateFileId(AbilityValue);
            publicKeyId = 0x30; // 固定使用 0x30
            if (publicKeyId == -1) {
                Logger2.debug(logTag, "read4FileAndUpdate error");
                return bool;
            }

            // 选择私钥文件，不存在时创建
            int cypher = cardApi.setMode(cardHandle, privateKeyId);
            int reference_id = this.keyLength.equals("1024") ? 330 : (!this.keyLength.equals("1024") ? 34 : 135);

            if (cypher != 0) {
                if (cypher == 0x6A82) {// 文件不存在
                    if (cardApi.transmitVerifyKeySegment(cardHandle, 0x04, privateKeyId, reference_id, 0xEF, 0xF1, 0, 0,
                            0x00) != 0) {
                        return bool;
                    }
                } else {
                    return bool;
                }
            }

            int code = 0;
            int value1 = 0;

            // 生成密钥对

            switch (keyLength) {
                case "1024":
                    code = 0x80;
                    break;
                case "2048":
                    code = 0x00;
                    break;
                default:
                    code = 0x83;
                    break;
            }

            // Runs on the selected private key with mode 3 and the code above, naming publicKeyId;
            // the public key file is read only after this succeeds.
            value1 = cardApi.readConfig(cardHandle, privateKeyId, 3, code, responseApdu, publicKeyId);
            if (value1 != 0) {
                return bool;
            }
            // Reads AbilityValue bytes from the public key file into the shared buffer.
            value1 = cardApi.readFileMultiBlock(cardHandle, publicKeyId, 0, AbilityValue, responseApdu, false);
            if (value1 != 0) {
                Logger2.debug(logTag, "read publicKeyId fil"
                        + "e error");
                return bool;
            }
            // Trims the hex to dataLength bytes; publicKey is what requestPublicKey returns.
            publicKey = HexUtil.bytesToHexString(responseApdu.buffer).substring(0, responseApdu.dataLength * 2);
            Logger2.debug(logTag, publicKey);
        } catch (Exception e) {
            e.printStackTrace();
            return bool;
        }
        return true;
    }

    /**
     * 根据密钥长度，从预定义的密钥表中挑选一个空闲的私钥 ID
     *
     * @param keyLength 用户申请的密钥长度（字符串形式，如 "1024"、"2048"）
     * @return 空闲的私钥 ID（-1 表示表中没有空闲 ID）
     */
    private int pickFreePrivateId(String keyLength) {
        // Uses the same selection as allocateKeys but does no card I/O. An unknown keyLength
        // leaves the array zero-filled and returns 0. All table values are below 0x80, so the
        // byte-to-int conversion is never negative.
        int task = -1;

        List reference = new ArrayList();
        byte[] array = new byte[10];
        switch (keyLength) {
            case "1024":
                for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                    CardInfo info = (CardInfo) iterator.next();
                    if (info.parsed && info.hasFirstFlag) {
                        if (info.statusLow.equals("80")) {
                            reference.add(info.cardSerial);
                        }
                        if (info.statusCode.equals("80")) {
                            reference.add(info.cardFlags);
                        }
                    }
                }
                System.arraycopy(keyTableA, 0, array, 0, array.length);
                break;
            case "2048":
                for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                    CardInfo info = (CardInfo) iterator.next();
                    if (info.parsed && info.hasSecondFlag) {
                        if (info.statusLow.equals("04")) {
                            reference.add(info.cardSerial);
                        }
                        if (info.statusCode.equals("04")) {
                            reference.add(info.cardFlags);
                        }
                    }
                }
                System.arraycopy(keyTableB, 0, array, 0, array.length);
                break;
            case "SM2":
                for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                    CardInfo info = (CardInfo) iterator.next();
                    if (info.parsed && info.hasThirdFlag) {
                        if (info.statusLow.equals("15")) {
                            reference.add(info.cardSerial);
                        }
                        if (info.statusCode.equals("15")) {
                            reference.add(info.cardFlags);
                        }
                    }
                }
                System.arraycopy(keyTableC, 0, array, 0, array.length);
                break;
            default:
                break;
        }

        for (int i = 0; i < array.length; i++) {
            String str = HexUtil.toPaddedHex(array[i], 2);
            if (!reference.contains(str)) {
                task = array[i];
                break;
            }
        }
        return task;
    }

    /**
     * 更新 0x0002 文件
     *
     * @return 写入成功返回 true；否则返回 false
     */
    private boolean updateCertInfoFile() {
        boolean bool = false;
        try {
            int flag;
            // If serialization is empty or throws, nothing is written and false is returned.
            String objectRef = serializeEntries();
            // 检查数据是否为空
            if (!TextUtils.isEmpty(objectRef)) {
                // 写数据
                if ((flag = cardApi.writeFileMultiBlock(cardHandle, 0x02, 0, HexUtil.hexToBytes(objectRef))) != 0) {
                    Logger2.debug(logTag, "update 0002 file error");
                    return bool;
                }
                // 全部通过
                bool = true;
            } else {
                Logger2.debug(logTag, "montageFileInfo  error");
                return bool;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bool;
        }
        return bool;
    }

    /**
     * 将当前 entries 集合中的各条 CardInfo 信息序列化为字符串
     *
     * @return 拼接好的字符串；出现异常时返回空字符串
     */
    private String serializeEntries() {
        // Concatenates each record's toString in list order; any exception discards the partial
        // result and returns "".
        String content = "";
        try {
            for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                CardInfo entry = (CardInfo) iterator.next();
                content = content + entry.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    /**
     * 根据卡状态选择校验方式，校验用户输入的 PIN 是否正确
     *
     * @param pin PIN 值
     * @return true：校验成功，false：校验失败
     */
    private boolean verifyPin(String pin) {
        // 1. 初始化
        this.pinValue = pin;
        DataBuffer responseApdu = new DataBuffer();

        // 2. 校验
        int result;
        // Uses the same order as the other PIN checks: checkedIn, then authorized, then the
        // default form.
        if (CardState.checkedIn) {
            result = verifyMac(cardHandle, (byte) 1, (byte) 0, pinValue, (byte) 0, (byte) 3);
        } else {
            if (CardState.authorized) {
                result = verifyMac(cardHandle, (byte) 0, (byte) 0, pinValue, (byte) 4, (byte) 1);
            } else {
                result = verifyMac(cardHandle, (byte) 1, (byte) 0, pinValue, (byte) 4, (byte) 1);
            }
        }
        if (result != 0) {
            return false;
        }
        return true;
    }

    /**
     * 生成密钥对并返回公钥
     *
     * @param strKey      密钥长度
     * @param secondSlot2 是否存在第二槽中  true为存在
     * @param strPin      PIN码
     * @return 公钥 HEX；失败返回 null
     * ===========================
     * 流程：
     * 初始化 -->校验pin -->加载证书容器  --> 分配秘钥 ---> 签名
     */
    public final String requestPublicKey(String strKey, boolean secondSlot2, String strPin) {
        // These fields are read later by installCertificate and its helpers, so this method must
        // succeed first on the same instance.
        this.keyLength = strKey;
        this.secondSlot = secondSlot2;
        this.pinInput = strPin;

        Logger2.debug(logTag, HexUtil.decodeHex("38656563376533632D313864612D343864662D383465612D646464666334313162356632"));

        // 1. 全局变量   初始化
        String strKey2 = this.keyLength;
        String pin = this.pinInput;
        activeEntry = null;
        privateKeyId = -1;
        publicKeyId = -1;
        publicKey = "";
        certFileId = -1;
        pinValue = pin; // pin码

        // 2. init
        DataBuffer tmp3 = new DataBuffer();

        // 3. 验证pin值
        boolean flag = true;
        int result;

        if (CardState.checkedIn) {
            result = verifyMac(cardHandle, (byte) 1, (byte) 0, pinValue, (byte) 0, (byte) 3);
        } else if (CardState.authorized) {
            result = verifyMac(cardHandle, (byte) 0, (byte) 0, pinValue, (byte) 4, (byte) 1);
        } else {
            result = verifyMac(cardHandle, (byte) 1, (byte) 0, pinValue, (byte) 4, (byte) 1);
        }

        if (result != 0) {
            flag = false;
        }
        if (!flag) {
            Logger2.debug(logTag, "校验pin失败");
            return null;
        }

        // 4. 读取文件0002
        entries.clear();
        // Reads 304 bytes of file 0002 into a local buffer.
        int ret = cardApi.readFileMultiBlock(cardHandle, 0x02, 0, 304, tmp3, false);

        // 5. 解析容器
        if (ret == 0) {
            byte[] buff = new byte[76];
            int off = 0;
            for (int i = 0; i < 6; i++) {
                System.arraycopy(tmp3.buffer, off, buff, 0, buff.length);

                CardInfo entry = new CardInfo(buff);
                if (entry.parse()) {
                    entries.add(entry);
                } else {
                    Logger2.error(logTag, "证书容器解析失败");
                    ret = -1;
                    break;
                }
                off = off + 76;
            }
        }
        if (ret != 0) {
            Logger2.debug(logTag, "解析证书容器失败");
            return null;
        }

        // The staging record is index 3; it exists here because any parse failure has already
        // returned.
        activeEntry = (CardInfo) entries.get(3);
        if (activeEntry.parsed) {
            Logger2.debug(logTag, "证书容器4,有问题");
            return null;
        }

        if (!activeEntry.reset()) {
            Logger2.debug(logTag, "downloadContainer init error");
            return null;
        }

        if (!checkFileSafe()) {
            return null;
        }

        // On success the new private and public key IDs are stored in the staging record's field
        // pair for the chosen slot.
        if (allocateKeys(strKey2)) {
            if (this.secondSlot) {
                activeEntry.cardSerial = HexUtil.toHexString(privateKeyId);
                activeEntry.cardType = HexUtil.toHexString(publicKeyId);
            } else {
                activeEntry.cardFlags = HexUtil.toHexString(privateKeyId);
                activeEntry.cardVersion = HexUtil.toHexString(publicKeyId);
            }
        } else {
            return null;
        }
        Logger2.debug(logTag, "createKey finished");
        // 140, 263 or 65 is the byte count signCertRequest reads from the public key file before
        // signing.
        int dev_bit_length = "1024".equals(this.keyLength) ? 140 : ("2048".equals(this.keyLength) ? 263 : 65);
        if (!signCertRequest("1.2.840.113549.2.5", "C27EC09E15460A2CBEA0EB69C69D0825", this.publicKeyId, dev_bit_length)) {
            Logger2.debug(logTag, "checkFileSafeAndSign error");
            return null;
        }
        Logger2.debug(logTag, "开始生成证书  publicKey=" + this.publicKey);
        return this.publicKey;
    }

    /**
     * 安装证书
     *
     * @param cerBase64 证书数据（HEX 字符串）
     * @return 是否安装成功  true ：成功  false ：失败
     * <p>
     * 1.签名校验
     * 2.写入证书文件
     * 3.完成安装
     */
    public final boolean installCertificate(String cerBase64) {
        // Null or empty input returns false before any card command is sent.
        if (TextUtils.isEmpty(cerBase64)) {
            return false;
        }
        // Depends on keyLength and publicKeyId left by requestPublicKey.
        int dev_bit_length = "1024".equals(keyLength) ? 140 : ("2048".equals(keyLength) ? 263 : 65);

        // 1. 签名
        Logger2.debug(logTag, "certStr ======" + cerBase64);
        // Signs a fixed MD5-tagged digest with the private key before writing; a failed signature
        // stops the install.
        if (!signCertRequest("1.2.840.113549.2.5", "D9E318D9202E1A780FA6FE900B7D5B48", publicKeyId, dev_bit_length)) {
            Logger2.debug(logTag, "checkFileSafeAndSign error");
            return false;
        }
        // 2. 写入证书文件
        if (!writeCertFile(cerBase64)) {
            Logger2.debug(logTag, "writeCert error");
            return false;
        }
        Logger2.debug(logTag, "writeCert finished");

        // 3. 完成安装
        if (!finishInstall()) {
            Logger2.debug(logTag, "deleteCertFile error");
            return false;
        }

        // Shows the completion text on the reader only after file 0002 has been rewritten.
        cardApi.sendDisplayText(cardHandle, "证书下载完成", 2);
        return true;
    }

}
