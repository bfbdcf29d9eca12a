/*
 * Runs on the session's message thread and turns the messages posted to it into session state.
 * Message 1 carries a link state, 2 carries received bytes, and 5 carries toast text. Received
 * bytes are unpacked and decrypted when ApduEncrypt holds a random value. They are then written
 * into session.response, whose nonzero offset is the signal that sendCommand waits for.
 */
package com.seltarix.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltarix.api.CardRequest;
import com.seltarix.logging.Logger2;
import com.seltarix.util.HexUtil;

final class ResponseHandler extends Handler {
	private BluetoothTspSession session;
	private CardRequest status;
	ResponseHandler(BluetoothTspSession tspSession, Looper looper, CardRequest nRet) {
		super(looper);
		this.session = tspSession;
		this.status = nRet;
	}
	@Override
	public final void handleMessage(Message msg) {
	  switch (msg.what) {
	  case 1:
	    this.session.status = msg.arg1;
	    this.status.flags = this.session.status;
	    // Link state 0 is reported to the caller's handler as message 300.
	    if (this.session.status == 0) {
	      this.session.callbackHandler.sendEmptyMessage(300);
	    }
	    break;
	  case 2:
	    byte[] readBuff = (byte[])msg.obj;
	    int readLen = msg.arg1;
	    String rcvBuff = HexUtil.bytesToHex(readBuff, msg.arg1);
	    // A frame equal to the abort marker resets the session and reports message 400 instead of
	    // being stored.
	    if ((!TextUtils.isEmpty(rcvBuff)) && (BluetoothTspSession.abortMarker.equalsIgnoreCase(rcvBuff))) {
	      this.session.reset();
	      this.session.callbackHandler.sendEmptyMessage(400);
	    } else {
	      Logger2.debug(BluetoothTspSession.logTag, " rcvbuff0000=" + rcvBuff);
	      if (this.session.apduEncrypt.isHaveRandom()) {
	    		  // Encrypted replies carry 0x01 at byte 3 and ciphertext from byte 4 on; while a
	    		  // random value is held, other frames are ignored.
	    		  if (readBuff != null && readLen >= 4 && readLen <= readBuff.length && readBuff[3] == 0x01)
	  	    		{
	  	    			readLen = readLen - 3 - 1;//EncryptedLen
	  	    			byte[] encrytedData = new byte[readLen];
	  	    			System.arraycopy(readBuff, 4, encrytedData, 0, readLen);
	  	    			String strCipData=session.apduEncrypt.getDeciphStr(HexUtil.bytesToHex(encrytedData));
	  	    			byte[] tempData = strCipData == null ? null : HexUtil.hexToBytes(strCipData);
	  	    			// The decrypted hex starts with a two-byte length, so 0004AABB9000 gives
	  	    			// the 4 bytes AABB9000, copied from index 2.
	  	    			int plainLen = decodedLength(strCipData, tempData);
	  	    			int minLen = this.session.skipStatusCheck ? 0 : 2;
	  	    			if (plainLen < minLen || plainLen > this.session.response.buffer.length) {
	  	    				Logger2.debug(BluetoothTspSession.logTag, " invalid response length=" + plainLen);
	  	    				// Rejecting the length leaves response unchanged, so sendCommand keeps
	  	    				// waiting until its limit.
	  	    				break;
	  	    			}
	  	    			this.session.response.dataLength=  plainLen;
	  	    			System.arraycopy(tempData, 2, this.session.response.buffer, 0, this.session.response.dataLength);
		      			if (this.session.skipStatusCheck)
		      			{
		      				this.session.skipStatusCheck = false;
		      				session.response.offset = 0x00009000;
		      			}
		      			else
		      			{
		      				// readStatusWord's result becomes the status word, and the last two
		      				// bytes are removed from the data length.
		      				session.response.offset = HexUtil.readStatusWord(session.response.buffer,session.response.dataLength);
			      			session.response.dataLength -= 2;
		      			}
		      			Logger2.debug(BluetoothTspSession.logTag, " nRet.SW111=" + Integer.toString(session.response.offset));
	  	    		}
	      
	      } else {
	      	// Plain frames have a three-byte header, so readLen 8 leaves 5 bytes.
	      	int plainLen = readLen - 2 - 1;
	      	int minLen = this.session.skipStatusCheck ? 0 : 2;
	      	if (readBuff == null || plainLen < minLen || readLen > readBuff.length
	      			|| plainLen > this.session.response.buffer.length) {
	      		Logger2.debug(BluetoothTspSession.logTag, " invalid response length=" + plainLen);
	      		break;
	      	}
	      	this.session.response.dataLength=  plainLen;
	      	System.arraycopy(readBuff, 3, this.session.response.buffer, 0, this.session.response.dataLength);
	      	if (session.skipStatusCheck)
      		{
      			session.skipStatusCheck = false;
      			session.response.offset = 0x00009000;
      		}
	      	else
	      	{
	      		session.response.offset = HexUtil
	        	.readStatusWord(
	        	session.response.buffer, 
	          session.response.dataLength);
	      		session.response.dataLength -= 2;
	      	}

	        Logger2.debug(BluetoothTspSession.logTag, " nRet.SW000=" + session.response.offset);
	      }
	    }
	    break;
	  case 5:
	    // A duration of 0 is Toast.LENGTH_SHORT.
	    Toast.makeText(this.session.context, msg.getData().getString("toast"), 0).show();
	    break;
	  }
	}

	/**
	 * Returns the length from the first four hex digits. Returns -1 if the text is shorter than
	 * that, is not hex, or claims more bytes than follow the prefix, so "0010AABB" gives -1.
	 */
	private static int decodedLength(String strCipData, byte[] tempData) {
		if (strCipData == null || strCipData.length() < 4 || tempData == null || tempData.length < 2)
			return -1;
		int len;
		try {
			len = Integer.parseInt(strCipData.substring(0, 4), 16);
		} catch (NumberFormatException e) {
			return -1;
		}
		return len <= tempData.length - 2 ? len : -1;
	}
}
