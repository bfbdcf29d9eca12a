/*
 * Rebuilds card responses that arrive split over Bluetooth packets and stores each finished one in
 * tsp.result as buffer, dataLength and offset. The framing is chosen per packet from CardState
 * flags, tested in the order resetRequested, baseInitDone, libraryLoaded; a packet matching none
 * is ignored. Progress lives in the static BleTsp.writeSequence (expected length) and readSequence
 * (bytes received so far), both zero while idle. Packets must therefore be handled one at a time
 * and in order on this handler's looper. Other message kinds forward a state change, report a
 * write or end a command.
 */
package com.seltarix.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltarix.logging.Logger2;
import com.seltarix.util.CardState;
import com.seltarix.util.HexUtil;

final class BleEventHandler extends Handler {
   private BleTsp tsp;

   BleEventHandler(BleTsp tsp, Looper looper) {
      super(looper);
      this.tsp = tsp;
   }

   /**
    * Mirrors the bounds that System.arraycopy checks, so a malformed or oversized packet makes the
    * caller drop it and reset instead of throwing out of handleMessage.
    */
   private static boolean fits(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
      return src != null && dest != null && srcPos >= 0 && destPos >= 0 && length >= 0
            && length <= src.length - srcPos && length <= dest.length - destPos;
   }

   /**
    * Returns the reassembly to idle; the next packet must then start a new frame.
    */
   private static void resetSequence() {
      BleTsp.writeSequence = 0;
      BleTsp.readSequence = 0;
   }

   @Override
   public final void handleMessage(Message msg) {
      switch(msg.what) {
      case 1:
         // arg1 carries the new connection state; it is kept on tsp and forwarded to resultHandler
         // as message 200.
         tsp.connectionState = msg.arg1;
         tsp.resultHandler.obtainMessage(200, tsp.connectionState, -1).sendToTarget();
         Logger2.info(BleTsp.logTag, "BleTsp MESSAGE_STATE_CHANGE: mStatus=" + tsp.connectionState);
         break;
      case 2:
         byte[] recBuf = (byte[])msg.obj;
         if (CardState.resetRequested) {
            // A length header is read only when idle, with both counters equal. Bytes 3 and 4 give
            // the length low byte first, so 0x1A 0x00 gives 26, and the whole frame is that length
            // plus 6.
            if (recBuf.length >= 5 && (recBuf[0] & 255) == 111 && BleTsp.readSequence == BleTsp.writeSequence) {
               BleTsp.writeSequence = ((recBuf[4] & 255) << 8) + (recBuf[3] & 255);
               if (tsp.debugEnabled) {
                  Logger2.error(BleTsp.logTag, "BLE_APDU_LEN = " + BleTsp.writeSequence);
               }
            }

            // No header has been seen, so a stray continuation packet is dropped.
            if (BleTsp.writeSequence == 0) {
               BleTsp.writeSequence = 0;
               BleTsp.readSequence = 0;
               break;
            }

            // Rejects frames whose total of length plus 6 would not fit the result buffer.
            if (BleTsp.writeSequence + 6 > tsp.result.buffer.length) {
               resetSequence();
               break;
            }

            // A length of 14 or less makes a frame of at most 20 bytes, so it fits in one packet
            // and is finished here.
            if (BleTsp.writeSequence <= 14) {
               tsp.rxBuffer = new byte[BleTsp.writeSequence + 6];
               if (!fits(recBuf, 0, tsp.rxBuffer, 0, BleTsp.writeSequence + 6)) {
                  resetSequence();
                  break;
               }
               BleTsp.readSequence = BleTsp.writeSequence + 6;
               System.arraycopy(recBuf, 0, tsp.rxBuffer, 0, BleTsp.readSequence);
               // When byte 1 matches tsp.headerCode1, the payload after the 6-byte header is
               // copied out. For length 10 that is 9 bytes from index 6, and dataLength ends at 7
               // with the last two bytes left out and the untrimmed 9 passed to
               // HexUtil.readStatusWord.
               if ((tsp.rxBuffer[1] & 255) == (tsp.headerCode1 & 255)) {
                  tsp.result.dataLength = BleTsp.writeSequence - 1;
                  System.arraycopy(tsp.rxBuffer, 6, tsp.result.buffer, 0, BleTsp.writeSequence - 1);
                  BleTsp.writeSequence = 0;
                  BleTsp.readSequence = 0;
                  tsp.result.dataLength -= 2;
                  tsp.result.offset = HexUtil.readStatusWord(tsp.result.buffer, tsp.result.dataLength + 2);
                  if (tsp.debugEnabled) {
                     Logger2.error(BleTsp.logTag, "rec passthrough nRet.SW = " + tsp.result.offset);
                  }
               } else {
                  // Otherwise the whole raw frame becomes the result, with a fixed value in
                  // result.offset.
                  tsp.result.dataLength = BleTsp.readSequence;
                  System.arraycopy(tsp.rxBuffer, 0, tsp.result.buffer, 0, BleTsp.readSequence);
                  BleTsp.writeSequence = 0;
                  BleTsp.readSequence = 0;
                  tsp.result.offset = 36865;
               }
               break;
            }

            // First packet of a longer frame: its first 20 bytes open a buffer sized length plus
            // 6.
            if (BleTsp.readSequence == 0) {
               tsp.rxBuffer = new byte[BleTsp.writeSequence + 6];
               if (!fits(recBuf, 0, tsp.rxBuffer, 0, 20)) {
                  resetSequence();
                  break;
               }
               System.arraycopy(recBuf, 0, tsp.rxBuffer, 0, 20);
               BleTsp.readSequence += 20;
               break;
            }

            // Last packet, once no more than 20 bytes remain; for length 40 the 46-byte frame
            // takes 20, then 20, then 6.
            if (BleTsp.writeSequence + 6 - BleTsp.readSequence <= 20) {
               if (!fits(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, BleTsp.writeSequence + 6 - BleTsp.readSequence)) {
                  resetSequence();
                  break;
               }
               System.arraycopy(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, BleTsp.writeSequence + 6 - BleTsp.readSequence);
               if (tsp.debugEnabled) {
                  Logger2.error(BleTsp.logTag, "rec apdu_byte = " + HexUtil.toHexString(tsp.rxBuffer));
               }

               if ((tsp.rxBuffer[1] & 255) == (tsp.headerCode1 & 255)) {
                  tsp.result.dataLength = BleTsp.writeSequence - 1;
                  System.arraycopy(tsp.rxBuffer, 6, tsp.result.buffer, 0, BleTsp.writeSequence - 1);
                  BleTsp.writeSequence = 0;
                  BleTsp.readSequence = 0;
                  tsp.result.dataLength -= 2;
                  tsp.result.offset = HexUtil.readStatusWord(tsp.result.buffer, tsp.result.dataLength + 2);
                  if (tsp.debugEnabled) {
                     Logger2.error(BleTsp.logTag, "rec passthrough nRet.SW = " + tsp.result.offset);
                  }
               } else {
                  tsp.result.dataLength = BleTsp.writeSequence + 6;
                  System.arraycopy(tsp.rxBuffer, 0, tsp.result.buffer, 0, BleTsp.writeSequence + 6);
                  BleTsp.writeSequence = 0;
                  BleTsp.readSequence = 0;
                  tsp.result.offset = 36865;
                  if (tsp.debugEnabled) {
                     Logger2.error(BleTsp.logTag, "rec  apdu_byte len = " + tsp.result.dataLength);
                  }
               }
            } else {
               // Middle packet: exactly 20 more bytes are appended.
               if (!fits(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, 20)) {
                  resetSequence();
                  break;
               }
               System.arraycopy(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, 20);
               BleTsp.readSequence += 20;
            }
         } else if (CardState.baseInitDone) {
            int bRead = recBuf.length;
            // Here the header is byte 82 at the start of a packet while idle, with bytes 1 and 2
            // giving the payload length high byte first. writeSequence also counts the 3 header
            // bytes, so 0x00 0x05 gives 8.
            if (BleTsp.readSequence == 0 && bRead >= 3 && (recBuf[0] & 255) == 82) {
               BleTsp.writeSequence = 3 + (recBuf[2] & 255) + ((recBuf[1] & 255) << 8);
               if (BleTsp.writeSequence - 3 > tsp.result.buffer.length) {
                  resetSequence();
                  break;
               }
               tsp.rxBuffer = new byte[BleTsp.writeSequence + 3];
            }

            // Packets are appended whole here, not in the fixed 20-byte steps of the other
            // branches.
            if (tsp.rxBuffer != null) {
               if (!fits(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, bRead)) {
                  resetSequence();
                  break;
               }
               System.arraycopy(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, bRead);
               BleTsp.readSequence += bRead;
            }

            // The frame is done when the byte count reaches the expected total; the 3-byte header
            // is then shifted out so the payload starts at index 0.
            if (BleTsp.readSequence == BleTsp.writeSequence && BleTsp.readSequence != 0) {
               System.arraycopy(tsp.rxBuffer, 3, tsp.rxBuffer, 0, BleTsp.readSequence - 3);
               if (tsp.session.enabled) {
                  String resultStr;
                  // With a session active, a first payload byte of 1 marks the rest as enciphered.
                  // It is passed to apduEncryptor as hex, and the first 4 characters of the
                  // deciphered hex give the length of the data that follows, so 0010 copies 16
                  // bytes from byte index 2.
                  if (tsp.rxBuffer[0] == 1) {
                     byte[] apdu_buf = new byte[BleTsp.readSequence - 1 - 3];
                     System.arraycopy(tsp.rxBuffer, 1, apdu_buf, 0, BleTsp.readSequence - 1 - 3);
                     resultStr = tsp.apduEncryptor.getDeciphStr(HexUtil.toHexString(apdu_buf));
                     byte[] resultByte = HexUtil.hexToBytes(resultStr);
                     String lenStr = resultStr.substring(0, 4);
                     tsp.result.dataLength = Integer.parseInt(lenStr, 16);
                     if (!fits(resultByte, 2, tsp.result.buffer, 0, tsp.result.dataLength)) {
                        resetSequence();
                        break;
                     }
                     System.arraycopy(resultByte, 2, tsp.result.buffer, 0, tsp.result.dataLength);
                     // If a zero-length payload was sent, completeResponse(false) runs and a fixed
                     // value goes into result.offset instead of a status word read from the data.
                     if (tsp.zeroPayloadSent) {
                        tsp.completeResponse(false);
                        tsp.result.offset = 36864;
                     } else {
                        tsp.result.dataLength -= 2;
                        tsp.result.offset = HexUtil.readStatusWord(tsp.result.buffer, tsp.result.dataLength + 2);
                     }
                  } else {
                     tsp.result.dataLength = BleTsp.readSequence - 3;
                     System.arraycopy(tsp.rxBuffer, 0, tsp.result.buffer, 0, BleTsp.readSequence - 3);
                     if (tsp.zeroPayloadSent) {
                        tsp.completeResponse(false);
                        tsp.result.offset = 36864;
                     } else {
                        tsp.result.dataLength -= 2;
                        tsp.result.offset = HexUtil.readStatusWord(tsp.result.buffer, tsp.result.dataLength + 2);
                     }
                  }
               } else {
                  // Without a session the payload is used as received; for the 8-byte example
                  // above dataLength is 5, then 3 once the last two bytes are left out.
                  tsp.result.dataLength = BleTsp.readSequence - 3;
                  System.arraycopy(tsp.rxBuffer, 0, tsp.result.buffer, 0, BleTsp.readSequence - 3);
                  if (tsp.zeroPayloadSent) {
                     tsp.completeResponse(false);
                     tsp.result.offset = 36864;
                  } else {
                     tsp.result.dataLength -= 2;
                     tsp.result.offset = HexUtil.readStatusWord(tsp.result.buffer, tsp.result.dataLength + 2);
                  }
               }

               BleTsp.writeSequence = 0;
               BleTsp.readSequence = 0;
            }
         } else if (CardState.libraryLoaded) {
            // This framing uses the same byte-82 header, but writeSequence is the payload length
            // plus 2 and does not count the header.
            if (recBuf.length >= 3 && (recBuf[0] & 255) == 82 && BleTsp.readSequence == BleTsp.writeSequence) {
               BleTsp.writeSequence = 2 + (recBuf[2] & 255) + ((recBuf[1] & 255) << 8);
               if (tsp.debugEnabled) {
                  Logger2.error(BleTsp.logTag, "BLE_APDU_LEN = " + BleTsp.writeSequence);
               }
            }

            if (BleTsp.writeSequence == 0) {
               BleTsp.writeSequence = 0;
               BleTsp.readSequence = 0;
               break;
            }

            if (BleTsp.writeSequence > tsp.result.buffer.length) {
               resetSequence();
               break;
            }

            // Payloads of up to 15 bytes come in one packet and are copied straight from index 3
            // into the result.
            if (BleTsp.writeSequence - 2 <= 15) {
               tsp.rxBuffer = new byte[BleTsp.writeSequence];
               if (!fits(recBuf, 3, tsp.result.buffer, 0, BleTsp.writeSequence - 2)) {
                  resetSequence();
                  break;
               }
               System.arraycopy(recBuf, 3, tsp.result.buffer, 0, BleTsp.writeSequence - 2);
               tsp.result.dataLength = BleTsp.writeSequence - 2;
               tsp.result.dataLength -= 2;
               tsp.result.offset = HexUtil.readStatusWord(tsp.result.buffer, tsp.result.dataLength + 2);
               BleTsp.writeSequence = 0;
               BleTsp.readSequence = 0;
               break;
            }

            // The first packet of a longer frame gives 17 payload bytes after its 3-byte header.
            if (BleTsp.readSequence == 0) {
               tsp.rxBuffer = new byte[BleTsp.writeSequence];
               if (!fits(recBuf, 3, tsp.rxBuffer, 0, 17)) {
                  resetSequence();
                  break;
               }
               System.arraycopy(recBuf, 3, tsp.rxBuffer, 0, 17);
               BleTsp.readSequence += 17;
               break;
            }

            // For payload length 40, writeSequence is 42: 17 bytes, then 20 (37 in total), then
            // the last 5 end the frame with dataLength 38.
            if (BleTsp.writeSequence - BleTsp.readSequence <= 20) {
               if (!fits(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, BleTsp.writeSequence - BleTsp.readSequence)) {
                  resetSequence();
                  break;
               }
               System.arraycopy(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, BleTsp.writeSequence - BleTsp.readSequence);
               BleTsp.readSequence = BleTsp.writeSequence;
               tsp.result.dataLength = BleTsp.readSequence - 2;
               System.arraycopy(tsp.rxBuffer, 0, tsp.result.buffer, 0, BleTsp.readSequence);
               tsp.result.dataLength -= 2;
               tsp.result.offset = HexUtil.readStatusWord(tsp.result.buffer, tsp.result.dataLength + 2);
               BleTsp.writeSequence = 0;
               BleTsp.readSequence = 0;
               break;
            }

            if (!fits(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, 20)) {
               resetSequence();
               break;
            }
            System.arraycopy(recBuf, 0, tsp.rxBuffer, BleTsp.readSequence, 20);
            BleTsp.readSequence += 20;
            break;
         }
         break;
      case 3:
         // arg1 is passed to BleTsp.onWriteAck unchanged.
         BleTsp.onWriteAck(msg.arg1);
         break;
      case 6:
         // Ends the current command through tsp.finishCommand(true).
         tsp.finishCommand(true);
         break;
      case 7:
         // The object is relayed under the same what code; the cases after it only break.
         tsp.resultHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
      case 4:
      case 5:
      default:
         break;
      }

   }
}
