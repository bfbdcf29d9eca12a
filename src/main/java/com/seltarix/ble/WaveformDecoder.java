/*
 * Recovers a byte frame from a buffer of interleaved audio-style samples. decode copies the
 * samples, computeThresholds averages the most extreme samples into upper, lower and mid levels,
 * and findPeaks records start/end frame pairs of loud segments. For each segment and each of three
 * modes, collectDirectionalPeaks picks frame positions, groupCandidateRuns turns them into run
 * lengths, decodeRuns maps run lengths to bits and ten-bit groups to bytes, and validateFrame
 * checks the header. These steps pass results only through instance fields, so they must run in
 * that order, after configure has set frameStride and allocated the arrays.
 */
package com.seltarix.ble;

import com.seltarix.util.Checksum;

public final class WaveformDecoder
{
  /**
   * Alternating start and end frame indices of loud segments; decode reads them in pairs.
   */
  private int[] peakIndices;
  /**
   * Length of each run of adjacent candidate positions, indexed by run number.
   */
  private int[] runLengths;
  /**
   * Frame indices chosen by a collect method; only the first candidateCount entries are current.
   */
  private int[] candidatePositions;
  private byte[] samples;
  private byte[] decodedBytes;
  private byte channelCount;
  /**
   * Bytes per channel: 1 means unsigned 8-bit samples, anything else means signed 16-bit
   * little-endian.
   */
  private int sampleWidth;
  private int dataLength;
  private int midLevel;
  private int upperLevel;
  private int lowerLevel;
  private int peakCount;
  private int runCount;
  private int decodedLength;
  private int candidateCount;
  /**
   * First run index that decodeRuns reads, set by groupCandidateRuns to skip leading long runs.
   */
  private int runStart;
  private int frameCount;
  /**
   * Bytes per frame, sampleWidth times channelCount; frame i starts at byte i * frameStride.
   */
  private int frameStride;
  private int zeroBandLowLimit;
  private int zeroBandHighLimit;
  private int oneBandLowLimit;
  private int oneBandHighLimit;
  private int gapLimit;

  /**
   * Capacity of decodedBytes; decodeRuns stops once this many bytes are produced.
   */
  private static int bufferLength = 400;
  /**
   * Run-length bands used by classifyBand: lengths 12 to 19 read as bit 0, lengths 6 to 11 as bit
   * 1.
   */
  private static int zeroBandLow = 12;
  private static int zeroBandHigh = 20;
  private static int oneBandLow = 5;
  private static int oneBandHigh = 12;
  private static int maxPeaks = 20;
  /**
   * How many extreme samples computeThresholds keeps for each average.
   */
  private static int histogramSize = 50;
  /**
   * Number of consecutive quiet frames that ends a segment in findPeaks.
   */
  private static int searchWindow = 300;
  private static int reservedDepth = 4;
  private static int reservedWidth = 8;
  private static int reservedLimit = 15;
  /**
   * Runs longer than this move runStart past them in groupCandidateRuns.
   */
  private static int minRunLength = 30;
  private static int spareJ;
  private int spareI;
  private int spareJField;
  private int spareL;
  private int spareN;
  private int spareO;
  private int spareQ;
  private int[] spareW;
  private int spareZ;

  public WaveformDecoder()
  {
  }

  // Always reads from index 5 (after the frame header), whatever the offset.
  private static String toHex(byte[] bytes, int offset, int length)
  {
    // Each byte becomes two lowercase hex digits, padded so 0x0A gives "0a".
    if (bytes == null) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 5; i < length + 5; i++) {
      String hex = Integer.toHexString(bytes[i] & 0xff);
      if (hex.length() == 1) {
        sb.append("0").append(hex);
      } else {
        sb.append(hex);
      }
    }
    return sb.toString();
  }

  private static int toUnsigned(byte value)
  {
    int result = value;
    return (result < 0) ? result + 256 : result;
  }

  private static int abs(int value)
  {
    int negated = 0 - value;
    return (value < 0) ? negated : value;
  }

  /**
   * pair[0] is the low byte and pair[1] the high byte, so {0x34, 0x12} gives 0x1234 = 4660;
   * masking lo stops sign extension from filling the high bits.
   */
  private static int readUint16LE(byte[] pair)
  {
    int lo = pair[0];
    int hi = pair[1] & 0xFF;
    return (hi << 8) | (lo & 0xFF);
  }

  /**
   * Reads only the first two bytes: width 1 gives 0 to 255, otherwise a signed 16-bit value, so
   * {0xFF, 0x7F} gives 32767 and {0x00, 0x80} gives -32768.
   */
  private int readSample(byte[] sampleBytes, int bytesPerChannel)
  {
    int result;
    if (bytesPerChannel == 1) {
      result = sampleBytes[0];
      if (result < 0) result += 256;
    } else {
      result = (short)(((short)sampleBytes[1] << 8) | (short)(sampleBytes[0] & 0xFF));
    }
    return result;
  }

  private void configure(int peakCapacity, int bytesPerChannel, int channels, short initLevel)
  {
    runLengths = new int[peakCapacity];
    candidatePositions = new int[peakCapacity];
    sampleWidth = bytesPerChannel;
    channelCount = (byte) channels;
    // initLevel serves as midLevel until computeThresholds replaces it.
    midLevel = initLevel;
    frameStride = sampleWidth * channelCount;
    decodedBytes = new byte[bufferLength];
    // Room for maxPeaks start/end pairs plus the closing index findPeaks appends.
    peakIndices = new int[maxPeaks * 2 + 1];
    zeroBandHighLimit = zeroBandHigh;
    int limitValue = reservedLimit;
    zeroBandLowLimit = zeroBandLow;
    oneBandHighLimit = oneBandHigh;
    int widthValue = reservedWidth;
    oneBandLowLimit = oneBandLow;
    int depthValue = reservedDepth;
    gapLimit = searchWindow;
  }

  private void computeThresholds()
  {
    int numSamples = dataLength / frameStride;
    int[] highWatermarks = new int[histogramSize];
    int[] lowWatermarks = new int[histogramSize];
    int[] diffScores = new int[histogramSize];
    int highCount = 0;
    int lowCount = 0;
    int diffCount = 0;

    // Starts at frame 1 so each step pairs a frame with its predecessor.
    for (int baseIdx = 1; baseIdx < numSamples; baseIdx++) {
      byte[] prevBytes = new byte[]{1, 2, 3, 4};
      byte[] currBytes = new byte[]{1, 2, 3, 4};
      prevBytes[0] = samples[(baseIdx - 1) * frameStride];
      prevBytes[1] = samples[(baseIdx - 1) * frameStride + 1];
      currBytes[0] = samples[baseIdx * frameStride];
      currBytes[1] = samples[baseIdx * frameStride + sampleWidth - 1];
      int prevSample = readSample(prevBytes, sampleWidth);
      int currSample = readSample(currBytes, sampleWidth);

      // highWatermarks stays sorted ascending; once full, a sample above the smallest kept value
      // replaces index 0, so the array ends holding the 50 largest samples.
      if (highCount < histogramSize) {
        highWatermarks[highCount++] = prevSample;
        sortPrefix(highWatermarks, highCount);
      } else if (prevSample > highWatermarks[0]) {
        highWatermarks[0] = prevSample;
        sortPrefix(highWatermarks, highCount);
      }

      // Mirror of the above: the largest kept value at the end is replaced, leaving the 50
      // smallest samples.
      if (lowCount < histogramSize) {
        lowWatermarks[lowCount++] = prevSample;
        sortPrefix(lowWatermarks, lowCount);
      } else if (prevSample < lowWatermarks[histogramSize - 1]) {
        lowWatermarks[histogramSize - 1] = prevSample;
        sortPrefix(lowWatermarks, lowCount);
      }

      if (diffCount < histogramSize) {
        diffScores[diffCount++] = abs(currSample - prevSample);
        sortPrefix(diffScores, diffCount);
      } else if (abs(currSample - prevSample) > diffScores[0]) {
        diffScores[0] = abs(currSample - prevSample);
        sortPrefix(diffScores, diffCount);
      }
    }

    int i, sumHigh = 0, sumLow = 0;
    for (i = 0; i < highCount; i++) {
      sumHigh += highWatermarks[i];
    }
    for (i = 0; i < lowCount; i++) {
      sumLow += lowWatermarks[i];
    }

    // Needs at least two frames; with fewer, highCount is zero and this division throws
    // ArithmeticException.
    upperLevel = sumHigh / highCount;
    lowerLevel = sumLow / lowCount;
    // Example: upperLevel 200 and lowerLevel 40 give midLevel 120.
    midLevel = (upperLevel + lowerLevel) / 2;
  }

  /**
   * Bubble sort of the first n entries into ascending order.
   */
  private static void sortPrefix(int[] arr, int n)
  {
    if (n < 2) return;
    for (int pass = 0; pass < n; pass++) {
      for (int j = 0; j < n - pass - 1; j++) {
        if (arr[j] > arr[j + 1]) {
          int tmp = arr[j];
          arr[j] = arr[j + 1];
          arr[j + 1] = tmp;
        }
      }
    }
  }

  private void collectNearMidpoints(int start, int end)
  {
    // A tenth of the level span: span 160 gives threshold 16, so with midLevel 120 values 105 to
    // 135 qualify.
    int threshold = (upperLevel - lowerLevel) / 10;
    candidateCount = 0;
    byte[] sampleBuf = new byte[]{1, 2, 3, 4};
    // The do-while examines frame start even when start is not below end.
    do {
      sampleBuf[0] = samples[start * frameStride];
      sampleBuf[1] = samples[start * frameStride + 1];
      int val = readSample(sampleBuf, sampleWidth);
      if (val < midLevel + threshold && val > midLevel - threshold) {
        candidatePositions[candidateCount++] = start;
      }
      start++;
    } while (start < end);
  }

  private void collectSignedPeaks(int start, int end, int sign)
  {
    candidateCount = 0;
    byte[] sampleBuf = new byte[]{1, 2, 3, 4};
    do {
      sampleBuf[0] = samples[start * frameStride];
      sampleBuf[1] = samples[start * frameStride + 1];
      int val = readSample(sampleBuf, sampleWidth) * sign;
      // sign -1 flips the comparison, so it keeps samples at or below midLevel; sign 1 keeps those
      // at or above.
      if (val >= midLevel * sign) {
        candidatePositions[candidateCount++] = start;
      }
      start++;
    } while (start < end);
  }

  private void collectDirectionalPeaks(int rawStart, int rawEnd, int mode)
  {
    // Widens the segment 300 frames back and 120 forward, clamped to the buffer: rawStart 100 and
    // rawEnd 500 give begin 0 and finish 620 when frameCount exceeds 621.
    int begin = rawStart - 300;
    if (begin < 0) begin = 0;
    int finish = rawEnd + 120;
    if (finish > frameCount - 1) finish = frameCount - 1;

    // Mode 1 keeps samples at or below midLevel, mode 2 at or above, mode 0 those near midLevel;
    // any other mode leaves candidatePositions untouched.
    if (mode == 1 || mode == 2) {
      int sign = (mode == 1) ? -1 : 1;
      candidateCount = 0;
      byte[] sampleBuf = new byte[]{1, 2, 3, 4};
      do {
        sampleBuf[0] = samples[begin * frameStride];
        sampleBuf[1] = samples[begin * frameStride + 1];
        int val = readSample(sampleBuf, sampleWidth) * sign;
        if (val >= midLevel * sign) {
          candidatePositions[candidateCount++] = begin;
        }
        begin++;
      } while (begin < finish);
    }

    if (mode == 0) {
      int threshold = (upperLevel - lowerLevel) / 10;
      candidateCount = 0;
      byte[] sampleBuf = new byte[]{1, 2, 3, 4};
      do {
        sampleBuf[0] = samples[begin * frameStride];
        sampleBuf[1] = samples[begin * frameStride + 1];
        int val = readSample(sampleBuf, sampleWidth);
        if (val < midLevel + threshold && val > midLevel - threshold) {
          candidatePositions[candidateCount++] = begin;
        }
        begin++;
      } while (begin < finish);
    }
  }

  private boolean groupCandidateRuns(int collapseMode)
  {
    runCount = 0;
    byte[] sampleBuf = new byte[]{1, 2, 3, 4};
    int prevPos = candidatePositions[0];
    int jumpCount = 0;
    // A quarter of the way from midLevel to upperLevel: 120 and 200 give 140.
    int jumpThreshold = (upperLevel - midLevel) / 4 + midLevel;
    runLengths[0] = 1;

    // Adjacent positions lengthen the current run; after a gap, mode 0, or more than two samples
    // above jumpThreshold, starts a new run, otherwise the current run restarts at 1.
    for (int k = 1; k < candidateCount - 1; k++) {
      int pos = candidatePositions[k];
      sampleBuf[0] = samples[pos * frameStride];
      sampleBuf[1] = samples[pos * frameStride + 1];
      if (abs(readSample(sampleBuf, sampleWidth)) > jumpThreshold) {
        jumpCount++;
      }
      if (pos == prevPos + 1) {
        runLengths[runCount]++;
        prevPos = pos;
      } else {
        if (collapseMode == 0 || jumpCount > 2) {
          runCount++;
          runLengths[runCount] = 1;
          prevPos = pos;
        } else {
          runLengths[runCount] = 1;
          prevPos = pos;
        }
      }
    }

    // decodeRuns reads only indices below runCount, so the run still open at runLengths[runCount]
    // is not decoded.
    runStart = 0;
    // Each run longer than 30 within ten runs of runStart moves runStart past it: lengths 5, 40, 8
    // give runStart 2.
    for (int k = 0; k < runCount; k++) {
      if (runLengths[k] > minRunLength && k + 1 - runStart < 10) {
        runStart = k + 1;
      }
    }

    return true;
  }

  private int classifyBand(int value)
  {
    // Examples: 15 and 12 give 0, 8 gives 1, 5 and 20 give -1.
    if (value < zeroBandHighLimit && value >= zeroBandLowLimit) return 0;
    if (value < oneBandHighLimit && value > oneBandLowLimit) return 1;
    return -1;
  }

  private boolean decodeRuns()
  {
    byte[] bitBuf = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
    int bitCount = 0;
    decodedLength = 0;

    for (int k = runStart; k < runCount; k++) {
      int len = runLengths[k];
      int bit = classifyBand(len);
      // Run lengths outside both bands are dropped without adding a bit.
      if (bit < 0) continue;
      bitBuf[bitCount++] = (byte)bit;
      if (bitCount < 10) continue;
      // Ten bits per byte: start bit, eight data bits, stop bit
      byte byteVal = 0;
      // Data bits 1 to 8 are packed most significant first: bits 0,0,1,0,0,0,0,0,1,1 give 0x41.
      for (int b = 1; b < 9; b++) {
        byteVal = (byte)((byteVal << 1) + bitBuf[b]);
      }
      decodedBytes[decodedLength++] = byteVal;
      for (int t = 0; t < bitCount - 10; t++) {
        bitBuf[0] = bitBuf[t + 10];
      }
      // bitCount is exactly ten whenever this point is reached, so the next byte starts from an
      // empty bit count.
      bitCount -= 10;
      if (decodedLength >= bufferLength) return true;
    }

    return true;
  }

  private boolean validateFrame()
  {
    byte[] lenBuf = new byte[]{0, 1};

    if (decodedLength < 4) return false;

    // Frames starting CF CA are accepted as decoded, with no checksum and no header removed.
    if (decodedBytes[0] == (byte) 0xCF && decodedBytes[1] == (byte) 0xCA) {
      return true;
    }

    if (decodedLength < 5) return false;
    // Other frames need header AC, a big-endian checksum in bytes 1 and 2, and a big-endian
    // payload length in bytes 3 and 4.
    if (decodedBytes[0] != (byte) 0xAC) return false;

    lenBuf[0] = decodedBytes[4];
    lenBuf[1] = decodedBytes[3];
    // Byte 3 is the high byte: bytes 3 and 4 of 0x00 and 0x06 give a length of 6.
    int payloadLen = readUint16LE(lenBuf);

    lenBuf[0] = decodedBytes[2];
    lenBuf[1] = decodedBytes[1];
    int checksum = readUint16LE(lenBuf);

    // The five header bytes plus the full payload must have been decoded.
    if (decodedLength < payloadLen + 5) return false;

    String hexStr = toHex(decodedBytes, 5, payloadLen);
    // Checksum.compute runs over the hex text of the payload, which starts after the five header
    // bytes.
    int computed = Checksum.compute(hexStr);
    if (computed != checksum) return false;

    // Moves the payload to the front so decodedBytes and decodedLength describe only the payload.
    for (int i = 0; i < payloadLen; i++) {
      decodedBytes[i] = decodedBytes[i + 5];
      decodedLength = payloadLen;
    }
    return true;
  }

  private void findPeaks()
  {
    peakCount = 0;
    int localMax = 0;
    // A fortieth of the level span: span 160 gives 4, compared against each sample's absolute
    // value.
    int threshold = (upperLevel - lowerLevel) / 40;
    byte[] sampleBuf = new byte[]{1, 2, 3, 4};
    int prevPos = -1, state = 0, idx = 0, gapCount = 0;

    do {
      sampleBuf[0] = samples[idx * frameStride];
      sampleBuf[1] = samples[idx * frameStride + sampleWidth - 1];
      localMax = abs(readSample(sampleBuf, sampleWidth));
      // Stops before writing more than maxPeaks plus one entries, which keeps peakIndices within
      // its bounds.
      if (peakCount > maxPeaks) return;

      if (localMax > threshold) {
        gapCount = 0;
        // State 0 is quiet, 1 is inside a segment; the first loud frame records a start, and later
        // loud frames update prevPos.
        if (state == 0) {
          state = 1;
          peakIndices[peakCount++] = idx;
        } else {
          prevPos = idx;
        }
      } else {
        gapCount++;
        // After more than gapLimit quiet frames, the last loud frame closes the segment.
        if (gapCount > gapLimit) {
          if (prevPos > 0 && state == 1) {
            peakIndices[peakCount++] = prevPos;
          }
          state = 0;
        }
      }
      idx++;
    } while (idx < frameCount);

    // Appends frameCount so a segment still open at the end is closed.
    peakIndices[peakCount++] = idx;
  }

  // Tries every peak segment with each of the three candidate modes until a frame validates.
  private boolean decode(byte[] data, int length)
  {
    // Works on a copy, so later changes to the caller's array do not affect decoding.
    samples = data.clone();
    dataLength = length;
    // Trailing bytes that do not fill a whole frame are ignored.
    frameCount = dataLength / frameStride;
    computeThresholds();
    findPeaks();
    // Entries are used in start/end pairs; an odd final entry is ignored.
    for (int segment = 0; segment < peakCount / 2; segment++) {
      for (int mode = 0; mode < 3; mode++) {
        // Reset before each attempt so bytes from a failed attempt do not count toward the next.
        decodedLength = 0;
        collectDirectionalPeaks(peakIndices[segment * 2], peakIndices[segment * 2 + 1], mode);
        groupCandidateRuns(mode);
        decodeRuns();
        if (validateFrame()) {
          return true;
        }
      }
    }
    return false;
  }

  private static void unusedHook()
  {
  }

  private static void unusedInit()
  {
  }
}
