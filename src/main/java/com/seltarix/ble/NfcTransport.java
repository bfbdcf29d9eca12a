package com.seltarix.ble;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.api.StatusCodes;
import com.seltarix.util.BufferSizes;
import com.seltarix.util.HexUtil;

public final class NfcTransport implements StatusCodes, BufferSizes {

    private static short reserved = (short) 0x9000;
    private static String className = new Exception().getStackTrace()[0].getClassName();
    private static String logTag = "<" + className + ">";
    private static byte[] buffer;
    private static NfcTransport instance;
    private Context context;
    private boolean connected = false;
    // 当前活动的tag
    private Tag tag;
    // isodep
    private IsoDep isoDep;

    private static Tag lastTag = null;

    private static final byte statusByteOk = (byte) 0x90;
    private static final byte SW_WRONG_LENGTH = (byte) 0x6C;
    private static final byte SW_MORE_DATA = (byte) 0x61;
    private static final byte[] GET_RESPONSE_APDU = new byte[]{(byte) 0x00,     // CLA
            (byte) 0xC0,     // INS
            (byte) 0x00,     // P1
            (byte) 0x00,     // P2
            (byte) 0x00};    // Le

    public NfcTransport(Context context) {
        super();

        this.connected = false;
    }

    // Hex -> Byte
    private static byte hexPairToByte(byte hb, byte lb) {
        byte b1 = Byte.decode("0x" + new String(new byte[]{hb})).byteValue();
        b1 <<= 4;
        byte b2 = Byte.decode("0x" + new String(new byte[]{lb})).byteValue();
        return (byte) (b1 ^ b2);
    }

    private static int configureParams(CardRequest[] requests) {
        int result = 0;

        requests[2].type = 524288;
        requests[2].debug = true;

        return result;
    }

    private static String bytesToHex(byte[] bytes, int bytesLength) {
        byte[] hexChars = new byte[bytesLength << 1];
        byte[] hexArray = new byte[]{'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int v;
        for (int j = 0; j < bytesLength; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j << 1] = hexArray[(v >> 4) & 0xF];
            hexChars[(j << 1) + 1] = hexArray[v & 0xF];
        }
        return new String(hexChars).toString();
    }

    public static void initStatic() {
    }

    // Hex string -> Byte array
    private static byte[] hexToBytes(String string) {
        byte[] chars = string.getBytes();
        byte[] result = new byte[chars.length / 2];

        for (int i = 0; i < result.length; i++) {
            result[i] = hexPairToByte(chars[i << 1], chars[(i << 1) + 1]);
        }

        return result;
    }

    /**
     * Transceive the passed APDU data. On a 6Cxx status the command is resent
     * with the corrected P3; on a 61xx status Get Response commands are chained
     * and all responses are concatenated into one response byte array.
     *
     * @throws IOException
     */
    private byte[] transceiveChained(byte[] apdu) throws IOException {
        byte[] response = null;
        byte[] endResponse = null;
        boolean firstTime = true;
        while (true) {
            response = isoDep.transceive(apdu);
            if (response == null) {
                // end of possible chain
                break;
            } else if ((response.length - 2) < 0) {
                // short response without status bytes
                endResponse = response;
                break;
            } else if (response[response.length - 2] == SW_WRONG_LENGTH) {
                /* this means P3 was incorrect and the response byte tells us the correct P3 to use */
                apdu[apdu.length - 1] = response[response.length - 1];
                continue;
            } else if (firstTime) {
                endResponse = response;
                firstTime = false;
            } else {
                // append the response to the previous response bytes
                int endResponseLength = endResponse.length;
                int responseLength = response.length;
                // copy the end response byte array to resize it and move the
                // last 2 status bytes (which won't be used in first loop)
                endResponse = Arrays.copyOf(endResponse, endResponseLength
                        + responseLength - 2);
                // copy the response data and status bytes into the end response,
                // overwriting the previous 2 status bytes
                for (int i = endResponseLength - 2, j = 0; j < responseLength; i++, j++) {
                    endResponse[i] = response[j];
                }
            }

            // Check if this is the end of the chained response, by checking if
            // the second last byte is 0x61
            if (response[response.length - 2] != SW_MORE_DATA) {
                // break if it isn't
                break;
            }
            if (response[response.length - 1] == 0x00) {
                // set endResponse's status word to statusByteOk 00
                endResponse[endResponse.length - 2] = statusByteOk;
                endResponse[endResponse.length - 1] = (byte) 0x00;
                break;
            }

            // set apdu to continue response
            apdu = GET_RESPONSE_APDU.clone();
        }
        return endResponse;

    }

    // default: return result
    public static int defaultResult() {
        int result = 0;
        return result;
    }

    /**
     * Disconnect from remote PICC
     *
     * @throws IOException
     */
    private void disconnect() throws IOException {
        if (null != isoDep) {
            isoDep.close();
            Log.w(logTag, "nfc关闭");
        }

        this.connected = false;
    }

    /**
     * Connect to tag type
     */
    public final int connectTag(CardRequest request) {
        int result = 0;

        this.tag = request.tag;

        // 处理 Tag
        if ((null != this.tag) && (true == this.connected)) {
            return result;
        }

        Log.e(logTag, "nfc连接");
        Log.e(logTag, "isConnected = " + this.connected);
        Log.e(logTag, "nfcTag = " + this.isoDep);

        // isoDep
        if (null == this.isoDep) {
            Log.e(logTag, "nfcTag又被初始化了");
            this.isoDep = IsoDep.get(this.tag);
        } else {
            if ((null != this.tag) && (null != lastTag)) {
                if (this.tag.hashCode() != lastTag.hashCode()) {
                    this.isoDep = IsoDep.get(this.tag);
                }
            }
        }
        Log.e(logTag, "nfcTag.hashcode = " + this.isoDep.hashCode());

        String[] techList = this.tag.getTechList();
        for (String string : techList) {
            Log.i(logTag, "support : " + string);
        }

        Log.e(logTag, "infcTag.isConnected() = " + this.isoDep.isConnected());
  
        if (false == this.isoDep.isConnected()) {
            try {
                this.isoDep.connect();

                // 当前活动的tag
                lastTag = this.tag;

            } catch (IOException e) {
                e.printStackTrace();

                result = Integer.MIN_VALUE;

                return result;
            }
        }

        // connected
        this.connected = true;

        return result;
    }

    /**
     * Transmit a hex APDU; on a 6F00 response reconnect and send it once more
     */
    public final int transmit(CardRequest request, String apdu, DataBuffer dataBuffer) {
        Log.e(logTag, "sending =" + apdu);

        byte[] response = null;

        byte[] sending = HexUtil.hexToBytes(apdu);
        try {
            response = transceiveChained(sending);

        } catch (IOException e) {
            e.printStackTrace();

            return Integer.MIN_VALUE;
        }

        Log.e(logTag, "receive =" + bytesToHex(response, response.length));

        // processing
        if ((0x6F == response[0]) && ((byte) 0x00 == response[1])) {
            if ((null != this.isoDep)) {
                Log.e(logTag, "出错指令：" + bytesToHex(sending, sending.length));

                try {
                    disconnect();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                this.connectTag(request);

                try {
                    response = transceiveChained(sending);

                } catch (IOException e) {
                    e.printStackTrace();

                    return Integer.MIN_VALUE;
                }
            }
        }

        // copy the response into the data buffer
        System.arraycopy(response, 0, dataBuffer.buffer, 0, response.length);
        dataBuffer.offset = HexUtil.checksum(dataBuffer.buffer, response.length);
        dataBuffer.dataLength = response.length - 2;

        return 0;
    }

    /**
     * Disconnect tag type
     */
    public final int closeTag(CardRequest request) {
        int result = 0;

        // reset
        request.param = 0;

        try {
            disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
