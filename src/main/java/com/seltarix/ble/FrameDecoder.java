/*
 * Recovers data frames from a stream of 16-bit little-endian samples. decodeFrames records the
 * sample index of each crossing of the midpoint level and finds markers after runs of closely
 * spaced crossings. It then reads bits from the gaps between crossings and keeps frames that pass
 * a header test and a checksum test. Crossing and marker state carries over between calls, with
 * packetOffset placing each chunk in one index space; reset clears that state to start a new
 * stream. Accepted frames go into frames and frameLengths, counted by frameCount.
 */
package com.seltarix.ble;

import android.util.Log;

import com.seltarix.util.Checksum;
import com.seltarix.util.HexUtil;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Decodes frames from 16-bit sample data by timing level transitions.
 */
public final class FrameDecoder {
    private static int MASK_VALUE;
    private static int MAX_LEVEL;
    private static int MAX_LEVEL_OFFSET;
    private static int CARD_VOLTAGE;
    private static int CHECK_VALUE;
    private static int DEL_CHAR;
    private static int NEVER_USED5;
    private static String className = new Exception().getStackTrace()[0]
            .getClassName();
    private static String logTag = "<" + className + ">";
    
    /**
     * Midpoint of the 0 to 65535 range that readLe16 returns; crossing it in either direction
     * counts as a transition.
     */
    private static int threshold = 0x00007FFF;
    /**
     * Room for 614400 crossings across all calls until reset.
     */
    private static int peakCapacity = 512 * 1200;
    private int[] peakIndexes;
    private boolean decoding;
    
    private byte[] frameBuffer;
    private int peakCount;
    private int scanStart;
    private int decodedUpTo;
    private int lastPeak;
    private int stablePeakRun;
    private int markerCount;
    private int[] markerPositions;
    private int lastMarker;
    public int[] frameLengths;
    public int frameCount;
    /**
     * Holds the previous sample level. It starts at 60000, which is above threshold, so a first
     * sample at or below threshold counts as a crossing.
     */
    private int bestScore;
    public byte[][] frames;
    public byte[][] responses;
    public int responseLength;

    public FrameDecoder() {
        this.peakIndexes = new int[peakCapacity];
        this.frameBuffer = new byte[300];
        int[] dimensions = new int[2];
        dimensions[0] = 0x0000000A;
        dimensions[1] = 0x0000012C;
        frames = ((byte[][]) Array.newInstance(Byte.TYPE, dimensions));
        dimensions = new int[2];
        dimensions[0] = 0x0000000A;
        dimensions[1] = 0x0000012C;
        responses = ((byte[][]) Array.newInstance(Byte.TYPE, dimensions));
        this.responseLength = 0;
        this.frameLengths = new int[10];
        this.frameCount = 0;
        this.peakCount = 0;
        this.scanStart = 0;
        this.decodedUpTo = 0;
        this.lastPeak = 0;
        this.stablePeakRun = 0;
        this.markerCount = 0;
        this.markerPositions = new int[1024];
        this.lastMarker = 0;
        this.bestScore = 60000;
    }

    private static int readLe16(byte[] bytes) {
        // Byte 0 is the low byte and byte 1 the high byte, masked so the result is unsigned; 34 12
        // gives 0x1234.
        return bytes[1] << 8 & 0x0000FF00 | bytes[0] & 0x000000FF;
    }

    private static void writeLe16(byte[] bytes, int value) {
        bytes[0] = (byte) value;
        bytes[1] = (byte) (value >> 8);
    }

    /**
     * Maps the two-bit length code in the frame header to a count of body bytes.
     */
    private static int lengthForCode(int code) {
        int value = 0x00000000;
        if (code == 0x00000000)
            value = 0x0000000A;
        else if (code == 1)
            value = 0x0000000F;
        else if (code == 2)
            value = 0x00000019;
        else if (code == 0x00000003)
            value = 0x00000028;
        return value;
    }

    /**
     * Reads a string of '0' and '1' characters four at a time, most significant bit first, into
     * hex digits; bits after the last full byte are dropped. For "00101100" the groups 0010 and
     * 1100 give "2C".
     */
    private static String binaryToHex(String bits, int bitCount) {
        String hex = "";
        int alignedBitCount = bitCount - bitCount % 8;
        int mask = 0x00000004;
        int bitValue = 0;
        for (int i = 0; i < alignedBitCount; ++i) {
            if (bits.charAt(i) == 49) {
                bitValue += 1 << mask - 1;
            }
			mask--;
            if (mask == 0 || i == alignedBitCount - 1) {
                switch (bitValue) {
                case 0x0000000A:
                    hex = hex + "A";
                    break;
                case 0x0000000B:
                    hex = hex + "B";
                    break;
                case 0x0000000C:
                    hex = hex + "C";
                    break;
                case 0x0000000D:
                    hex = hex + "D";
                    break;
                case 0x0000000E:
                    hex = hex + "E";
                    break;
                case 0x0000000F:
                    hex = hex + "F";
                    break;
                default:
                    hex = hex + (char) (bitValue + 0x00000030);
                    break;
                }
                mask = 0x00000004;
                bitValue = 0;
            }
        }
        return hex;
    }

    public final void reset() {
        // Clears the crossing and marker history but keeps bestScore, frames and responses.
        Arrays.fill(this.peakIndexes, 0);
        Arrays.fill(this.markerPositions, 0);
        this.lastMarker = 0;
        this.peakCount = 0;
        this.scanStart = 0;
        this.decodedUpTo = 0;
        this.lastPeak = 0;
        this.stablePeakRun = 0;
        this.markerCount = 0;
    }

    public final boolean decodeFrames(byte[] readBuff, int readLen,
            int audioChannels, int packetOffset) {
        byte[] destData = new byte[3];
        int offInc;
        // Bytes stepped per sample: 4 when audioChannels is 1, otherwise 2. Only the first two
        // bytes at each step are read, and crossing positions are stored in step units.
        if (audioChannels == 1) {
            offInc = 0x00000004;
        } else {
            offInc = 0x00000002;
        }

        boolean junkDetected = false;
        for (int offset = 0x00000000; offset < readLen; offset += offInc) {
            System.arraycopy(readBuff, offset, destData, 0x00000000, 0x00000002);
            int curLevel = readLe16(destData);
            if (((curLevel <= threshold) && (bestScore > threshold))
            		||((curLevel > threshold) && (bestScore <= threshold))) {
                peakIndexes[peakCount] = (offset + packetOffset) / offInc;
                ++peakCount;
                bestScore = curLevel;
                junkDetected = true;
            }
        }
        // A chunk with no crossings adds nothing, so marker search and decoding are skipped.
        if (junkDetected == false) {
            return false;
        }
        // Bit reading below may not go past the crossings known at this point.
        int peakLimit = peakCount;
        for (int peak = scanStart; peak < peakCount; ++peak) {
            // The very first peak has no predecessor
            if ((scanStart == 0) && (peak == 0))
                peak++;
            int frontSerial = peakIndexes[peak] -
             peakIndexes[(peak - 1)];
            int behindSerial = peakIndexes[(peak + 1)] -
             peakIndexes[peak];
            // A crossing with gaps under 3 samples on both sides that differ by less than 2
            // belongs to a dense run, and lastMarker moves to it.
            if ((frontSerial < 3) && (behindSerial < 3) && (Math.abs(frontSerial -
             behindSerial) < 2)) {
                lastMarker = peak;
            }

            if (lastMarker != 0) {
                // Once lastMarker stays unchanged for 30 more crossings, its crossing is stored as
                // a marker exactly once; a new dense crossing restarts the count.
                if (lastPeak == lastMarker) {
                    ++stablePeakRun;
                    if (stablePeakRun == 30) {
                        markerPositions[markerCount] = lastPeak;
                        markerCount++;
                    }
                }
                else {
                    lastPeak = lastMarker;
                    stablePeakRun = 0;
                }
            }
        }
        // The next call scans only the crossings added after this point.
        scanStart = peakCount;
        int beforeChar = 0x00000000;
        int corMaxLevel = 0x00000000;
        int NotECFlagAll = 0x00000000;
        // Each marker not yet decoded is tried as a frame start; frames is filled from slot 0
        // again on every call.
        for (int markerIndex = decodedUpTo; markerIndex < markerCount; ++markerIndex) {
            int step12 = markerPositions[markerIndex];
            String codeBuffer64 = "";
            int totalchars = 0x00000000;
            int StateIndex_t0 = 0x00000000;
            boolean sValid;
            while (true) {
                // Running out of crossings abandons this marker and clears NotECFlagAll.
                if (step12 >= peakLimit) {
                    sValid = false;
                    NotECFlagAll = 0x00000000;
                    break;
                }
                // A gap over 5 samples is read as a 1 and uses one crossing; a shorter gap is read
                // as a 0 and uses two. A gap of exactly 6 right after a 1 is read as a 0 instead.
                // So gaps 7, 2, 2 give the bits 1 and 0.
                if ((peakIndexes[(step12 + 1)] - peakIndexes[(step12)]) > 5) {
                    if (((peakIndexes[(step12 + 1)] - peakIndexes[(step12)]) <= 6) && (beforeChar == 1)) {
                        codeBuffer64 = codeBuffer64 + "0";
                        step12 += 2;
                        beforeChar = 0x00000000;
                    }
                    else
                    {
                        codeBuffer64 = codeBuffer64 + "1";
                        step12++;
                        beforeChar = 1;
                    }
                }
                else {
                    codeBuffer64 = codeBuffer64 + "0";
                    step12 += 2;
                    beforeChar = 0x00000000;
                }
                ++StateIndex_t0;
                // The first byte must be 0x2C, or this marker is dropped.
                if (StateIndex_t0 == 0x00000008) {
                    String codeBuffer_RCode = binaryToHex(codeBuffer64, 0x00000008);
                    if (codeBuffer_RCode.equalsIgnoreCase("2C")) {
                        continue;
                    }
                    Log.v(logTag, "not found 2c");
                    sValid = false;
                } else if (StateIndex_t0 == 0x00000020) {
                    String str1 = binaryToHex(codeBuffer64, 0x00000020);
                    byte[] mcheckBuffer = HexUtil.hexToBytes(str1);
                    byte at31 = (byte) (mcheckBuffer[3] & 0x00000003);
                    byte cmdLBodyCode = (byte) ((mcheckBuffer[3] & 0x00000038) >> 3);
                    if (at31 == 0x00000000 && cmdLBodyCode == IsoChannel.sequence) {
                        byte encodedLengthCode = (byte) ((mcheckBuffer[3] & 0x000000C0) >> 6);
                        totalchars = lengthForCode(encodedLengthCode);
                        continue;
                    }
                    sValid = false;
                } else {
                    // A frame is complete once (totalchars + 6) bytes of bits are read
                    if ((totalchars == 0x00000000) || (StateIndex_t0 != (totalchars + 5 + 1) << 3)) {
                        continue;
                    }
                    sValid = true;
                }
                break;
            }
            if(sValid)
            {
                int codebuffLen = codeBuffer64.length();
                String codeBuffer_RCode = binaryToHex(codeBuffer64, codebuffLen);
                // frames drop the leading 0x2C byte, while responses keep the full bit string
                // including it.
                String  codeBuffer200 = binaryToHex(codeBuffer64.substring(8), codebuffLen - 8);
                frameBuffer = HexUtil.hexToBytes(codeBuffer200);
                if (frameBuffer != null)
                {
                    String strCipData = codeBuffer200.substring(4,codeBuffer200.length());
                    frames[corMaxLevel] = HexUtil.hexToBytes(codeBuffer200);
                    frameLengths[corMaxLevel] = codeBuffer200.length() / 2;
                    // A 0x01 at byte 3 of the frame ends collection for this call; byte 4 picks
                    // the responses slot and is used only when it is 0 to 9.
                    byte cmdHBody = frames[corMaxLevel][3];
                    byte cmdLB = frames[corMaxLevel][4];
                    if (cmdLB >= 0 && cmdLB < responses.length) {
                        responses[cmdLB] = HexUtil.hexToBytes(codeBuffer_RCode);
                        responseLength = codeBuffer_RCode.length() / 2;
                    }
                    // Bytes 0 and 1 hold a big-endian checksum, swapped so readLe16 can read it.
                    // It must equal Checksum.computeChecksum over the hex from byte 2 onward.
                    int checkValue2 = Checksum.computeChecksum(strCipData);
                    byte[] arrayOfByte2 = new byte[3];
                    arrayOfByte2[0] = frames[corMaxLevel][1];
                    arrayOfByte2[1] = frames[corMaxLevel][0];
                    int len = readLe16(arrayOfByte2);
                    if (len == checkValue2)
                    {

                        if(markerIndex == markerCount-1)
                        {
                            NotECFlagAll = 0x00000001;
                        }

                        corMaxLevel++;
                        // frames has room for only 10 entries.
                        if((cmdHBody==0x01)||(corMaxLevel >= 0x0000000A)){
                            break;
                        }
                    }

                }
            }
        }
        // If the last marker gave no frame, decodedUpTo stops one short, so that marker is tried
        // again when the next chunk brings more crossings.
        decodedUpTo = markerCount;
        if (NotECFlagAll != 0x00000000) {
            decodedUpTo = markerCount;
        }
        else if(markerCount>0)
        {
            decodedUpTo = markerCount-1;
        }
        frameCount = corMaxLevel;
        return frameCount > 0;
    }
}
