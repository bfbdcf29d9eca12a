/*
 * Builds ISO 7816 style APDU commands as hex strings, sends each through a DeviceController, and
 * turns the card's answer into an int result or a hex string. Most methods pass a CardRequest
 * straight to transmit and read DataBuffer.offset as the status word, returning 0 for 0x9000 and
 * the status word otherwise. Replies of 61XX are followed by a GET RESPONSE, and some 6CXX replies
 * by a resend with the length the card asked for. For RSA-wrapped transfers, the card's public key
 * is read with 80F4 and checked against rootKeyHex through a SHA-1 digest, and only then used to
 * encrypt a padded block. encrypt, writeTlvData and readCardInfo use the static readerHandle, so
 * setReader has to run before them.
 */
package com.seltarix.apdu;

import android.content.Context;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.ble.DeviceController;
import com.seltarix.data.CommonConstants;
import com.seltarix.logging.Logger2;
import com.seltarix.util.CommandEncryptor;
import com.seltarix.util.HexUtil;

import java.util.Arrays;

/**
 * Implements StringCrypto through encrypt and decrypt, and CommonConstants. The constructor is
 * private, and getInstance is the only place that creates an instance.
 */
public final class SmartCardCommands implements StringCrypto, CommonConstants {

	// 指令常量
	private static final String CLA_80 = "80";
	private static final String CLA_04 = "04";
	private static final String CLA_02 = "02";
	private static final String INS_A4 = "A4";
	private static final String INS_B4 = "B4";
	private static final String INS_D4 = "D4";
	private static final String INS_B0 = "B0";
	private static final String ZERO_BYTE = "00";
	private static final String INS_F4 = "F4";
	private static final String INS_F6 = "F6";
	private static final String INS_52 = "52";
	private static final String INS_AF = "AF";
	private static final String INS_CE = "CE";
	private static final String INS_8D = "8D";
	private static final String ZERO_BYTE_3 = "00";
	private static final String ONE_BYTE = "01";
	private static final String TWO_BYTE = "02";
	private static final String THREE_BYTE = "03";
	private static final String CLA_80_ALT = "80";
	private static final String FF_BYTE = "FF";
	private static final String TAG_82_ALT = "82";
	private static final String TAG_83_ALT = "83";
	private static final String TAG_84_ALT = "84";
	private static final String FILE_SELECT_HEX = "0000020474F0F1020000FF";
	private static final String EMPTY_FILL_HEX = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
	private static final String FILE_DATA_HEX = "00000300A0F0F1030000FF";
	private static final String CERT_IMPORT_HEX = "5572616E7553616665204B657920312E32000000000000004E010000190000004842000001000000010000000E0000004E0100009C0000000000000038010000484220313233343536373800CDABBADC383530333230323437313233000000000D0400000A0000000000000005000000000000000800000001000000000A000000000000000A000F000000060100010000000000000000000000000000000000";
	private static final String IMPORT_HEADER_HEX = "5572616E7553616665204B657920312E320000005031315F4F70656E544F4B45";
	private static final String FILE_DATA_HEX2 = "0000040004F0F1040000FF";
	private static final String DEFAULT_HEADER_HEX = "00300000";
	private static int counter;
	private static int defaultSlot = 5;

	/**
	 * Byte length of the card's public key and of the RSA block built around it: 128 bytes, which
	 * is 256 hex digits. Key bytes are copied from offset 2 of the 80F4 response.
	 */
	private static final int BLOCK_SIZE = 128;

	private static int defaultKeyIndex = 6;
	private static int defaultBlock = 8;

	private static final String INS_D6 = "D6";
	private static final String INS_B2 = "B2";
	private static final String INS_E2 = "E2";
	private static final String INS_DC = "DC";
	private static final String INS_C0 = "C0";
	private static final String INS_A2 = "A2";
	private static final String INS_5E = "5E";
	private static final String P2_0B = "0B";
	private static final String P2_0A = "0A";
	private static final String INS_CA = "CA";

	private static final String TAG_82 = "82";
	private static final String TAG_83 = "83";
	private static final String TAG_84 = "84";
	private static final String TAG_8A = "8A";
	private static final String TAG_86 = "86";

	private static final String CMD_32 = "32";
	private static final String ZERO_BYTE_2 = "00";
	private static final String TAG_30 = "30";
	private static final String INS_EE = "EE";
	private static final String TAG_34 = "34";
	private static final String TAG_88 = "88";
	private static final String P2_20 = "20";
	private static final String INS_2A = "2A";
	private static final String INS_84 = "84";
	private static final String INS_E0 = "E0";
	private static final String INS_C6 = "C6";
	private static final String INS_C2 = "C2";
	private static final String INS_F2 = "F2";

	private static int retryDefault = 10;
	/**
	 * Reader used by the methods that take no CardRequest (encrypt, writeTlvData, readCardInfo).
	 * It stays null until setReader stores one.
	 */
	private static CardRequest readerHandle;
	// 根密钥
    private static String rootKeyHex = "BF453588483B48FE6E7B032DBFD7D1FCF23A63568E3995D4EA42B1D9988993CA5E05AA00865B52DE36ED9C52F98F266190C347FF51D98AB0C8EA960C066F66541D0F21F33518517F09E65067130F81B4C696405DF1965AEF7921353269CA5B9339E515DFC8C995D9478E4F94D66A1F69D93C0967F4F13D02BA9A0302C77924D1";
	 /**
	  * The top stack frame of an exception made in this static initializer belongs to this class,
	  * so this yields the class's own fully-qualified name. getInstance also locks on this string.
	  */
	 private static String TAG_CLASS = new Exception().getStackTrace()[0]
			.getClassName();
	 /**
	  * Log tag built from the class name in angle brackets, for example
	  * "<com.seltarix.apdu.SmartCardCommands>".
	  */
	 private static String logTag = "<" + TAG_CLASS + ">";
	
	// 单例对象
	private static SmartCardCommands instance = null;
	private boolean initialized;
	private byte[] buffer;
	/**
	 * readFileData appends certificate hex here on every call, and no method in this class resets
	 * it, so a second read adds to the first.
	 */
	private String certAll = "";
	/**
	 * Every APDU in this class goes through this controller, which also backs readStoredValue.
	 */
	private DeviceController deviceStore = new DeviceController();

	/**
	 * 私有构造方法
	 */
	private SmartCardCommands() {
	}

	/**
	 * 建立安全通道
	 */
	private int initSecureChannel(CardRequest reader) {
		// Sends one fixed command. A transport error is returned first; otherwise any status other
		// than 0x9000 is returned as the result, so 0 means the card accepted it.
		DataBuffer retData = new DataBuffer();
		String strCommand = "003382A606800104820112";
		int nRet = transmit(reader, strCommand, retData);
		if (0 != nRet)
			return nRet;
		else if (retData.offset != 0x9000) {
			return retData.offset;
		}
		return nRet;
	}

	/**
	 * 发送校验数据，可选加密
	 */
	private int sendEncryptedData(CardRequest reader, byte shouldEncrypt,
			byte p1, String data, byte key, byte encryptionAlgorithm) {
		String strCommand = "";
		int nRet = 0;
		// This check runs before any I/O, so a missing reader never reaches transmit.
		if (reader == null) {
			nRet = 268435459;
			return nRet;
		}
		DataBuffer retData = new DataBuffer();
		if (shouldEncrypt == 0) {
			// Algorithm 1 treats data as text. It is converted with stringToHex and Lc is the
			// character count, so "1234" is sent with Lc 04.
			if (encryptionAlgorithm == 1) {
				strCommand = ZERO_BYTE + P2_20 + HexUtil.toHex(0, 2)
						+ HexUtil.toHex(p1, 2)
						+ HexUtil.toHex(data.length(), 2)
						+ HexUtil.stringToHex(data);
			} else {
				// Algorithm 8 sends a fixed command that does not use p1 or data.
				if (encryptionAlgorithm == 8) {
					strCommand = DEFAULT_HEADER_HEX
							+ TWO_BYTE + "1E" + "08";
				} else {
					// Here data is already hex, so Lc is half its length: "313233" gives Lc 03.
					strCommand = ZERO_BYTE + P2_20 + HexUtil.toHex(0, 2)
							+ HexUtil.toHex(p1, 2)
							+ HexUtil.toHex(data.length() / 2, 2) + data;
				}
			}
		} else {
			DataBuffer retData1 = new DataBuffer();
			CommandEncryptor crypto = new CommandEncryptor();

			// RSA path. Read the card's public key, verify it against the root key, then send the
			// data padded and encrypted under it.
			if (encryptionAlgorithm == 3) { // RSA 加密
				// 获取 ROOT 公钥
				String rootKey = rootKeyHex; // 根密钥

				String pubKey = null;// 本次数据的公钥
				String midKey = null;
				DataBuffer retData2 = new DataBuffer();

				// The do { } while (false) block lets each failed step break out to the single
				// pubKey == null check below.
				do {
					if (transmit(reader, CLA_80 + INS_F4 + HexUtil.toHex(0, 2)
							+ ONE_BYTE + HexUtil.toHex(0, 2), retData2) != 0)
						break;
					else if (retData2.offset != 0x9000)
						break;

					// Asks for the key record with Le 0x87. A 6A82 reply triggers 80F6 and then
					// one more request; any other non-9000 status gives up.
					if (transmit(reader, CLA_80 + INS_F4 + HexUtil.toHex(0, 2)
							+ ZERO_BYTE + HexUtil.toHex(0x87, 2), retData2) != 0)
						break;
					if (retData2.offset == 0x6a82) {
						if (transmit(reader, CLA_80 + INS_F6 + HexUtil.toHex(0, 2)
								+ ZERO_BYTE + ZERO_BYTE, retData2) != 0)
							break;
						else if (retData2.offset != 0x9000)
							break;
						if (transmit(reader, CLA_80 + INS_F4 + HexUtil.toHex(0, 2)
								+ ZERO_BYTE + HexUtil.toHex(0x87, 2), retData2) != 0)
							break;
						else if (retData2.offset != 0x9000)
							break;
					} else if (retData2.offset != 0x9000)
						break;

					byte[] tempBytes = new byte[BLOCK_SIZE];
					HexUtil.copyBytes(tempBytes, retData2.buffer, 0, 2,
							BLOCK_SIZE);
					pubKey = HexUtil.hexOf(tempBytes);

					// 验证密钥
					if (verifyKey(reader, rootKey,
							HexUtil.bytesToHexString(retData2.buffer,
									retData2.dataLength)) != 0) {
						pubKey = null;
					}
				} while (false);

				if (pubKey == null) {
					nRet = 268435457;
					return nRet;
				}

				// Pad block: 00 02 followed by FF bytes. Its tail is replaced by the payload
				// below, so the block stays 128 bytes.
				byte[] tempBytes = new byte[BLOCK_SIZE];
				Arrays.fill(tempBytes, (byte) 0xFF);
				tempBytes[0] = 0x00;
				tempBytes[1] = 0x02;
				midKey = HexUtil.hexOf(tempBytes); // 填充字符串

				// GET CHALLENGE for 4 random bytes. They are appended to the payload and bind the
				// cryptogram to this exchange.
				strCommand = "0084" + HexUtil.toHex(0, 2) + HexUtil.toHex(0, 2)
						+ HexUtil.toHex(4, 2);
				nRet = transmit(reader, strCommand, retData1);
				if (nRet == 0) {
					if (retData1.offset != 0x9000) {
						return retData1.offset;
					} else {
						byte[] rnd = new byte[retData1.dataLength];
						HexUtil.copyBytes(rnd, retData1.buffer, 0, 0, retData1.dataLength);
						// The payload is 00 || length || data || random. For 4 data bytes and a
						// 4-byte random, that is 10 bytes (20 hex digits), so the first 118 bytes
						// of the pad block are kept.
						String padded = "00" + HexUtil.toHex(data.length() / 2, 2)
								+ data + HexUtil.hexOf(rnd);
						// 获取加密结果
						midKey = RsaCipher.rsaCryptWithPublicKey(
								HexUtil.hexToBytes(midKey.substring(0, midKey.length()
										- padded.length()) + padded), pubKey, (byte) 0);
						// Final command: CLA 04, INS 20, P1 00, P2 set to p1, Lc set to the
						// cryptogram length, then the cryptogram.
						strCommand = "0420" + HexUtil.toHex(0, 2)
								+ HexUtil.toHex(p1, 2)
								+ HexUtil.toHex(midKey.length() / 2, 2)
								+ midKey;
					}
				} else {
					return nRet;
				}
			} else {
				// The non-RSA path asks for an 8-byte challenge, which is passed as the first
				// argument to CommandEncryptor.
				strCommand = "0084" + HexUtil.toHex(0, 2) + HexUtil.toHex(0, 2)
						+ HexUtil.toHex(8, 2);
				nRet = transmit(reader, strCommand, retData1);
				if (nRet == 0) {
					if (retData1.offset != 0x9000) {
						return retData1.offset;
					} else {
						byte[] tempBytes = new byte[retData1.dataLength];
						HexUtil.copyBytes(tempBytes, retData1.buffer, 0, 0,
								retData1.dataLength);
						String random = HexUtil.hexOf(tempBytes);
						String strDes;
						// Algorithm 2 uses encryptWithMode. Otherwise key 4 converts text data to
						// hex before encrypting, and any other key encrypts data unchanged.
						if (encryptionAlgorithm == 2) {
							strDes = crypto.encryptWithMode(random, data, true);
						} else {
							if (key == 4) {
								strDes = crypto.encrypt(random,
										HexUtil.stringToHex(data), true);
							} else {
								strDes = crypto.encrypt(random, data, true);
							}

						}
						strCommand = "0420" + HexUtil.toHex(0, 2)
								+ HexUtil.toHex(p1, 2)
								+ HexUtil.toHex(strDes.length() / 2, 2)
								+ strDes;
					}
				} else {
					return nRet;
				}
			}
		}
		// Sends whichever command the branches built. A transport error passes through, and any
		// status other than 0x9000 becomes the result.
		nRet = transmit(reader, strCommand, retData);
		if (0 == nRet) {
			if (retData.offset != 0x9000) {
				nRet = retData.offset;
			} else
				nRet = 0;
		}
		return nRet;
	}

	/**
	 * 发送签名数据命令组织
	 */
	private int sendSignedData(CardRequest reader, byte shouldSignData,
			byte[] data, int dataLength) {
		String strCommand = "";
		int nRet = 0;
		// dataLength has to be a multiple of 64, so 0, 64 and 128 pass and 100 is rejected before
		// anything is sent.
		if (reader == null || data == null || dataLength % 64 != 0) {
			nRet = 268435459;
		} else {
			DataBuffer retData = new DataBuffer();
			byte[] bytes = new byte[dataLength];
			// With zero length only the header is sent, for example "002A908100".
			if (dataLength == 0) {
				strCommand = "002A" + "9081"
						+ HexUtil.toHex(dataLength, 2);
			} else {
				HexUtil.copyBytes(bytes, data, 0, 0, dataLength);
				// For 128 bytes the command is "002A908180" followed by 256 hex digits of data.
				strCommand = "002A" + "9081"
						+ HexUtil.toHex(dataLength, 2);
				strCommand = strCommand + HexUtil.hexOf(bytes);
			}
			nRet = transmit(reader, strCommand, retData);
			if (0 == nRet) {
				if (retData.offset != 0x9000) {
					nRet = retData.offset;
				} else
					nRet = 0;
			}

		}
		return nRet;
	}

	/**
	 * 发送签名数据命令组织
	 */
	private int sendSecureData(CardRequest reader, byte type, byte[] data,
			int dataLength, DataBuffer retData) {
		String strCommand = "";
		int nRet = 0;
		if (reader == null || data == null) {
			nRet = 268435459;
		} else {
			byte[] bytes = new byte[dataLength];
			HexUtil.copyBytes(bytes, data, 0, 0, dataLength);
			// Lc is dataLength as one byte. The data bytes follow only when the length is
			// non-zero.
			strCommand = "002A" + "9080" + HexUtil.toHex(dataLength, 2);
			if (dataLength != 0) {
				strCommand = strCommand + HexUtil.hexOf(bytes);
			}
			nRet = transmit(reader, strCommand, retData);
			// Only a negative transport result stops here. A non-61XX status still leaves nRet at
			// 0, so the caller has to read retData.offset.
			if (nRet < 0)
				return nRet;
			else if ((retData.offset & 0xff00) == 0x6100) {
				retData.dataLength = retData.offset & 0xff;
				nRet = getResponse(reader, retData);
				if (nRet < 0)
					return nRet;
				else if (retData.offset != 0x9000) {
					return retData.offset;
				}
				nRet = 0;
			}
		}
		return nRet;
	}

	/**
	 * 选择DF目录下的应用程序文件
	 */
	private int selectFile(CardRequest reader, int serialNumber) {
		int nRet = 0;
		// The file id has to fit in two bytes and cannot be 0.
		if (reader == null || serialNumber > 65535 || serialNumber == 0) {
			nRet = 268435459;
		} else {
			DataBuffer retData = new DataBuffer();
			// SELECT with P1P2 0000 and a 2-byte id. For id 0x3F00 the command is "00A4000002"
			// followed by "3F00".
			String strCommand = ZERO_BYTE + INS_A4 + HexUtil.toHex(0, 2)
					+ HexUtil.toHex(0, 2) + HexUtil.toHex(2, 2)
					+ HexUtil.toHex(serialNumber, 4);
			nRet = transmit(reader, strCommand, retData);
			if (0 == nRet) {
				// 36864 is 0x9000. A 61XX reply also counts as success, and its pending data is
				// not fetched.
				if (retData.offset != 36864 && (retData.offset & 0xFF00) != 0x6100) {
					nRet = retData.offset;
				} else
					nRet = 0;
			}
		}
		return nRet;
	}

	/**
	 * 创建密钥文件
	 */
	private int initKeyFile(CardRequest reader, int fileId, byte keyType) {
		int nRet = 0;
		// Only key types 0 and 1 are accepted. They differ only in P2.
		if (reader == null || (keyType != 0 && keyType != 1))
			nRet = 268435459;
		else {
			DataBuffer retData = new DataBuffer();
			// For example, fileId 0x0001 with keyType 1 gives "80EE000102" followed by "0001".
			String strCommand = keyType == 0 ? (CLA_80 + INS_EE
					+ HexUtil.toHex(0, 2) + HexUtil.toHex(0, 2)
					+ HexUtil.toHex(2, 2) + HexUtil.toHex(fileId, 4))
					: (CLA_80 + INS_EE + HexUtil.toHex(0, 2) + HexUtil.toHex(1, 2)
							+ HexUtil.toHex(2, 2) + HexUtil.toHex(fileId, 4));
			nRet = transmit(reader, strCommand, retData);
			if (0 == nRet) {
				if (retData.offset != 0x9000) {
					nRet = retData.offset;
				} else
					nRet = 0;
			}
		}
		return nRet;
	}

	/**
	 * 创建应用程序文件
	 */
	private int createFile(CardRequest reader, int identifier, int dfID,
			int dataLen, int EFKeyID, int Attrib1, int Attrib2, int Attrib3,
			int Attrib4) {
		int nRet = 0;
		if (reader == null) {
			nRet = 268435459;
		} else {
			// Layout: identifier (1 byte), dfID (2), dataLen (2), EFKeyID (1), four attribute
			// bytes, and a trailing 00. That is 12 bytes, so Lc is 0C.
			String strFCX = HexUtil.toHex(identifier, 2)
					+ HexUtil.toHex(dfID, 4) // 文件标识
					+ HexUtil.toHex(dataLen, 4) // 文件大小
					+ HexUtil.toHex(EFKeyID, 2);
			String bytes = HexUtil.toHex(Attrib1, 2)
					+ HexUtil.toHex(Attrib2, 2)
					+ HexUtil.toHex(Attrib3, 2)
					+ HexUtil.toHex(Attrib4, 2);
			strFCX += bytes;
			strFCX += HexUtil.toHex(0, 2);

			// The command is "80E00200", then Lc, then the 12-byte block built above.
			String strCommand = "80E00200" + HexUtil.toHex(strFCX.length() / 2, 2) + strFCX;
			DataBuffer retData = new DataBuffer();
			nRet = transmit(reader, strCommand, retData);
			if (0 == nRet) {

				if (retData.offset != 0x9000) {
					nRet = retData.offset;
				} else
					nRet = 0;
			}
		}
		return nRet;
	}

	/**
	 * 读取证书文件内容
	 */
	private int readFileData(CardRequest reader, int sfiId, int offset,
			int maxLen, DataBuffer retData) {
		int nRet = 0;
		if (reader == null || retData == null) {
			nRet = 268435459;
		} else {
			// Only short file id 0x8D is handled. Any other id returns 0 without sending anything.
			if (sfiId == 0x8d) {
				// READ BINARY with P1 0x8D. P1 has its top bit set, so its low five bits name
				// short file 13, and P2 is the byte offset.
				String strCommand = "00B0" + HexUtil.toHex(sfiId, 2)
						+ HexUtil.toHex(offset, 2) + HexUtil.toHex(maxLen, 2);
						Logger2.error(
								logTag,
								"读取证书指令：第一条  = " + strCommand);
				nRet = transmit(reader, strCommand, retData);
				byte[] certBytes = retData.buffer;
				certAll += (HexUtil.hexOf(retData.buffer).substring(0, maxLen << 1));
				if (0 == nRet){
					// 返回的前两字节为证书数据的总长度
					String strCertLen = (HexUtil.hexOf(retData.buffer)).substring(0, 4);
					Logger2.error(
							logTag,
							"读取证书指令：获取证书数据的总长度  strCertLen = " + strCertLen);
					int intCertLen = Integer.parseInt(strCertLen, 16);
					Logger2.error(
							logTag,
							"读取证书指令：获取证书数据的总长度  intCertLen = " + intCertLen);
					// Worked example with maxLen 128 and length 300: j = 44. Pass 1 reads 128
					// bytes at offset+128, and the last pass reads j+2 = 46 bytes at offset+256.
					// Together 128+128+46 = 302 bytes, which is the length plus its 2-byte prefix.
					int j = intCertLen % maxLen;
					// 分段循环读取
					int z = offset + maxLen;
					// When the length is below maxLen, this loop does not run and only the first
					// chunk is kept.
					for (int i = 1; i <= intCertLen / maxLen; i++) {
						if (i != intCertLen / maxLen) {
							// Follow-up reads put the 16-bit offset z in P1P2, so they read from
							// the file the first read selected.
							strCommand = "00B0" + HexUtil.toHex(z, 4)
									+ HexUtil.toHex(maxLen, 2);
							Logger2.error(
									logTag,
									"读取证书指令：for循环里的第" + i + "条strCommand = " + strCommand);
							nRet = transmit(reader, strCommand, retData);
							if (nRet != 0)
							{
								break;
							}
							else
								certAll += (HexUtil.hexOf(retData.buffer).substring(0, maxLen << 1));
								Logger2.error(
										logTag,
										"读取证书指令返回的证书数据(for循环的 "+ i + " 次)：  strCertAll = " + certAll);
							z = z + maxLen;
						} else {
							strCommand = "00B0" + HexUtil.toHex(z, 4)
									+ HexUtil.toHex(j + 2, 2);
							Logger2.error(
									logTag,
									"读取证书指令：最后一条strCommand = " + strCommand);
							nRet = transmit(reader, strCommand, retData);
							if (nRet != 0)
								break;
							else
								certAll += (HexUtil.hexOf(retData.buffer).substring(0, (j + 2) << 1));
								Logger2.error(
										logTag,
										"读取证书指令返回的证书数据(for循环的 "+ i + " 次)：  strCertAll = " + certAll);
						}
					}
				}
			}
		}
		return nRet;
	}

	/**
	 * 读文件内容(二进制文件)
	 */
	private int readBinaryFile(CardRequest reader, int sfiId, int offset,
			int maxLen, DataBuffer retData, boolean g_HasChineseName) {
		int nRet = 0;
		if (reader == null || retData == null) {
			nRet = 268435459;
		} else {
			// Reads in chunks of 100 bytes. P1P2 carry offset plus i*100 as a 16-bit value.
			int l = 100;
			int i, j;
			DataBuffer G_RecvBuf = new DataBuffer();
			// The file is selected by id before reading, so every offset is relative to that file.
			if ((nRet = selectFile(reader, sfiId)) != 0)
				return nRet;
			i = 0;
			while (i < maxLen / l) {
				// 读取一段的内容
				if ((nRet = transmit(reader, ZERO_BYTE + INS_B0
						+ HexUtil.toHex(i * l + offset, 4)
						+ HexUtil.toHex(l, 2), G_RecvBuf)) != 0)
					return nRet;
				else if (G_RecvBuf.offset != 36864) {
					// A 6CXX reply on the first chunk means the file is shorter than 100 bytes.
					// For example, 6C28 sets maxLen to 40, and the tail read below fetches those
					// 40 bytes at offset.
					if ((i == 0) && ((G_RecvBuf.offset & 0xFF00) == 0x6C00)) {
						maxLen = G_RecvBuf.offset & 0x00FF;
						break;
					} else
						return G_RecvBuf.offset;
				}
				HexUtil.copyBytes(retData.buffer, G_RecvBuf.buffer, i * l, 0, l);//拷贝数据
				// When the flag is set, the first two bytes give the content length. For example,
				// 00 96 means 150, so maxLen becomes 152, and the loop stops after the next chunk.
				if ((i == 0) && g_HasChineseName) {
					byte[] Bytel5AND5 = new byte[2];
					HexUtil.copyBytes(Bytel5AND5, G_RecvBuf.buffer, 0, 0,
							Bytel5AND5.length);
					j = Integer.parseInt(HexUtil.hexOf(Bytel5AND5), 16);
					maxLen = j + 2;
					Logger2.debug(logTag, "ASP_ReadFile nSize ="
							+ maxLen);
				}
				i++;
			}
			// Fetches the remainder. For maxLen 152, after bytes 0 to 99 it reads 52 bytes at
			// offset+100.
			j = maxLen % l;
				if (j != 0) {
					nRet = transmit(reader,
							ZERO_BYTE + INS_B0
									+ HexUtil.toHex(offset + maxLen - j, 4)
									+ HexUtil.toHex(j, 2), G_RecvBuf);
					if (nRet != 0)
						return nRet;
					else if (G_RecvBuf.offset != 36864) {
						return G_RecvBuf.offset;
					}
					HexUtil.copyBytes(retData.buffer, G_RecvBuf.buffer,
							maxLen - j, 0, maxLen % l);
				}
				// dataLength holds the total from the length prefix or the 6CXX reply, or else the
				// requested maxLen.
				retData.dataLength = maxLen;
		}
		return nRet;
	}

	/**
	 * 写二进制文件命令
	 */
	private int writeBinaryFile(CardRequest reader, int sfiId, int offset,
			byte[] data) {
		int nRet = 0;
		if (reader == null) {
			nRet = 268435459;
		} else {
			// UPDATE BINARY (D6) in 100-byte chunks after selecting the file. For example, 250
			// bytes become writes of 100 at offset, 100 at offset+100 and 50 at offset+200.
			int l = 100;
			int maxLen = data.length;
			byte[] bytes = new byte[l];
			if ((nRet = selectFile(reader, sfiId)) == 0) {
				DataBuffer G_RecvBuf = new DataBuffer();
				for (int i = 0; i < maxLen / l; i++) {
					HexUtil.copyBytes(bytes, data, 0, i * l, l);
					String send = HexUtil.bytesToHexString(bytes);
					if ((nRet = transmit(
							reader,
							ZERO_BYTE + INS_D6
									+ HexUtil.toHex(i * l + offset, 4)
									+ HexUtil.toHex(l, 2) + send, G_RecvBuf)) != 0)
						return nRet;
					else if (G_RecvBuf.offset != 36864) {
						nRet = G_RecvBuf.offset;
						return nRet;
					}
				}

				// The final partial chunk gets its own smaller buffer, so no stale bytes from the
				// previous chunk are sent.
				int j = maxLen % l;
				if (j != 0) {
					bytes = new byte[j];
					HexUtil.copyBytes(bytes, data, 0,
							maxLen - maxLen % l, j);
					String send = HexUtil.bytesToHexString(bytes);
					if ((nRet = transmit(
							reader,
							ZERO_BYTE
									+ INS_D6
									+ HexUtil.toHex(offset + maxLen - j, 4)
									+ HexUtil.toHex(j, 2) + send, G_RecvBuf)) == 0)
						if (G_RecvBuf.offset != 36864) {
							nRet = G_RecvBuf.offset;
						}
				}
			}
		}
		return nRet;
	}

	/**
	 * 按文件标识选择文件
	 */
	private int selectFileByFid(CardRequest reader, int serialNumber,
			DataBuffer retData) {
		int nRet = 0;
		// 填充命令行
		String strCommand = ZERO_BYTE + INS_A4 + HexUtil.toHex(0, 2)
				+ HexUtil.toHex(0, 2) + HexUtil.toHex(2, 2)
				+ HexUtil.toHex(serialNumber, 4);
		// 创建接收数据对象
		DataBuffer G_RecvBuf = new DataBuffer();
		nRet = transmit(reader, strCommand, G_RecvBuf);
		if (nRet == 0) // 选择成功
		{
			// On 61XX, GET RESPONSE fetches the file control data into the caller's retData, and
			// the status is left in retData.offset.
			if ((G_RecvBuf.offset & 0xFF00) == 0x6100) {
				retData.dataLength = G_RecvBuf.offset & 0xFF;
				nRet = getResponse(reader, retData);
			} else if (G_RecvBuf.offset != 36864)
				nRet = G_RecvBuf.offset;
		}
		return nRet;
	}

	/**
	 * Sends 80CE with keyId in P1P2 and attr1 in the next byte. Pending data signalled by 61XX is
	 * fetched into outputData.
	 */
	private int updateKeyRecord(CardRequest reader, int keyId, int attr1,
			int keyIndex, DataBuffer outputData, int attr2) {
		int nRet = 0;
		if (reader == null)
			nRet = 268435459;
		else {
			String strCommand;
			// A keyIndex of -1 selects the short form without an index byte. Otherwise the index
			// follows, and attr1 == 3 also appends attr2 as two bytes.
			if (keyIndex == -1)
				strCommand = CLA_80 + INS_CE
						+ HexUtil.toHex(keyId, 4)
						+ HexUtil.toHex(attr1, 2);
			else {
				String con = "";
				if (attr1 == 3)
					con += HexUtil.toHex(attr2, 4);
				strCommand = CLA_80 + INS_CE
						+ HexUtil.toHex(keyId, 4)
						+ HexUtil.toHex(attr1, 2)
						+ HexUtil.toHex(keyIndex, 2)
						+ con;
			}
			DataBuffer G_RecvBuf = new DataBuffer();
			nRet = transmit(reader, strCommand, G_RecvBuf);
			// 0x9000 leaves nRet at 0. A 61XX reply returns GET RESPONSE's transport result. Any
			// other status is returned as is.
			if ((nRet == 0)
					&& (G_RecvBuf.offset != 0x9000))
				if ((G_RecvBuf.offset & 0xFF00) == 0x6100) {
					outputData.dataLength = G_RecvBuf.offset & 0xFF;
					nRet = getResponse(reader, outputData);
				} else {
					nRet = G_RecvBuf.offset;
				}
		}
		return nRet;
	}

	private int readCertSegment(CardRequest reader, int maxLen,
			DataBuffer retData, int algBitLen) {
		int nRet = 0;
		if (reader == null || maxLen <= 0 || maxLen > 65535)
			nRet = 268435459;
		else {

			// For 0x0800 or 0x000F, the command is "80CA010002" followed by maxLen as two bytes.
			// Otherwise it is "80C2" with maxLen in P1P2 and Le 00.
			String strCommand = algBitLen == 0x0800 || algBitLen == 0x000F ? CLA_80
					+ INS_CA
					+ HexUtil.toHex(1, 2)
					+ HexUtil.toHex(0, 2)
					+ HexUtil.toHex(2, 2)
					+ HexUtil.toHex(maxLen, 4) : CLA_80 + INS_C2
					+ HexUtil.toHex(maxLen, 4) + ZERO_BYTE_2;

			nRet = transmit(reader, strCommand, retData);
			if (nRet == 0) {
				// An exact 0x6100 is fetched with two GET RESPONSE calls of 128 bytes each. They
				// are copied to offsets 0 and 128, and dataLength is set to 256.
				if (retData.offset == 0x6100) {
					DataBuffer G_RecvBuf = new DataBuffer();

					// 分两次取回响应数据
					int byLen = 0x80;
					G_RecvBuf.dataLength = byLen;
					nRet = getResponse(reader, G_RecvBuf);
					if (nRet == 0)
						if ((G_RecvBuf.offset & 0xFF00) == 0x6100) {
							HexUtil.copyBytes(retData.buffer, G_RecvBuf.buffer, 0, 0, G_RecvBuf.dataLength);
							G_RecvBuf.dataLength = G_RecvBuf.offset & 0xFF;
							nRet = getResponse(reader, G_RecvBuf);
							if (nRet == 0)
								if (G_RecvBuf.offset == 0x9000) {
									HexUtil.copyBytes(retData.buffer, G_RecvBuf.buffer, byLen, 0, G_RecvBuf.dataLength);
									retData.dataLength = byLen * 2;
									// On this path success returns 0x9000, not 0. Callers have to
									// accept both values.
									nRet = G_RecvBuf.offset;
								} else
									nRet = G_RecvBuf.offset;
						} else
							nRet = G_RecvBuf.offset;
				} else if ((retData.offset & 0xFF00) == 0x6100) {
					// A 61XX with a non-zero length is fetched with a single GET RESPONSE. Its
					// status word becomes the result.
					retData.dataLength = retData.offset & 0xFF;
					nRet = getResponse(reader, retData);
					if (nRet == 0) {
						if (retData.offset == 0x9000) {
							nRet = retData.offset;
						} else
							nRet = retData.offset;
					}
				} else
					nRet = retData.offset;
			}
		}
		return nRet;
	}

	private int writeCertSegment(CardRequest reader, int maxLen,
			DataBuffer retData, int algBitLen, String certSegment) {
		int nRet = 0;

		if (reader == null || maxLen <= 0 || maxLen > 65535)
			nRet = 268435459;
		else {
			String strCommand = null;
			// 2048-bit segments need at least 512 hex digits. They are sent as an 80CA header with
			// maxLen, then two 128-byte halves with P2 00 and 02.
			if (algBitLen == 0x0800) { // 2048位
				String temp1 = certSegment.substring(0, 256);
				String temp2 = certSegment.substring(256, 512);
				
				strCommand = "80CA020002" + HexUtil.toHex(maxLen, 4);
				nRet = transmit(reader, strCommand, retData);
				
				if (nRet != 0) return nRet;
				
				strCommand = "80cA030080" + temp1;
				nRet = transmit(reader, strCommand, retData);
				
				if (nRet != 0) return nRet;
				
				strCommand = "80cA030280" + temp2;
			} else {
				// Other lengths send "80C2", maxLen in P1P2, Lc 80, and the segment, which is
				// expected to be 256 hex digits.
				strCommand = CLA_80_ALT + INS_C2 + HexUtil.toHex(maxLen, 4)
						+ HexUtil.toHex(BLOCK_SIZE, 2) + certSegment;
			}

			nRet = transmit(reader, strCommand, retData);

			if (nRet == 0) {
				// Same reply handling as readCertSegment, except that success leaves nRet at 0 and
				// an exact 0x6100 yields 256 bytes.
				if (retData.offset == 0x6100) {
					DataBuffer tmpRetData = new DataBuffer();

					int byLen = algBitLen == 0x0800 || algBitLen == 0x000F ? 0x80
							: 0x80;
					tmpRetData.dataLength = byLen;

					nRet = getResponse(reader, tmpRetData);
					if (nRet == 0) {
						if ((tmpRetData.offset & 0xFF00) == 0x6100) {
							HexUtil.copyBytes(retData.buffer, tmpRetData.buffer, 0, 0, tmpRetData.dataLength);
							tmpRetData.dataLength = tmpRetData.offset & 0xFF;
							nRet = getResponse(reader, tmpRetData);
							if (nRet == 0) {
								if (tmpRetData.offset == 0x9000) {
									HexUtil.copyBytes(retData.buffer, tmpRetData.buffer, byLen, 0, tmpRetData.dataLength);
									retData.dataLength = byLen * 2;
								} else
									nRet = tmpRetData.offset;
							}
						} else
							nRet = tmpRetData.offset;
					}
				} else if ((retData.offset & 0xFF00) == 0x6100) {
					retData.dataLength = retData.offset & 0xFF;
					nRet = getResponse(reader, retData);
					if (nRet == 0)
						if (retData.offset == 0x9000) {
						} else
							nRet = retData.offset;
				} else {
					nRet = retData.offset;
				}
			}
		}
		return nRet;
	}

	/**
	 * GET RESPONSE uses the caller's retData.dataLength as Le, so callers set it first. For
	 * example, 0x80 asks for 128 bytes.
	 */
	private int getResponse(CardRequest reader, DataBuffer retData) {
		int nRet = 0;
		if (reader == null || retData == null)
			return 268435459;
		String strCommand = ZERO_BYTE + INS_C0 + HexUtil.toHex(0, 2) + HexUtil.toHex(0, 2)
				+ HexUtil.toHex(retData.dataLength, 2);
		DataBuffer mRetData = new DataBuffer();
		nRet = transmit(reader, strCommand, mRetData);
		if (nRet == 0) {
			// On success the caller's status, length and buffer are all replaced by the reply.
			retData.dataLength = mRetData.dataLength;
			retData.offset = mRetData.offset;
			HexUtil.copyBytes(retData.buffer, mRetData.buffer, 0, 0,
					mRetData.dataLength);
		}
		return nRet;
	}

	private int getRetryData(CardRequest reader, DataBuffer retData,
			int dataLen) {
		int nRet = 0;
		if (reader == null || retData == null)
			nRet = 268435459;
		else {
			// The command is 80 32, then 00 and dataLen as P1P2, with Le FF.
			nRet = transmit(reader, "8032" + HexUtil.toHex(0, 2) + HexUtil.toHex(dataLen, 2) + "FF",
					retData);
			if ((nRet == 0)
					&& (retData.offset != 0x9000))
				if ((retData.offset & 0xFF00) == 0x6C00) {
					nRet = transmit(
							reader,
							"8032" + HexUtil.toHex(0, 2) + HexUtil.toHex(dataLen, 2)
									+ HexUtil.toHex(retData.offset & 0xFF, 2),
							retData);
					if ((nRet == 0)
							&& (retData.offset != 0x9000)) {
						nRet = retData.offset;
					}
				} else {
					nRet = retData.offset;
				}
		}
		return nRet;
	}

	private int showBluetoothKey(CardRequest reader, String saltData, int ksType) {
		int nRet;

		DataBuffer retData = new DataBuffer(); // 接收数据对象

		Logger2.debug(logTag, "需要蓝牙key显示的内容====" + saltData);

		// The text is hex-encoded, Lc is its byte count, and ksType goes in P2. The command goes
		// to deviceStore directly, not through transmit.
		String Bytes = HexUtil.encodeHex(saltData);
		String strCommand = "80C800" + HexUtil.toHex(ksType, 2)
				+ HexUtil.toHex(Bytes.length() / 2, 2)
				+ Bytes;
		nRet = deviceStore.transmit(reader, strCommand, retData, 1);
		if (0 == nRet) {
			if (retData.offset != 0x9000) {
				nRet = retData.offset;
			}
		}
		return nRet;
	}

	private int transmit(CardRequest reader, String strCommand,
			DataBuffer outData) {

		// Every ordinary command hands the controller the value 1 as its last argument.
		return deviceStore.transmit(reader, strCommand, outData, 1);
	}

	private int transmitLong(CardRequest reader, String strCommand,
			DataBuffer outData, int timeOut) {
		// Hands the controller 30 rather than transmit's 1. It serves readCardInfo and
		// writeTlvData.
		return deviceStore.transmit(reader, strCommand, outData, 30);
	}

	private int loadKey(CardRequest reader, String keyText, Byte keyType) {
		String strCommand = "";
		int nRet = 0;
		// 创建接收数据对象
		DataBuffer retData = new DataBuffer();

		// Key type 0 first sends 80F2 with P1 03 and Le 01. A zero in the first response byte
		// stops with 27904.
		if (keyType == 0) {
			strCommand = CLA_80 + INS_F2 + HexUtil.toHex(3, 2)
					+ ZERO_BYTE_2 + HexUtil.toHex(1, 2);
			nRet = transmit(reader, strCommand, retData);
			if (nRet != 0)
				return nRet;
			else if (retData.offset != 0x9000)
				return retData.offset;
			if (retData.buffer[0x00] == 0) {
				return 27904;
			}
		} else if (keyType == 1) {
			// Key type 1 first sends 80F4 with P2 01, the same step that starts the RSA path in
			// sendEncryptedData.
			strCommand = CLA_80 + INS_F4 + HexUtil.toHex(0, 2)
					+ ONE_BYTE + HexUtil.toHex(0, 2);
			nRet = transmit(reader, strCommand, retData);
			if (nRet != 0)
				return nRet;
			else if (retData.offset != 0x9000)
				return retData.offset;
		}
		strCommand = CLA_80 + INS_F4 + HexUtil.toHex(0, 2)
				+ ZERO_BYTE + HexUtil.toHex(0x87, 2);
		nRet = transmit(reader, strCommand, retData);
		if (nRet == 0) {
			// 6A82 on the key read triggers 80F6 and a second read. A second failure returns that
			// status.
			if (retData.offset == 0x6a82) {
				strCommand = CLA_80 + INS_F6 + HexUtil.toHex(0, 2)
						+ ZERO_BYTE + ZERO_BYTE;
				nRet = transmit(reader, strCommand, retData);
				if (nRet != 0)
					return nRet;
				else if (retData.offset != 0x9000)
					return retData.offset;

				strCommand = CLA_80 + INS_F4 + HexUtil.toHex(0, 2)
						+ ZERO_BYTE + HexUtil.toHex(0x87, 2);
				nRet = transmit(reader, strCommand, retData);
				if (nRet != 0)
					return nRet;
				else if (retData.offset != 0x9000)
					return retData.offset;
			} else if (retData.offset != 0x9000)
				return retData.offset;
			// 获取公钥
			byte[] bpubKey = new byte[BLOCK_SIZE];
			HexUtil.copyBytes(bpubKey, retData.buffer, 0, 2, BLOCK_SIZE);
			String pubKey = HexUtil.hexOf(bpubKey);

			// 加载密钥
			if (keyType == 1) {
				// 校验密钥是否正确
				if (verifyKey(reader, rootKeyHex,
						HexUtil.bytesToHexString(retData.buffer, retData.dataLength)) != 0) {
					nRet = 268435457;
					return nRet;
				}

				// 按 00||02||FF..FF||00||长度||数据 填充
				byte[] tempBytes = new byte[BLOCK_SIZE];
				Arrays.fill(tempBytes, (byte) 0xFF);
				tempBytes[0] = 0x00;
				tempBytes[1] = 0x02;
				String midKey = HexUtil.hexOf(tempBytes);
				// Replaces the pad block's tail with 00 || length || keyText. A 16-byte key gives
				// an 18-byte suffix, so 110 pad bytes remain.
				midKey = midKey.substring(0, midKey.length()
						- ("00" + HexUtil.toHex(keyText.length() / 2, 2) + keyText).length())
						+ "00" + HexUtil.toHex(keyText.length() / 2, 2) + keyText;

				// 获取加密结果
				midKey = RsaCipher.rsaCryptWithPublicKey(HexUtil.hexToBytes(midKey),
						pubKey, (byte) 0);
				// Sends 80F4 with P1 01, P2 00 and Lc 80, followed by the 128-byte cryptogram.
				strCommand = CLA_80 + INS_F4 + HexUtil.toHex(1, 2) + "0080"
						+ midKey;
			} else {
				// Other key types encrypt keyText as given, with no padding or key check. keyText
				// must therefore already form a full block.
				byte[] keyBytes = HexUtil.hexToBytes(keyText);
				strCommand = CLA_80 + INS_F4
						+ HexUtil.toHex(1, 2) + "0080"
						+ RsaCipher.rsaCryptWithPublicKey(keyBytes, pubKey,
								(byte) 0);
			}

			nRet = transmit(reader, strCommand, retData);
			if ((nRet == 0)
					&& (retData.offset != 0x9000))
				nRet = retData.offset;
		}
		return nRet;
	}

	private int verifyKey(CardRequest reader, String pubKey, String hash) {
		String strCommand; // 命令
		DataBuffer retData = new DataBuffer(); // 接收数据对象
		int nRet = 0;

		// 校验密钥是否正确
		strCommand = CLA_80 + INS_F4 + HexUtil.toHex(0, 2)
				+ THREE_BYTE + HexUtil.toHex(BLOCK_SIZE, 2);
		nRet = transmit(reader, strCommand, retData);
		if (nRet == 0) {
			if (retData.offset != 0x9000)
				nRet = retData.offset;
			else {
				byte[] tempBytes = new byte[BLOCK_SIZE];
				HexUtil.copyBytes(tempBytes, retData.buffer, 0, 0, BLOCK_SIZE);
				// 校验密钥是否匹配
				String macKey = RsaCipher.rsaCryptWithPublicKey(tempBytes,
						pubKey, (byte) 0x01);

				// 截取摘要部分并比较
				if (macKey.length() > 214)
					macKey = macKey.substring(214);
				else
					macKey = "";

				Sha1Hasher sha1 = new Sha1Hasher();

				// Compares, ignoring case, with the SHA-1 of the bytes the caller passed as hash.
				// A mismatch gives 268435457, the same code the callers return for a failed key.
				if (!macKey.equalsIgnoreCase(sha1.sha1Hex(HexUtil.hexToBytes(hash)))) {
					nRet = 268435457;
				} else
					nRet = 0;
			}
		}
		return nRet;
	}

	// 按16字节分段获取随机数填入 InData
	private int writeCardData(CardRequest reader, byte[] InData) {
		String strCommand; // 命令
		int nRet;

		if (reader == null || InData == null) {
			nRet = 268435459;
		} else {
			DataBuffer SendBuf = new DataBuffer();
			int i, j, maxLen;

			nRet = 0;
			maxLen = InData.length;

			// Each pass asks GET CHALLENGE for 16 bytes and copies them to i*16. For 40 bytes that
			// is two full passes and then one 8-byte request.
			for (i = 0; i < maxLen / 16; i++) {
				strCommand = ZERO_BYTE
						+ INS_84
						+ HexUtil.toHex(0, 2)
						+ HexUtil.toHex(0, 2)
						+ HexUtil.toHex(16, 2);
				nRet = transmit(reader, strCommand, SendBuf);
				if (nRet != 0)
					return nRet;
				else if (SendBuf.offset != 0x9000) {
					return SendBuf.offset;
				}
				// Copies the card's dataLength bytes, so a shorter reply leaves the rest of the
				// chunk unchanged.
				HexUtil.copyBytes(InData, SendBuf.buffer, i << 4, 0, SendBuf.dataLength);
			}

			j = maxLen % 16;
			if (j != 0) {
				strCommand = ZERO_BYTE
						+ INS_84
						+ HexUtil.toHex(0, 2)
						+ HexUtil.toHex(0, 2)
						+ HexUtil.toHex(j, 2);
				nRet = transmit(reader, strCommand, SendBuf);
				if (nRet == 0) {
					if (SendBuf.offset != 0x9000) {
						return SendBuf.offset;
					}
					HexUtil.copyBytes(InData, SendBuf.buffer, maxLen - maxLen
							% 16, 0, SendBuf.dataLength);
				}
			}
		}
		return nRet;
	}

	// 获取单例
	private static SmartCardCommands getInstance() {
		// Locks on the TAG_CLASS string, so two threads calling at once create only one instance.
		synchronized (TAG_CLASS) {
			if (null == instance) {
				instance = new SmartCardCommands();
			}
		}

		return instance;
	}

	// 读取存储的值
	private String readStoredValue(Context context, String key) {
		return deviceStore.readPreference(context, key);
	}

	/**
	 * 读取并校验公钥
	 */
	private String readCertificate(CardRequest reader, String rootKey) {
		String strCommand; // 命令

		DataBuffer retData = new DataBuffer();
		String pubKey = null;

		// Same key read and verification as in sendEncryptedData, but every failure returns null
		// instead of breaking out.
		do {
			strCommand = CLA_80 + INS_F4 + HexUtil.toHex(0, 2) + ONE_BYTE
					+ HexUtil.toHex(0, 2);

			if (transmit(reader, strCommand, retData) != 0)
				return null;
			else if (retData.offset != 0x9000)
				return null;

			strCommand = CLA_80 + INS_F4 + HexUtil.toHex(0, 2) + ZERO_BYTE
					+ HexUtil.toHex(0x87, 2);
			if (transmit(reader, strCommand, retData) != 0)
				return null;
			if (retData.offset == 0x6a82) {
				strCommand = CLA_80 + INS_F6 + HexUtil.toHex(0, 2)
						+ ZERO_BYTE + ZERO_BYTE;
				if (transmit(reader, strCommand, retData) != 0)
					return null;
				else if (retData.offset != 0x9000)
					return null;

				strCommand = CLA_80 + INS_F4 + HexUtil.toHex(0, 2)
						+ ZERO_BYTE + HexUtil.toHex(0x87, 2);
				if (transmit(reader, strCommand, retData) != 0)
					return null;
				else if (retData.offset != 0x9000)
					return null;
			} else if (retData.offset != 0x9000)
				return null;

			// 获取密钥
			byte[] tempBytes = new byte[BLOCK_SIZE];
			// The key is the 128 bytes after the 2-byte header of the 0x87 response.
			HexUtil.copyBytes(tempBytes, retData.buffer, 0, 2, BLOCK_SIZE);
			pubKey = HexUtil.hexOf(tempBytes);

			if (verifyKey(reader, rootKey,
					HexUtil.bytesToHexString(retData.buffer, retData.dataLength)) != 0) {
				return null;
			}
		} while (false);

		return pubKey;
	}

	// 存储数据
	private void storeValue(Context context, String key, String value) {
		DeviceController.writePreference(context, key, value);
		return;
	}

	/**
	 * 复位
	 */
	private int resetCard(CardRequest reader, DataBuffer retData) {
		int nRet;
		String strCommand;
		// Sends a fixed command and logs the transport result, the status word and the full
		// buffer, whatever the outcome.
		strCommand = "fefefefe" + "00";
		nRet = transmit(reader, strCommand, retData);
		Logger2.error(logTag,
				"复位指令返回数据_nRet = " + nRet);
		Logger2.error(logTag,
				"复位指令返回数据_retData.SW = " + retData.offset);
		Logger2.error(logTag,
				"复位指令返回数据_retData.retData = " + HexUtil.hexOf(retData.buffer));
		if (nRet == 0) {
			if (retData.offset != 0x9000)
				nRet = retData.offset;
		}
		return nRet;
	}

	private int selectByName(CardRequest reader, String appName,
			DataBuffer retData) {
		int nRet;
		String strCommand;

		// SELECT by name with P1 04. Lc is the byte length of the hex name, so "A000000003" gives
		// Lc 05.
		strCommand = "00A4" + "0400"
				+ String.format("%02X", appName.length() / 2) + appName;

		
		  nRet = transmit(reader, strCommand, retData); 
		  if (nRet != 0) 
		  {
		    // Transport failures become -1 here. Card statuses other than 0x9000 are returned as
		    // is.
		    nRet = -1;
		  }
		  else if (retData.offset != 0x9000) 
		  {
		    nRet =retData.offset;
		  }
		 

		return nRet;
	}

	/**
	 * 发送加密后的密钥对
	 */
	private int sendEncryptedPair(CardRequest reader, String keyPair, String key2) {
		String strCommand = "";
		int nRet = 0;

		String pin = null, kek = null;

		CommandEncryptor crypto = new CommandEncryptor();

		// 加密数据
		if (keyPair.length() != 8 && key2.length() != 8) {
			pin = keyPair + "FFFFFFFFFF";
			kek = key2 + "FFFFFFFFFF";
		} else {
			return 268435459;
		}
		// The joined pin+kek value is passed as the first argument and the padded pin as the data.
		String strDes = crypto.encrypt(pin + kek, pin, true);
		Logger2.debug(logTag, "加密后的数据：strDes = " + strDes);

		strCommand = CLA_80 + INS_F4 + ONE_BYTE + ZERO_BYTE
				+ HexUtil.toHex(strDes.length() / 2, 2) + strDes;
		DataBuffer retData = new DataBuffer();
		nRet = transmit(reader, strCommand, retData);
		if (0 == nRet) {
			if (retData.offset != 0x9000) {
				// Any status other than 0x9000 gives this fixed code instead of the status word.
				nRet = -2147483633;
			} else
				nRet = 0;
		}

		return nRet;
	}

	private int writeTlvData(String tlvData) {
		String strCommand;
		// Items split on '#' are tagged 01, 02, and so on in order, so "a#b" becomes two TLVs with
		// tags 01 and 02.
		String[] items = tlvData.split("#");
		String tlv = "";
		for (int i = 0; i < items.length; i++) {
			tlv = tlv + HexUtil.toTlv(HexUtil.toHex(i + 1, 2), items[i]);
		}
		// The command is "00D10000", then Lc, the TLVs, and a trailing Le of 00. It goes to
		// readerHandle.
		strCommand = "00"
						+ "D1"
						+ "0000"
						+ HexUtil.toHex(tlv.length() / 2, 2)
						+ tlv + "00";

		DataBuffer retData = new DataBuffer();

		int nRet = transmitLong(readerHandle, strCommand, retData, 30);
		String tempString = "";
		if (nRet == 0) {
			tempString = tempString
					+ HexUtil.bytesToHexString(retData.buffer,
							retData.offset)
					+ HexUtil.toHex(retData.offset, 4);
		}
		return nRet;
	}

	private static void setReader(CardRequest reader) {
		// Stores the reader used by encrypt, writeTlvData and readCardInfo. Call this before any
		// of them.
		readerHandle = reader;
	}
	
	private boolean isReady()
	{
		return deviceStore.isReady();
	}

	// 读取设备序列号
	private int readSerialNumber(CardRequest reader, DataBuffer retData) {
		int nRet = 0;

		// 读取SN序列号文件
		String strCommand = "00B090000C";
		nRet = transmit(reader, strCommand, retData);

		if (nRet == 0) {
			if (retData.offset != 0x9000) {
				// A status other than 0x9000 returns 1, not the status word.
				nRet = 1;
			} else if (retData.offset == 0x9000) {
				byte[] SNdata = retData.buffer;
				// Twelve bytes give 24 hex digits, and that length check decides between 0 and -1.
				String strSNdata = HexUtil.hexOf(SNdata).substring(0, 24);
				Logger2.error(
						logTag,
						"读取SN序列号文件（二进制文件）：10文件_返回数据  = " + strSNdata);
				Logger2.error(
						logTag,
						"读取序列号：返回的序列号长度_strSNdata.length = " + strSNdata.length());
				Logger2.error(
						logTag,
						"读取序列号：返回的序列号长度_SNdata.length = " + SNdata.length);
				if (strSNdata.length() == 24)
					nRet = 0;
				else
					nRet = -1;
			} else
				nRet = 0;
		}

		return nRet;
	}

	// 读取卡信息
	private String readCardInfo() {
		int nRet = 0;
		String con = "00D200000000";
		DataBuffer retData = new DataBuffer();
		// Returns the response data as hex without the status word, or null when transmit fails.
		nRet = transmitLong(readerHandle, con, retData, 30);
		String tempString = "";
		if (nRet == 0) {
			tempString = tempString
					+ HexUtil.bytesToHexString(retData.buffer,
							retData.dataLength);
		} else {
			tempString = null;
		}
		return tempString;
	}

	/**
	 * 卡状态检测
	 */
	private int checkCardState(CardRequest reader, DataBuffer retData) {
		int nRet;
		String strCommand;

		// Reads 4 bytes from short file 17 (P1 0x91). Byte 3 equal to 1 or 2 is returned as that
		// number; any other value gives 0.
		strCommand = "00B0910004";
		nRet = transmit(reader, strCommand, retData);

		if (nRet == 0)
		{
			if (retData.offset != 0x9000) {
				// A status other than 0x9000 is returned as is. Status words are far above 2, so
				// they cannot be mistaken for the state values.
				nRet = retData.offset;
			} else {
				if (retData.buffer[3] == 0x01)
				{
					nRet = 1;
				} else if (retData.buffer[3] == 0x02) {
					nRet = 2;
				} else {
					nRet = 0;
				}
			}
		}

		return nRet;
	}

	private int selectAppAndInit(CardRequest reader, DataBuffer retData) {
		int nRet;
		String strCommand;

		// SELECT by AID with Le 00. Only a 61XX reply leads on; any other status, 0x9000 included,
		// is returned as the result.
		strCommand = "00A4040008A000000003000000";
		nRet = transmit(reader, strCommand, retData);
		if (nRet == 0) // 选择成功
		{
			if ((retData.offset & 0xff00) == 0x6100) {
				retData.dataLength = retData.offset & 0xff;
				nRet = getResponse(reader, retData);
				// After GET RESPONSE returns 0x9000, a fixed follow-up command runs, and its
				// transport result becomes the result.
				if (nRet >= 0) {
					if (retData.offset != 0x9000) {
						nRet = retData.offset;
					} else {
						nRet = transmit(reader, "04470001020400", retData);
					}
				}
			} else {
				nRet = retData.offset;
			}
		}
		return nRet;
	}

	@Override
	public final String encrypt(String stringToEncrypt) {

		String strCommand; // 命令
		String strDataPacket; // 数据文件
		String strDataLength; // 数据长度

		DataBuffer retData = new DataBuffer();

		// 将数据长度转换为命令里需要填写的字符串
		strDataPacket = HexUtil.toTlv("01", stringToEncrypt);
		strDataLength = HexUtil.toHex(strDataPacket.length() / 2, 2);

		strCommand = "00D00000" + strDataLength + strDataPacket
				+ "00";
		int nRet = 0;

		nRet = transmit(readerHandle, strCommand, retData);
		// Returns the response data hex followed by the status as 4 hex digits, for example ending
		// in "9000". It returns null when transmit fails, and needs setReader to have run first.
		return nRet == 0 ? HexUtil.bytesToHexString(retData.buffer,
				retData.dataLength)
				+ HexUtil.toHex(retData.offset, 4) : null;
	}

	@Override
	public final String decrypt(String stringToDecrypt) {
		return null;
	}
}
