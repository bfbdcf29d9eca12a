/*
 * Sends fixed-format commands over a shared channel and parses their hex replies. Each reader
 * builds a command from the shared class, instruction and P2 bytes, its own P1 byte and a two-byte
 * body. It converts that command to hex with HexUtil and passes it to channel.decrypt, whose
 * result is read as the reply. A reply succeeds when its third byte is "80", and the data is then
 * cut out between a fixed header and one trailing byte. The static channel is set only by the
 * private constructor with mode 0, so that constructor must have run before any reader is called.
 */
package com.seltarix.apdu;

import android.content.Context;

import com.seltarix.util.HexUtil;

public final class ApduCommands {
	private static byte byteSlotA = (byte) 0x00;
	private static byte byteSlotB = (byte) 0x00;
	private static byte byteSlotC = (byte) 0x00;
	/**
	 * P1 bytes that choose which item each reader requests; all other header bytes are shared.
	 */
	private static byte cmdReadSerialP1 = (byte) 0xB5;
	private static byte cmdReadStatusP1 = (byte) 0xB6;
	private static byte cmdReadCardNoP1 = (byte) 0x02;
	private static byte cmdReadPayloadP1 = (byte) 0x03;
	private static byte byteSlotD = (byte) 0x00;
	private static byte byteSlotE = (byte) 0x00;
	private static byte byteSlotK2 = (byte) 0x00;
	private static byte byteSlotH = (byte) 0x00;
	private static byte byteSlotO = (byte) 0x00;
	private static byte byteSlotP = (byte) 0x00;
	private static byte byteSlotQ = (byte) 0x00;
	/**
	 * Class, instruction and P2 bytes used in every command built below.
	 */
	private static byte apduClass = (byte) 0x6f; // 通道指令
	private static byte apduInstruction = (byte) 0x8f;
	private static byte apduP2 = (byte) 0x70;
	/**
	 * Shared by all readers; null until the constructor runs with mode 0.
	 */
	private static StringCrypto channel;

	
	/**
	 * Only mode 0 assigns the channel; any other mode leaves it unchanged.
	 */
	private ApduCommands(final int connectionMode, final Context context) {
		switch (connectionMode) {
			case 0:
				channel = SecureCardReader.getInstance(context);
				break;
		}
	}

	private static String readCardNumber() {
            byte[] bytCmd = {0, 0};
            byte[] bytsApdu = HexUtil.buildApdu(apduClass, apduInstruction, cmdReadCardNoP1, apduP2, bytCmd);

            String cmd = HexUtil.bytesToHex(bytsApdu);
            String cmd2 = channel.decrypt(cmd);

            String cppstring_cmd2 = cmd2;
            // Hex characters 4 to 6 are the reply's third byte. A 16-character reply returns
            // characters 10 to 13, dropping five header bytes and the last byte.
            String cppsubstr_cmd2 = cmd2.substring(4, 6);

            if (cppsubstr_cmd2.equals("80")) {
                return cppstring_cmd2.substring(10, (cppstring_cmd2.length() - 2));
            }
            return null;
	}

    /**
     * Only level 1 builds a command, with body {1, 0}.
     */
    private static String readPayload(int level) {
        byte[] bytsApdu = null;
        switch (level) {
            case 1:
                byte[] l1 = {1,0};
                bytsApdu = HexUtil.buildApdu(apduClass, apduInstruction, cmdReadPayloadP1, apduP2, l1);
                break;
        }

        String cmd = HexUtil.bytesToHex(bytsApdu);
        String cmd2 = channel.decrypt(cmd);

        String cppstring_cmd2 = cmd2;
        String cppsubstr_cmd2 = cmd2.substring(4, 6);

        if (cppsubstr_cmd2.equals("80")) {
            // Drops six header bytes (12 hex characters) and the final byte.
            return cppstring_cmd2.substring(12, (cppstring_cmd2.length() - 2));
        }
        return null;
    }

    //读取序列号

	private static String readSerialNumber() {
		byte[] bytCmd = {0,0};
		byte[] bytsApdu = HexUtil.buildApdu(apduClass,apduInstruction,cmdReadSerialP1, apduP2, bytCmd);

        String cmd = HexUtil.bytesToHex(bytsApdu);
		String cmd2 = channel.decrypt(cmd);

		String cppstring_cmd2 = cmd2;

		// A reply of 12 characters or fewer returns null before any substring call; a third byte
		// of "81" also ends in null.
		if (cmd2.length() > 12) {
                    String cppsubstr_cmd2 = cmd2.substring(4, 6);
                    if (cppsubstr_cmd2.equals("80")) {
                        return cppstring_cmd2.substring(12, cppstring_cmd2.length()-2);
                    }else if (cppsubstr_cmd2.equals("81")) {
                    }
		}

		return null;
	}

	/**
	 * Returns 0 when the third reply byte is "80" or anything other than "81". Returns -1 for
	 * "81", for a null reply, or for a reply of 12 characters or fewer.
	 */
	private static int checkStatus() {
		byte[] bytCmd = {0,0};
		byte[] bytsApdu = HexUtil.buildApdu(apduClass,apduInstruction,cmdReadStatusP1, apduP2, bytCmd);

                String cmd = HexUtil.bytesToHex(bytsApdu);
		String cmd2 = channel.decrypt(cmd);

		if (cmd2 != null) {
                    if (cmd2.length()> 12) {
                        String cppsubstr_cmd2 = cmd2.substring(4, 6);
                        if (cppsubstr_cmd2.equals("80")) {
                            return 0;
                        }else if (cppsubstr_cmd2.equals("81")) {
                        }else {
                            return 0;
                        }
                    }else {
                        return -1;
                    }
		}else {
                    return -1;
		}

		return -1;
	}

};
