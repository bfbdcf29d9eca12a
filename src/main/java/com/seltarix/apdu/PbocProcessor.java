/*
 * Runs chip-card transactions and balance queries by building command APDUs as hex strings,
 * sending each through cardChannel.encrypt, and reading the hex replies, which end in a
 * four-character status word, with the BER-TLV helpers kept here. A PbocProcessor must be
 * constructed before any static method is called, because its constructor is what sets
 * cardChannel. Each public entry point starts with findAid and selectAid, which store the AID,
 * kernel type and PDOL. sendGpo then sets aip and afl, readAppRecords fills records from the AFL,
 * and the GENERATE AC steps read those records and store the cryptogram fields that buildResultMap
 * returns. All state is held in static fields, so interleaved or concurrent transactions overwrite
 * each other's values.
 */
package com.seltarix.apdu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.seltarix.logging.Logger2;
import com.seltarix.util.CommandEncryptor;
import com.seltarix.util.EcashResult;
import com.seltarix.util.HexUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class PbocProcessor
{
    /**
     * Shared reader used for every command exchange; it stays null until the constructor has run,
     * and every static method dereferences it.
     */
    private static StringCrypto cardChannel;
    private final static String PBOC_KERNEL = "PBOC";
    private final static String CLA_STANDARD = "00";
    private final static String CLA_PROPRIETARY = "80";
    private final static String INS_SELECT = "A4";
    private final static String INS_GPO = "A8";
    private final static String P2_DEFAULT = "00";
    /**
     * Set by sendGpo only from a 9000 reply whose first tag is 80; readAppRecords reads afl four
     * bytes (eight hex characters) at a time.
     */
    private static String aip = "";
    private static String afl = "";
    /**
     * Holds up to 20 record bodies with their outer template header removed. readAppRecords clears
     * it first, and parseTlvArray stops at the first null slot, so only the records from the
     * latest read are used.
     */
    private static String[] records = new String[20];
    private static String sdaData = "";
    private static String cdol1Data = "";
    private static String cdol2Data = "";
    private static String appCryptogram = "";
    private static String lastCryptogram = "";
    private static String atc = "";
    private static String cvrData = "";
    private static String macKey = "";
    private static String lastResponse = "";
    private static String kernelType = "PBOC";
    /**
     * Holds the whole 9F38 entry (tag, length and list) as cut by readTlvValue, or empty;
     * buildPdolData skips that header before walking the list.
     */
    private static String pdolData = "";
    private static String arc = "";
    private static String cid = "";
    private static String issuerAppData = "";
    private static String aid = "";
    /**
     * Terminal-side values from here down feed dataForTag and buildResultMap; executePboc and
     * generateAcWithCdol1 overwrite several of them with slices of the CDOL1 data they build.
     */
    private static String authResponseCode = "3030";
    private static String amountAuthorized = "000000000001";
    private static String merchantData = "1122334455667788990011223344556677889900";
    private static String ttq = "48000000";
    private static String vlpSupport = "00";
    private static String currencyCode = "0156";
    private static String dfValue = "01";
    private static String amountOther = "000000000000";
    private static String tvr = "088004E000";
    private static String transactionType = "00";
    private static String unpredictableNumber = "11223344";
    private static String terminalCountry = "0156";
    private static String expiryDate = "";
    private static String transactionDate = "000000";
    private static String terminalCapabilities = "E0F0C8";
    private static String appVersion = "0020";
    private static String pan = "";
    private static String track2 = "";
    private static String terminalType = "22";
    private static String cardProductInfo = "31343239303030300000000000000000";
    private static String ifdSerial = "3530363331323037";
    private static String panSequence = "00";
    private static String tempValue;
    private static String trackCache;
    private static String pinCache;
    private static String authCodeCache;
    private static String cachedData;
    private static String extraData;
    private static String lastValueCache;
    private static String lastTagCache;
    private static String pendingCommand;
    private static String pendingResponse;
    private static HashMap dataMap = new HashMap();
    /**
     * Wraps so the values it reaches run from 1 to 10000, as traced in executePboc.
     */
    private static int traceCounter = 0;
    /**
     * Value part, as hex, of the first TLV in the last successful balance reply; executePboc,
     * readEcashDetails and getBalance update it.
     */
    public static String ecashBalance = "";

    /**
     * 用于ecash交易中存放读取的应用记录的数组
     */
    private static String[] aidRecords = new String[1];

    /**
     * Only stores the shared reader; the static methods depend on this having run first.
     */
    public PbocProcessor(int type, Context context)
    {
        cardChannel = SecureCardReader.getInstance(context);
    }

    /**
     * Returns 0 when the first GENERATE AC answers 9000, 20 when a type-1 amount exceeds the limit
     * minus the balance, 21 when a type-2 amount exceeds the balance, and 8 for any other failed
     * step. Example: limit 1000, balance 800, amount 300 with type 1 gives 300 > 200, so 20.
     */
    public static int executePboc(String thisAmount, int transType)
    {

        // With traceCounter at 10000 it is reset to 0 and then incremented to 1, so the counter
        // cycles through 1 to 10000.
        if (traceCounter > 9999)
        {
            traceCounter = 0;
        }

        traceCounter++;

        String traceNo = HexUtil.toHex(traceCounter, 8);

        // Set before any DOL is built so that dataForTag(0x9f02) supplies this amount to the card.
        amountAuthorized = thisAmount;
        // findAid returns null or "" on failure; TextUtils.isEmpty treats both as empty, so every
        // failure in AID discovery lands in the final return 8.
        String strAID = findAid(false);

        if (!TextUtils.isEmpty(strAID))
        {
            aid = strAID;
            Log.i("ICCCARD", "strAID=" + strAID);
            String selectRsp = selectAid(strAID);

            if (selectRsp != null && selectRsp.endsWith("9000"))
            {
                // The GPO reply is not checked here; whatever it leaves in aip and afl drives
                // readAppRecords below.
                sendGpo();
                String strRsp;
                // Sends GET DATA (80CA) for tag 9F79, and the value of the returned TLV is taken
                // as the balance.
                strRsp = cardChannel.encrypt("80CA9F7900");
                Log.e("PBOC", "execuPBOC getBalance strRsp=" + strRsp);
                if (strRsp != null && strRsp.endsWith("9000"))
                {
                    ecashBalance = readTagValue(strRsp, 0);
                    Log.d(PBOC_KERNEL, "=== execuPBOC sECash=" + ecashBalance);
                    Float fAmountAuthorized = HexUtil.parseAmount(thisAmount);
                    Float fECash = HexUtil.parseAmount(ecashBalance);
                    if (transType == 1)
                    {
                        // Type 1 also reads tag 9F77 and compares the amount with the room left
                        // between that limit and the balance.
                        strRsp = cardChannel.encrypt("80CA9F7700");
                        Log.e("PBOC", "execuPBOC getBalanceLimit strRsp=" + strRsp);
                        if (strRsp == null)
                        {
                            return 8;
                        }

                        // 获取电子现金余额单笔上限
                        String sECashLimit = readTagValue(strRsp, 0);
                        Log.d(PBOC_KERNEL, "=== execuPBOC sECashLimit=" + sECashLimit);
                        Float fLimit = HexUtil.parseAmount(sECashLimit);
                        if (fAmountAuthorized > (fLimit - fECash))
                        {
                            return 20;
                        }
                    } else if (transType == 2)
                    {
                        if (fAmountAuthorized > fECash)
                        {
                            return 21;
                        }
                    }

                    // Fills records from the AFL; the CDOL1 lookup below needs those records to be
                    // present.
                    if (!readAppRecords().booleanValue())
                    {
                        return 8;
                    }
                    new HashMap();
                    // Merges every stored record into one tag map; tag 8C must be among them,
                    // since its length is taken on the next lines.
                    HashMap tlvMap = parseTlvArray(records);
                    pan = (String) tlvMap.get("5A");
                    track2 = (String) tlvMap.get("57");
                    strRsp = (String) tlvMap.get("8C");
                    expiryDate = (String) tlvMap.get("5F24");
                    System.out.print("\n cdol1:" + strRsp);
                    // Rewraps the CDOL1 list as a TLV because buildPdolData skips a header.
                    // Example: a 54-character list becomes "8C1B" followed by the list, since 27
                    // bytes is 0x1B.
                    String tmp = "8C" + HexUtil.toHex(strRsp.length() / 2, 2) + strRsp;
                    cdol1Data = tmp;

                    strRsp = buildPdolData(tmp);
                    Log.e("CDOL1 DATA", "\n apdu_dat:" + strRsp);
                    // These fixed slices assume the CDOL1 lists the fields in exactly this order
                    // and with these lengths; characters 58 to 64 are skipped. A card with a
                    // different CDOL1 lays out other values at these positions.
                    amountAuthorized = strRsp.substring(0, 12);
                    amountOther = strRsp.substring(12, 24);
                    terminalCountry = strRsp.substring(24, 28);
                    tvr = strRsp.substring(28, 38);
                    currencyCode = strRsp.substring(38, 42);
                    transactionDate = strRsp.substring(42, 48);
                    transactionType = strRsp.substring(48, 50);
                    unpredictableNumber = strRsp.substring(50, 58);
                    merchantData = strRsp.substring(64, 92);
                    // GENERATE AC with P1 taken from toHex(128, 2) and P2 00, followed by Lc as
                    // the byte count of the data and then the data itself.
                    String tmp2 = "80AE" + HexUtil.toHex(128, 2) + "00" + HexUtil.toHex(strRsp.length() / 2, 2) + strRsp;
                    strRsp = cardChannel.encrypt(tmp2);
                    Log.i(PBOC_KERNEL, "=== GenerateAC_1 80AE=" + strRsp);

                    // A bare 61xx reply means the data waits on the card, so GET RESPONSE (00C0)
                    // is sent with xx as Le.
                    if (strRsp != null && strRsp.length() == 4 && strRsp.startsWith("61"))
                    {
                        tmp = "00c00000" + strRsp.substring(2);
                        strRsp = cardChannel.encrypt(tmp);
                    }

                    if (strRsp == null)
                    {
                        return 8;
                    }

                    // The last four hex characters are the status word; the code reaches this
                    // point only with a non-null reply.
                    String strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
                    boolean flag1 = false;
                    Log.i(PBOC_KERNEL, "=== GenerateAC_1 strRsp=" + strRsp);
                    if (strSW.equals("9000"))
                    {
                        strRsp = strRsp.substring(0, strRsp.length() - 4);
                        // Format-1 layout after tag 80 and its one-byte length: CID at characters
                        // 4–6, ATC at 6–10, the 8-byte cryptogram at 10–26, and the issuer
                        // application data from 26 to the end.
                        if (readTagAt(strRsp, 0).equalsIgnoreCase("80"))
                        {
                            cid = strRsp.substring(4, 6);

                            lastCryptogram = appCryptogram = strRsp.substring(10, 26);
                            atc = strRsp.substring(6, 10);

                            // This slice falls inside the issuer application data, eight hex
                            // characters (four bytes) starting six bytes into it.
                            cvrData = strRsp.substring(32, 40);
                            issuerAppData = strRsp.substring(26, strRsp.length());
                            if (kernelType == PBOC_KERNEL)
                            {
                                tmp2 = amountAuthorized + dataForTag(40707) + dataForTag(40730) + dataForTag(149) +
                                        dataForTag(24362) + dataForTag(154) + dataForTag(156) + dataForTag(40759) + aip + atc +
                                        cvrData;
                            }
                        }

                        // Any 9000 reply counts as success, even when the first tag is not 80 and
                        // no fields were stored.
                        flag1 = true;
                    }

                    if (!flag1)
                    {
                        return 8;
                    } else
                    {
                        return 0;
                    }

                } else
                {
                    return 8;
                }
            } else
            {
                return 8;
            }
        } else
        {
            return 8;
        }

    }

    /**
     * Returns the hex-character offset of tagHex in a flat TLV list, or -1. A non-empty
     * parentTagHex means the source must be exactly one TLV, whose header is skipped so that its
     * children are searched. The parent's tag name is not compared; only whether the argument is
     * empty matters. The search never enters nested templates.
     */
    private static int findTagOffset(String source, String tagHex, String parentTagHex)
    {
        int i = 0;
        if (parentTagHex.length() != 0)
        {
            // If the outer TLV does not end exactly at the end of the string, the source is not
            // treated as a single wrapped entry.
            if (tagEndOffset(source, 0) != source.length())
            {
                return -1;
            }

            i = 0 + readTagAt(source, 0).length();
            // For decoded lengths over 128, two length characters plus two more are skipped (the
            // 81 form); otherwise only the one length byte is skipped.
            if (readTagLength(source, 0) > 128)
            {
                i += 4;
            } else
            {
                i += 2;
            }
        }

        // walk the TLV list entry by entry until the tag is found
        while (i < source.length())
        {
            if (tagHex.equalsIgnoreCase(readTagAt(source, i)))
            {
                return i;
            }
            i = tagEndOffset(source, i);
        }
        return -1;
    }

    /**
     * Maps a tag's numeric value, as parsed from hex by buildPdolData, to the terminal value for
     * that tag. Tags it does not know give null, which buildPdolData turns into zero bytes.
     */
    private static String dataForTag(int i)
    {
        Date today = new Date();
        // One timestamp with twelve digits, yyMMddHHmmss; two tags below take the first six digits
        // and the remaining six.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String todayDate = dateFormat.format(today);
        String strRetVal = null;
        if (i == 138)
        {
            strRetVal = authResponseCode;
        }

        if (i == 0x9f02)
        {
            strRetVal = amountAuthorized;
        }

        if (i == 40782)
        {
            strRetVal = merchantData;
        }

        if (i == 40806)
        {
            strRetVal = ttq;
        }

        if (i == 40826)
        {
            strRetVal = vlpSupport;
        }

        if (i == 24362 || i == 40730)
        {
            strRetVal = currencyCode;
        }

        if (i == 40707)
        {
            strRetVal = amountOther;
        }

        if (i == 149)
        {
            strRetVal = tvr;
        }

        if (i == 156)
        {
            strRetVal = transactionType;
        }

        if (i == 40759)
        {
            strRetVal = unpredictableNumber;
        }

        if (i == 57184)
        {
            strRetVal = dfValue;
        }

        if (i == 154)
        {
            strRetVal = todayDate.substring(0, 6);
        }

        if (i == 40737)
        {
            strRetVal = todayDate.substring(6, todayDate.length());
        }

        if (i == 138)
        {
            strRetVal = authResponseCode;
        }
        return strRetVal;
    }

    /**
     * Builds a command whose header bytes come from fixed values plus p2 and appends a four-byte
     * MAC to the data. The MAC input is the header, then atc, then lastCryptogram, then the data,
     * and the header's Lc already counts the four MAC bytes. Example: data "000000100000" is 6
     * bytes, so Lc is 0A both in the MAC input and in the command that is sent.
     */
    private static String sendMacCommand(int cla, int ins, int p1, int p2, String dataField)
    {
        int i = dataField.length();
        String strCalData = dataField;
        String strLc = HexUtil.toHex(i / 2, 2);
        i = i / 2 + 4;
        strLc = HexUtil.toHex(i, 2);

        String tmpApdu = HexUtil.toHex(4, 2) + HexUtil.toHex(218, 2) + HexUtil.toHex(159, 2) + HexUtil.toHex(p2, 2) + strLc;
        strCalData = tmpApdu + atc + lastCryptogram + strCalData;

        CommandEncryptor enDecrypter = new CommandEncryptor();
        String macData = enDecrypter.calculateMac(strCalData, "0000000000000000", lastResponse);
        // Only the first eight hex characters, four bytes, of the computed MAC are kept.
        macData = macData.substring(0, 8);

        dataField = dataField + macData;
        String strLc2 = HexUtil.toHex(dataField.length() / 2, 2);
        i = dataField.length() / 2;
        strLc2 = HexUtil.toHex(i, 2);
        String tmp = HexUtil.toHex(4, 2) + HexUtil.toHex(218, 2) + HexUtil.toHex(159, 2) + HexUtil.toHex(p2, 2) + strLc2 + dataField;

        String cr = cardChannel.encrypt(tmp);
        return cr;
    }

    // ecash detail
    public static String readEcashDetails(EcashResult ecashResult)
    {
        // Returns the record replies joined by ";", or null when selection, the balance read or
        // the first record fails. The card number and balance go into ecashResult as side effects.
        String ret = null;
        String strAID = findAid(false);

        if (!TextUtils.isEmpty(strAID))
        {
            aid = strAID;
            Log.i("ICCCARD", "strAID=" + strAID);
            String selectRsp = selectAid(strAID);
            if (selectRsp == null)
            {
                ret = null;
            } else
            {
                if (selectRsp.endsWith("9000"))
                {
                    String strRsp;

                    sendGpo();
                    strRsp = cardChannel.encrypt("80CA9F7900");
                    Log.e("PBOC", "execuPBOC getBalance strRsp=" + strRsp);

                    if (strRsp == null || !strRsp.endsWith("9000"))
                    {
                        ret = null;
                    } else
                    {
                        // 获取电子现金余额
                        ecashBalance = readTagValue(strRsp, 0);
                        Log.d(PBOC_KERNEL, "=== execuPBOC sECash=" + ecashBalance);

                        ecashResult.balance = ecashBalance;
                        Float fECash = HexUtil.parseAmount(ecashBalance);

                        Boolean flag = false;
                        new HashMap();
                        // Reads record 1 with P2 "14" through readRecord, which returns "" for a
                        // reply that is only a status word.
                        strRsp = readRecord("14", 1);

                        if (strRsp.equals(""))
                        {
                            flag = false;
                        } else
                        {
                            // Strips the record template header. Example: "7081A0..." gives a
                            // length byte of 129, so j = 2 + 4 = 6 characters are dropped; a
                            // one-byte length such as "7040" drops 4.
                            int i = HexUtil.hexToInt(strRsp.substring(2, 4));
                            int j = i <= 128 ? 4 : 2;
                            if (i == 129)
                            {
                                j += 4;
                            }
                            if (i == 130)
                            {
                                j += 6;
                            }

                            aidRecords[0] = strRsp.substring(j, strRsp.length());
                            flag = true;
                        }

                        flag.booleanValue();

                        new HashMap();
                        // aidRecords has one slot, so only this record's tags are searched for the
                        // PAN (5A).
                        HashMap tlvMap = parseTlvArray(aidRecords);
                        pan = (String) tlvMap.get("5A");
                        if (pan != null && !pan.isEmpty())
                        {
                            ecashResult.cardNumber = HexUtil.formatPan(pan);
                        }

                        if (flag)
                        {
                            String str = "";
                            int m = 1;
                            // Reads records 1 to 10 with P2 5C and stops early at status 6A83.
                            // Each reply is kept together with its status word and followed by
                            // ";". A null reply abandons everything and returns null.
                            for (; ; )
                            {
                                if (m >= 11)
                                {
                                    break;
                                }
                                String strTemp = "00B2" + HexUtil.toHex(m, 2) + "5C00";
                                strRsp = cardChannel.encrypt(strTemp);
                                if (strRsp == null)
                                {
                                    return null;
                                } else
                                {
                                    Log.e("PBOC", "=== getEcashDetailInfo strRsp=" + strRsp);
                                    if (strRsp.substring(strRsp.length() - 4, strRsp.length())
                                            .equalsIgnoreCase("6A83"))
                                    {
                                        break;
                                    }
                                    str = str + strRsp + ";";
                                    m++;
                                }

                            }
                            ret = str;
                        } else
                        {
                            ret = null;
                        }
                    }
                } else
                {
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Takes a slice given in byte units and works on hex characters. Example: hexSlice(x, 2, 6)
     * returns characters 4 to 16.
     */
    private static String hexSlice(String hexString, int startOffset, int offset)
    {
        int j = startOffset * 2;
        startOffset = offset * 2;
        offset = j + startOffset;
        String substring = hexString.substring(j, offset);
        return substring;
    }

    private static String mapGet(HashMap map, String key)
    {
        return (String) map.get(key);
    }

    /**
     * Selects the application and returns the balance value from GET DATA 9F79, or null. No GPO is
     * sent here, unlike the transaction path; isSendPpse picks which of findAid's two discovery
     * branches is used.
     */
    public static String getBalance(boolean isSendPpse)
    {
        String aidStr = null;
        String strAID = findAid(isSendPpse);
        if (!TextUtils.isEmpty(strAID))
        {
            aid = strAID;
            Log.d("PBOC", "=== getBalance AID =" + aid);
            String selectRsp = selectAid(aid);
            if (selectRsp != null && selectRsp.endsWith("9000"))
            {
                {
                    //获取电子现金余额
                    String strRsp = cardChannel.encrypt("80CA9F7900");
                    Log.e("PBOC", "getBalance strRsp=" + strRsp);
                    if (strRsp != null && strRsp.endsWith("9000"))
                    {
                        ecashBalance = readTagValue(strRsp, 0);
                        Log.d(PBOC_KERNEL, "=== getBalance sECash=" + ecashBalance);
                        aidStr = ecashBalance;
                    }
                }
            }
        }

        return aidStr;
    }

    /**
     * Sends EXTERNAL AUTHENTICATE (INS 82) with the issuer data followed by the fixed arc. On 9000
     * it runs the second GENERATE AC and returns buildResultMap's tags; it returns null for a null
     * reply or any other status.
     */
    public static HashMap issuerAuthorize(String issuerAuthData)
    {
        arc = "3030";
        // Lc counts both parts. Example: 8 bytes of issuer data plus the 2-byte arc gives Lc 0A.
        String authCmd = "00820000" + HexUtil.toHex((issuerAuthData + arc).length() / 2, 2) + issuerAuthData + arc;
        String strRsp = cardChannel.encrypt(authCmd);

        if (strRsp == null)
        {
            Log.d(PBOC_KERNEL, "===  issuerAuthorizeARPC() strRsp == null");
            return null;
        } else
        {
            String strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
            Log.d(PBOC_KERNEL, "=== issuerAuth strSW=" + strSW + "   strRsp =" + strRsp);
            if (!strSW.equals("9000"))
            {
                Log.d(PBOC_KERNEL, "===  issuerAuthorizeARPC() strSW != 9000");
                return null;
            }

            return !generateAcWithCdol2(1).booleanValue() ? null : buildResultMap();
        }
    }

    /**
     * Merges the flat TLV maps of each group in order, stopping at the first null or empty entry;
     * when a tag appears in several groups, the later value replaces the earlier one.
     */
    private static HashMap parseTlvArray(String[] tlvGroups)
    {
        HashMap resultMap = new HashMap();
        HashMap unusedMap = new HashMap();
        for (int i = 0; i < tlvGroups.length && tlvGroups[i] != null && tlvGroups[i].length() != 0; i++)
        {
            resultMap.putAll(parseTlvMap(tlvGroups[i], 0));
        }

        return resultMap;
    }

    /**
     * A LinkedHashMap keeps insertion order, so callers that iterate get the tags in the order
     * listed. Values come from the static fields set during the last transaction.
     */
    public static LinkedHashMap buildResultMap()
    {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("57", track2);
        linkedHashMap.put("5A", pan);
        linkedHashMap.put("84", aid);
        linkedHashMap.put("9F26", appCryptogram);
        linkedHashMap.put("9F27", cid);
        linkedHashMap.put("9F10", issuerAppData);
        linkedHashMap.put("9F37", unpredictableNumber);
        linkedHashMap.put("9F36", atc);
        linkedHashMap.put("95", tvr);
        linkedHashMap.put("9A", transactionDate);
        linkedHashMap.put("9C", transactionType);
        linkedHashMap.put("9F02", amountAuthorized);
        linkedHashMap.put("5F2A", currencyCode);
        linkedHashMap.put("82", aip);
        linkedHashMap.put("9F1A", terminalCountry);
        linkedHashMap.put("9F03", amountOther);
        linkedHashMap.put("9F33", terminalCapabilities);
        linkedHashMap.put("9F34", "420300");
        // expiryDate must already hold at least four characters from a prior record read; its
        // initial empty value would make substring throw.
        linkedHashMap.put("5F24", expiryDate.substring(0, 4));
        linkedHashMap.put("9F09", appVersion);
        linkedHashMap.put("9F35", terminalType);
        linkedHashMap.put("9F63", cardProductInfo);
        linkedHashMap.put("9F1E", ifdSerial);
        linkedHashMap.put("5F34", panSequence);
        return linkedHashMap;
    }

    private static Boolean emptyResult()
    {
        return null;
    }

    /**
     * Second GENERATE AC, built from the CDOL2 (tag 8D) in the stored records with P1 from
     * toHex(64, 2). It parses the reply with the same format-1 layout as the first GENERATE AC. It
     * returns true for any 9000 reply and false for other status words.
     */
    private static Boolean generateAcWithCdol2(int i)
    {
        new HashMap();
        HashMap tlvMap = parseTlvArray(records);
        String strRsp = (String) tlvMap.get("8D");
        // As with CDOL1, the list is rewrapped with its tag and byte length because buildPdolData
        // expects a header to skip.
        String tmp = "8D" + HexUtil.toHex(strRsp.length() / 2, 2) + strRsp;
        cdol2Data = tmp;

        strRsp = buildPdolData(tmp);

        tmp = "80AE" + HexUtil.toHex(64, 2) + "00" + HexUtil.toHex(strRsp.length() / 2, 2) + strRsp;

        strRsp = cardChannel.encrypt(tmp);
        String strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
        boolean flag = false;
        if (strSW.equals("9000"))
        {
            strRsp = strRsp.substring(0, strRsp.length() - 4);
            if (readTagAt(strRsp, 0).equalsIgnoreCase("80"))
            {
                lastCryptogram = appCryptogram = strRsp.substring(10, 26);
                atc = strRsp.substring(6, 10);

                cvrData = strRsp.substring(32, 40);
                cid = strRsp.substring(4, 6);

                issuerAppData = strRsp.substring(26, strRsp.length());
            }
            flag = true;
        } else
        {
            flag = false;
        }
        return Boolean.valueOf(flag);
    }

    // 电子现金详细信息
    public static String getEcashDetailInfo()
    {
        // Like readEcashDetails but without GPO or the balance read. The GET DATA 9F4F reply is
        // only logged, and the method returns records 1 to 10 with P2 5C, each with its status
        // word and ";", up to the first 6A83.
        String strAID = findAid(false);

        if (!TextUtils.isEmpty(strAID))
        {
            aid = strAID;
            Log.d("PBOC", "=== getEcashDetailInfo AID =" + aid);
            String selectRsp = selectAid(aid);
            if (selectRsp != null && selectRsp.endsWith("9000"))
            {
                String strRsp = cardChannel.encrypt("80CA9F4F00");
                Log.e("PBOC", "=== 111 getEcashDetailInfo strRsp=" + strRsp);
                String str = "";
                for (int m = 1; m < 11; m++)
                {
                    String strTemp = "00B2" + HexUtil.toHex(m, 2) + "5C00";
                    strRsp = cardChannel.encrypt(strTemp);
                    Log.e("PBOC", "=== getEcashDetailInfo strRsp=" + strRsp);
                    if (strRsp.substring(strRsp.length() - 4, strRsp.length()).equalsIgnoreCase(
                            "6A83"))
                    {
                        break;
                    }
                    str = str + strRsp + ";";

                }
                return str;

            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    /**
     * Returns one or two tag bytes as hex. If all five low bits of the first byte are set, a
     * second byte follows. Example: "9F38" has 0x9F & 0x1F = 31, so the tag is "9F38"; "5A" has
     * 0x5A & 0x1F = 0x1A, so the tag is "5A".
     */
    private static String readTagAt(String source, int pos)
    {
        String strTag = source.substring(pos, pos + 2);
        if ((HexUtil.bytesToInt(HexUtil.hexToBytes(strTag)) & 0x1f) == 31)
        {
            strTag = source.substring(pos, pos + 4);
        }
        return strTag;
    }

    /**
     * Finds the AID to select, returning null or "" on failure. The true branch parses the select
     * reply down through A5, then 61 inside BF0C, then 4F. The false branch reads record 1 with P2
     * 0C after the select and takes the 4F found inside 61.
     */
    private static String findAid(boolean seberate)
    {
        String strRet = "";

        if (seberate)
        {
            String selectCmd = "00A40400" + "0e325041592e5359532e444446303100";
            String strRsp = cardChannel.encrypt(selectCmd);
            com.seltarix.logging.Logger2.log("PBOC", "GetAID ret = " + strRsp);

            if (strRsp == null)
            {
                strRet = null;
            } else
            {
                // Drops the status word so that the TLV helpers see only data.
                strRsp = strRsp.substring(0, strRsp.length() - 4);

                String strA5 = readTagValue(strRsp, HexUtil.findTag(strRsp, "A5", "6F"));
                if (strA5 == null)
                {
                    strRet = null;
                } else
                {
                    String strBf0c = readTagValue(strA5, HexUtil.findTag(strA5, "61", "bf0c"));
                    if (strBf0c == null)
                    {
                        strRet = null;
                    } else
                    {
                        String lstrTemp = readTagValue(strBf0c, HexUtil.findTag(strBf0c, "4f", ""));
                        strRet = lstrTemp;
                    }
                }
            }
        } else
        {
            String selectCmd = "00A40400" + "0e315041592e5359532e444446303100";
            String strRsp = cardChannel.encrypt(selectCmd);

            com.seltarix.logging.Logger2.log("PBOC", "GetAID ret = " + strRsp);
            if (strRsp == null)
            {
                strRet = null;
            } else
            {
                String strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
                com.seltarix.logging.Logger2.log("PBOC", "GetAID ret = " + strRsp);
                // A status other than 9000 or 61xx stops discovery; 61xx is followed by GET
                // RESPONSE.
                if (!strSW.equals("9000"))
                {
                    if (!strSW.startsWith("61"))
                    {
                        return null;
                    }
                    selectCmd = "00c00000" + strSW.substring(2);
                    strRsp = cardChannel.encrypt(selectCmd);
                    com.seltarix.logging.Logger2.log("PBOC", "getAIC 00c0 = " + strRsp);
                }

                selectCmd = "00b2010c00";
                strRsp = cardChannel.encrypt(selectCmd);
                if (strRsp == null)
                {
                    strRet = null;
                } else
                {
                    strSW = strRsp.substring(strRsp.length() - 4, strRsp.length()).toUpperCase();
                    // 6Cxx means the wrong Le was given, so the record is requested again with xx
                    // as Le; any other non-9000 status returns "".
                    if (!strSW.equals("9000"))
                    {
                        if (!strSW.startsWith("6C"))
                        {
                            return "";
                        }
                        selectCmd = "00b2010c" + strSW.substring(2);
                        strRsp = cardChannel.encrypt(selectCmd);
                    }
                    // Removes the outer tag and one-byte length (four characters) and the status
                    // word, leaving the entries searched for 4F under 61.
                    strRsp = strRsp.substring(4, strRsp.length() - 4);
                    String strTlvEx = readTagValue(strRsp, HexUtil.findTag(strRsp, "4F", "61"));

                    strRet = strTlvEx;
                }
            }
        }
        return strRet;
    }

    /**
     * Sends a raw script command. It returns true only if that command gives 9000 and the
     * follow-up balance read returns something. The balance read here is only logged, and
     * ecashBalance is left unchanged.
     */
    public static boolean executeScript(String script)
    {
        boolean bRet = false;
        String strRsp = cardChannel.encrypt(script);
        String strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
        if (strSW.equals("9000"))
        {
            strRsp = cardChannel.encrypt("80CA9F7900");
            Log.e("PBOC", "executeScript getBalance strRsp=" + strRsp);
            if (strRsp != null)
            {
                String sECash = readTagValue(strRsp, 0);
                Log.d(PBOC_KERNEL, "=== executeScript sECash=" + sECash);
                bRet = true;
            }
        }
        return bRet;
    }

    // returns the value length in bytes of the TLV entry at offset
    private static int readTagLength(String source, int offset)
    {
        // Returns the decoded value length in bytes, not in characters. Example: "9F3703" gives 3;
        // "708190" gives 0x90 = 144 from the byte after 81; "82" reads the next two bytes.
        int i = offset + readTagAt(source, offset).length();

        int j = HexUtil.hexToInt(source.substring(i, i + 2));

        if (j > 128)
        {
            if (j == 129)
            {
                j = HexUtil.hexToInt(source.substring(i + 2, i + 4));
                i += 4;
            } else if (j == 130)
            {
                j = HexUtil.hexToInt(source.substring(i + 2, i + 6));
                i += 6;
            }
        }
        return j;
    }

    /**
     * Same steps as the first GENERATE AC inside executePboc, returning only whether the reply
     * carried 9000. A null reply from the card is not caught here.
     */
    private static Boolean generateAcWithCdol1(int i)
    {
        new HashMap();
        HashMap tlvMap = parseTlvArray(records);

        pan = (String) tlvMap.get("5A");
        track2 = (String) tlvMap.get("57");
        String strRsp = (String) tlvMap.get("8C");
        expiryDate = (String) tlvMap.get("5F24");
        System.out.print("\n cdol1:" + strRsp);

        String tmp = "8C" + HexUtil.toHex(strRsp.length() / 2, 2) + strRsp;
        cdol1Data = tmp;

        strRsp = buildPdolData(tmp);
        Log.e("CDOL1 DATA", "\n apdu_dat:" + strRsp);
        amountAuthorized = strRsp.substring(0, 12);
        amountOther = strRsp.substring(12, 24);
        terminalCountry = strRsp.substring(24, 28);
        tvr = strRsp.substring(28, 38);
        currencyCode = strRsp.substring(38, 42);
        transactionDate = strRsp.substring(42, 48);
        transactionType = strRsp.substring(48, 50);
        unpredictableNumber = strRsp.substring(50, 58);
        merchantData = strRsp.substring(64, 92);
        tmp = "80AE" + HexUtil.toHex(128, 2) + "00" + HexUtil.toHex(strRsp.length() / 2, 2) + strRsp;

        strRsp = cardChannel.encrypt(tmp);
        Log.i(PBOC_KERNEL, "=== GenerateAC_1 80AE=" + strRsp);

        if (strRsp != null && strRsp.length() == 4 && strRsp.startsWith("61"))
        {
            tmp = "00c00000" + strRsp.substring(2);
            strRsp = cardChannel.encrypt(tmp);
        }

        String strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
        boolean flag1 = false;
        Log.i(PBOC_KERNEL, "=== GenerateAC_1 strRsp=" + strRsp);
        if (strSW.equals("9000"))
        {
            strRsp = strRsp.substring(0, strRsp.length() - 4);
            if (readTagAt(strRsp, 0).equalsIgnoreCase("80"))
            {
                cid = strRsp.substring(4, 6);
                lastCryptogram = appCryptogram = strRsp.substring(10, 26);
                atc = strRsp.substring(6, 10);

                cvrData = strRsp.substring(32, 40);
                issuerAppData = strRsp.substring(26, strRsp.length());
                if (kernelType == PBOC_KERNEL)
                {
                    tmp = amountAuthorized + dataForTag(40707) + dataForTag(40730) + dataForTag(149) +
                            dataForTag(24362) + dataForTag(154) + dataForTag(156) + dataForTag(40759) + aip + atc +
                            cvrData;
                }
            }

            flag1 = true;
        }

        if (!flag1)
        {
            return Boolean.valueOf(false);
        } else
        {
            return Boolean.valueOf(true);
        }
    }

    /**
     * Parses a format-1 GPO reply. Example: "800A" followed by 4 hex characters of AIP and 16 of
     * AFL gives l = 10 − 2 = 8, so afl is characters 8 to 24, which is two AFL entries. Any status
     * other than 9000 returns "".
     */
    private static String parseGpoResponse(String resStr)
    {
        String resStrBack = "";
        int l = 0;

        Log.d("PBOCASP_GetGPO ", "ret = " + resStr);

        if (!resStr.substring(resStr.length() - 4, resStr.length()).equals("9000"))
        {
            return "";
        } else
        {
            resStrBack = resStr.substring(0, resStr.length());

            if (readTagAt(resStrBack, 0).equalsIgnoreCase("80"))
            {
                l = HexUtil.hexToInt(resStrBack.substring(2, 4)) - 2;
                aip = resStrBack.substring(4, 8);
                afl = resStrBack.substring(8, l * 2 + 8);
                Log.d(PBOC_KERNEL, "===  AIP=" + aip + "   AFL =" + afl);
            }

            return resStrBack;
        }
    }

    /**
     * Checks that the reply is a single TLV whose length matches the data, then stores the 9F38
     * entry from inside A5 into pdolData. It returns "" when the length check fails; when no 9F38
     * is found, pdolData keeps its previous value.
     */
    private static String parseSelectResponse(String resStr)
    {
        String lstrTemp = "";
        Log.d("PBOCselect ", "res = " + lstrTemp);
        String resStrBack = resStr.substring(0, resStr.length() - 4);

        int l = readTagLength(resStrBack, 0);

        // The header is four characters for a one-byte length and six for the 81 form; the length
        // in bytes doubled must equal what remains.
        int cap = l >= 128 ? resStrBack.length() - 6 : resStrBack.length() - 4;
        if (l << 1 != cap)
        {
            resStr = "";
        } else
        {

            //find 84
            findTagOffset(resStrBack, "84", "6F");

            //find A5
            int i = findTagOffset(resStrBack, "A5", "6F");

            //get A5 value
            String a5Value = readTagValue(resStrBack, i);

            Log.d(PBOC_KERNEL, "=== select strA5=" + a5Value + "  i=" + i);
            //find 9f38
            i = findTagOffset(a5Value, "9F38", "");

            Log.d(PBOC_KERNEL, "=== select i=" + i);

            //if find 9f38
            if (i > 0)
            {
                //get 9f38 entry
                pdolData = readTlvValue(a5Value, i);
            }

            Log.d(PBOC_KERNEL, "=== select PDOL=" + pdolData);
        }

        return resStr;
    }

    /**
     * Returns the value part of the TLV at offset i. Example: "5A081234567890123456" gives length
     * 8, so the sixteen characters after index 4 are returned; with "81" the next byte is the
     * length, and with "82" the next two bytes are.
     */
    private static String readTagValue(String s, int i)
    {
        int j = i + readTagAt(s, i).length();
        int k = HexUtil.hexToInt(s.substring(j, j + 2));
        j += 2;
        if (k > 128)
        {
            if (k == 129)
            {
                k = HexUtil.hexToInt(s.substring(j, j + 2));
                j += 2;
            } else if (k == 130)
            {
                k = HexUtil.hexToInt(s.substring(j, j + 4));
                j += 4;
            }
        }

        return s.substring(j, (k << 1) + j);
    }

    /**
     * Sends three MAC-protected commands with P2 values 119, 0x78 and 0x79 in order, stopping at
     * the first reply that is not 9000; it returns true only if all three succeed.
     */
    @SuppressWarnings("unused")
    private static boolean checkSpecialCommands()
    {
        boolean bRet = true;
        String strParma = "000000100000";

        String strRsp = sendMacCommand(4, 218, 159, 119, strParma);
        String strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());

        if (strSW.equals("9000"))
        {
            strParma = "000000050000";
            strRsp = sendMacCommand(4, 218, 159, 0x78, strParma);
            strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
            if (strSW.equals("9000"))
            {
                strParma = "000000100000";
                strRsp = sendMacCommand(4, 218, 159, 0x79, strParma);
                strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
                if (strSW.equals("9000"))
                {
                    bRet = true;
                } else
                {
                    bRet = false;
                }
            } else
            {
                bRet = false;
            }
        } else
        {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Sends GET PROCESSING OPTIONS with the terminal values requested by the stored PDOL. A GET
     * RESPONSE follows a 61xx reply, and a 9000 format-1 reply updates aip and afl. It returns the
     * reply, or "" on failure.
     */
    private static String sendGpo()
    {
        String resStr = "";
        String tmp = pdolData;

        Log.d(PBOC_KERNEL, "===GetGPO PDOL=" + pdolData);

        resStr = buildPdolData(tmp);
        // The data is wrapped in tag 83, so Lc is two more than the data length. Example: 4 bytes
        // of PDOL data gives "80A8000006" + "8304" + the data; an empty PDOL gives
        // "80A80000028300".
        String gpoCmd = "80A80000" + HexUtil.toHex(resStr.length() / 2 + 2, 2) + "83" + HexUtil.toHex(resStr.length() / 2, 2) + resStr;
        resStr = cardChannel.encrypt(gpoCmd);
        if (resStr == null)
        {
            return "";
        }

        if (resStr.startsWith("61"))
        {
            gpoCmd = "00c00000" + resStr.substring(2);
            resStr = cardChannel.encrypt(gpoCmd);
            Log.d(PBOC_KERNEL, "80a8 strRsp 00c0 = " + resStr);
        }

        String resStrBack = "";
        int l = 0;

        Log.d("PBOCASP_GetGPO ", "ret = " + resStr);

        if (!resStr.substring(resStr.length() - 4, resStr.length()).equals("9000"))
        {
            return "";
        } else
        {
            resStrBack = resStr.substring(0, resStr.length());

            if (readTagAt(resStrBack, 0).equalsIgnoreCase("80"))
            {
                l = HexUtil.hexToInt(resStrBack.substring(2, 4)) - 2;
                aip = resStrBack.substring(4, 8);
                afl = resStrBack.substring(8, l * 2 + 8);
                Log.d(PBOC_KERNEL, "===  AIP=" + aip + "   AFL =" + afl);
            }

            return resStrBack;
        }
    }

    /**
     * Turns a DOL into concatenated terminal values. Each listed tag is looked up through
     * dataForTag and padded on the right with 00 bytes up to the length requested. The argument
     * must be a whole TLV whose header is skipped; "" gives "", and a malformed outer length gives
     * null.
     */
    private static String buildPdolData(String pdolData)
    {
        String resultStr = "";
        int tmp_i = 0;
        if (pdolData.length() != 0)
        {
            if (tagEndOffset(pdolData, 0) != pdolData.length())
            {
                resultStr = null;
            } else
            {

                int i = 0 + readTagAt(pdolData, 0).length();
                if (readTagLength(pdolData, 0) > 128)
                {
                    i += 4;
                } else
                {
                    i += 2;
                }

                while (i < pdolData.length())
                {
                    String tag = readTagAt(pdolData, i);

                    int l = readTagLength(pdolData, i);

                    System.out.print("\n while ltmp=" + l);
                    System.out.print("\n while tmptag=" + tag);
                    String s0 = dataForTag(Integer.parseInt(tag, 16));

                    System.out.print("\n while s0=" + s0);
                    String padded = s0 == null ? "" : s0;
                    // Example: a requested length of 2 bytes with no known value gives "0000",
                    // while an 8-character value of 4 bytes is used as is. Values longer than the
                    // request are not cut.
                    for (; padded.length() / 2 < l; padded = padded + "00")
                    {
                    }
                    resultStr = resultStr + padded;
                    // DOL entries carry only tag and length, no value
                    tmp_i = l > 129 ? 4 : 2;
                    // Example: tag 9F37 (four characters) with a one-byte length advances i by 6.
                    i += tmp_i + tag.length();
                }
            }
        }
        return resultStr;
    }

    /**
     * Parses a flat TLV list into tag-to-value pairs, with both upper-cased so that lookups use
     * keys such as "5A". Constructed tags are stored whole and not entered. It stops at a zero
     * length, at a value that runs past the end, or when fewer than four characters remain.
     */
    private static HashMap parseTlvMap(String sourceTlvString, int offset)
    {
        HashMap tlvMap = new HashMap();
        for (int i = offset; i <= sourceTlvString.length() - 4;)
        {
            String tag = readTagAt(sourceTlvString, i);
            offset = i + tag.length();

            int k = HexUtil.hexToInt(sourceTlvString.substring(offset, offset + 2));
            if (k == 0)
            {
                break;
            }

            i = offset + 2;
            if (k > 128)
            {
                if (k == 129)
                {
                    k = HexUtil.hexToInt(sourceTlvString.substring(i, i + 2));
                    i += 2;
                } else if (k == 130)
                {
                    k = HexUtil.hexToInt(sourceTlvString.substring(i, i + 4));
                    i += 4;
                }
            }
            if (k < 0 || (k << 1) + i > sourceTlvString.length())
            {
                break;
            }
            String value = sourceTlvString.substring(i, (k << 1) + i);//value
            i += k << 1;//next tag start index
            tlvMap.put(tag.toUpperCase(), value.toUpperCase());
        }

        return tlvMap;
    }

    /**
     * Returns the character offset just past the value of the TLV at offset. Example: "9F3806"
     * followed by a 12-character list at offset 0 gives next = 4 + 2 = 6 and a result of 6 × 2 + 6
     * = 18.
     */
    private static int tagEndOffset(String source, int offset)
    {
        int next = offset + readTagAt(source, offset).length();
        //get the length of the value
        int tagLen = HexUtil.hexToInt(source.substring(next, next + 2));
        if (tagLen > 128)
        {
            if (tagLen == 129)
            {
                tagLen = HexUtil.hexToInt(source.substring(next + 2, next + 4));
                next += 4;
            }
        } else
        {
            next += 2;
        }

        //the length counts bytes, offsets count hex characters
        return (tagLen << 1) + next;
    }

    /**
     * Reads every record the AFL names and stores each body with its template header stripped. It
     * returns false for an empty AFL, a failed read, or more than 20 records. The first records of
     * each entry, up to the count in the entry's fourth byte, also append their template value to
     * sdaData.
     */
    private static Boolean readAppRecords()
    {
        new HashMap();
        int j;

        int m;
        int k;
        int l;

        Arrays.fill(records, null);
        j = afl.length() / 8;
        if (j == 0)
        {
            return false;
        } else
        {
            k = 0;
            m = 0;
            int recordIndex = 0;

            // each AFL entry has four bytes: SFI, first record, last record, records for offline authentication
            for (k = 0; k < j; k++)
            {
                String strTemp = afl.substring(k << 3, (k << 3) + 8);
                // ORing 4 into the AFL's first byte gives the READ RECORD P2. Example: an AFL byte
                // of 08 becomes 0C.
                String strSfi = HexUtil.toHex(HexUtil.hexToInt(strTemp.substring(0, 2)) | 4, 2);
                int startRecord = HexUtil.hexToInt(strTemp.substring(2, 4));
                int stopRecord = HexUtil.hexToInt(strTemp.substring(4, 6));
                int w = HexUtil.hexToInt(strTemp.substring(6, 8));

                for (m = startRecord; m <= stopRecord; m++)
                {

                    strTemp = readRecord(strSfi, m);
                    if (strTemp.equals(""))
                    {
                        return false;
                    }

                    l = HexUtil.hexToInt(strTemp.substring(2, 4));
                    // Header width in characters: 4 for a one-byte length, 6 after 81, 8 after 82.
                    int n = l <= 128 ? 4 : 2;
                    if (l == 129)
                    {
                        n += 4;
                    }
                    if (l == 130)
                    {
                        n += 6;
                    }

                    // A full records array or a header longer than the reply ends the read with
                    // false, so no record is stored out of bounds.
                    if (recordIndex >= records.length || n > strTemp.length())
                    {
                        return false;
                    }

                    records[recordIndex] = strTemp.substring(n, strTemp.length());
                    recordIndex++;
                    if (w > 0)
                    {
                        sdaData = sdaData + readTagValue(strTemp, 0);
                        w--;
                    }
                }

            }

            return true;
        }

    }

    /**
     * Derives the EXTERNAL AUTHENTICATE data. The first two cryptogram bytes are XORed with arc
     * and written as four hex characters, then bytes 2 to 8 of the cryptogram follow. The result
     * is encrypted under macKey and sent together with arc; a null argument uses "3030". It
     * returns whether the card answered 9000.
     */
    private static Boolean externalAuthenticate(String s)
    {
        boolean flag = false;
        if (s == null)
        {
            s = "3030";
        }
        arc = s;

        s = HexUtil.toHex(HexUtil.hexToInt(hexSlice(appCryptogram, 0, 2)) ^ HexUtil.hexToInt(arc), 4) + hexSlice(appCryptogram, 2, 6);
        CommandEncryptor enDecrypter = new CommandEncryptor();
        s = enDecrypter.encrypt(s, macKey, true);
        String tmp = "00820000" + HexUtil.toHex((s + arc).length() / 2, 2) + s + arc;
        String strRsp = cardChannel.encrypt(tmp);
        String strSW = strRsp.substring(strRsp.length() - 4, strRsp.length());
        if (!strSW.equals("9000"))
        {
            flag = false;
        } else
        {
            flag = true;
        }
        return Boolean.valueOf(flag);
    }

    /**
     * Same wrap as in executePboc; the result is formatted as eight hex digits.
     */
    private static String nextCounter()
    {
        if (traceCounter > 9999)
        {
            traceCounter = 0;
        }
        return HexUtil.toHex(++traceCounter, 8);
    }

    /**
     * Sends SELECT by name ("00A40400", Lc, AID) and follows a 61xx reply with GET RESPONSE. It
     * sets kernelType from the AID's first five bytes and, when the reply is one well-formed TLV,
     * stores the 9F38 entry found inside A5, or clears pdolData when there is none. It returns the
     * full reply, "" for a malformed reply, or null when no reply came.
     */
    private static String selectAid(String s)
    {
        String strRsp = null;
        String strAID = s;
        String strCmd = "00A4" + HexUtil.toHex(4, 2) + "00" + HexUtil.toHex(strAID.length() / 2, 2) + strAID;
        String resStr = cardChannel.encrypt(strCmd);

        if (resStr == null)
        {
            return null;
        }

        if (resStr.startsWith("61"))
        {
            String tmp = "00c00000" + resStr.substring(2);
            resStr = cardChannel.encrypt(tmp);
            Log.d(PBOC_KERNEL, "resStr 00c0 = " + resStr);
        }

        strRsp = resStr;

        Log.d("PBOCselect ", "resStr = " + resStr);

        // Only the first ten hex characters, five bytes, are compared. An AID shorter than that
        // throws, and an unmatched prefix keeps the previous kernelType.
        if (strAID.substring(0, 10).equalsIgnoreCase("A000000333"))
        {
            kernelType = PBOC_KERNEL;
        }

        if (strAID.substring(0, 10).equalsIgnoreCase("A000000003"))
        {
            kernelType = "VSDC";
        }

        if (strAID.substring(0, 10).equalsIgnoreCase("A000000004"))
        {
            kernelType = "MCHIP";
        }

        String resStrBack = resStr.substring(0, resStr.length() - 4);
        // Example: a reply starting "6F1A" must carry exactly 52 hex characters after its
        // four-character header; otherwise the reply is replaced by "".
        int k = readTagLength(resStrBack, 0);

        int cap = k >= 128 ? resStrBack.length() - 6 : resStrBack.length() - 4;
        if (k << 1 != cap)
        {
            strRsp = "";
        } else
        {

            int i = findTagOffset(resStrBack, "84", "6F");

            i = findTagOffset(resStrBack, "A5", "6F");
            String a5Value = readTagValue(resStrBack, i);

            Log.d(PBOC_KERNEL, "=== select strA5=" + a5Value + "  i=" + i);
            i = findTagOffset(a5Value, "9F38", "");

            Log.d(PBOC_KERNEL, "=== select i=" + i);

            if (i > 0)
            {
                pdolData = readTlvValue(a5Value, i);
            } else
            {
                pdolData = "";
            }

            Log.d(PBOC_KERNEL, "=== select PDOL=" + pdolData);
        }

        return strRsp;
    }

    /**
     * Returns the whole entry at offset, including its tag and length and not only the value,
     * which is the form buildPdolData expects.
     */
    private static String readTlvValue(String source, int offset)
    {
        return source.substring(offset, tagEndOffset(source, offset));
    }

    /**
     * Same read and header strip as the first record step in readEcashDetails, storing the body in
     * aidRecords[0]; it returns false when the record comes back empty.
     */
    private static Boolean readAidRecord()
    {
        int i, j;
        new HashMap();
        String strTemp = readRecord("14", 1);

        if (strTemp.equals(""))
        {
            return false;
        } else
        {
            i = HexUtil.hexToInt(strTemp.substring(2, 4));
            j = i <= 128 ? 4 : 2;
            if (i == 129)
            {
                j += 4;
            }

            if (i == 130)
            {
                j += 6;
            }
            aidRecords[0] = strTemp.substring(j, strTemp.length());
            return true;
        }
    }

    /**
     * Sends READ RECORD with the record number in P1 and the given P2, resending with xx as Le
     * after a 6Cxx reply. It returns the data without the status word, so a reply of only "6A83"
     * becomes "", which callers treat as failure.
     */
    private static String readRecord(String strRecord, int numRecord)
    {
        String strRet;
        String strCmd = "00B2" + HexUtil.toHex(numRecord, 2) + strRecord + "00";

        strRet = cardChannel.encrypt(strCmd);
        if (strRet != null)
        {
            if (strRet.length() == 4)
            {
                if (strRet.startsWith("6c"))
                {
                    strCmd = "00B2" + HexUtil.toHex(numRecord, 2) + strRecord + strRet.substring(2);
                    strRet = cardChannel.encrypt(strCmd);
                    Log.d(PBOC_KERNEL, "readRecord res = " + strRet);
                }
            }
        }

        return strRet.substring(0, strRet.length() - 4);
    }

    /**
     * 通过GET DATA命令读取指定标签的数据
     */
    private static String getDataByTag(String tag, int bufferLength)
    {
        // Sends GET DATA for the tag with the given Le. On 9000 it returns the value of the first
        // TLV. On 61xx it returns the GET RESPONSE data with the status word and its first two
        // characters removed. Any other status gives null.
        String strRet = null;
        String strTemp = null;

        strTemp = "80CA" + tag + HexUtil.toHex(bufferLength, 2);
        strRet = cardChannel.encrypt(strTemp);
        Logger2.log(PBOC_KERNEL, "=== getDataByTag strRsp=" + strRet);

        if (strRet != null)
        {
            String strSW = strRet.substring(strRet.length() - 4, strRet.length());
            if (!strSW.equals("9000"))
            {
                if (strSW.startsWith("61"))
                {
                    strTemp = "00c00000" + strSW.substring(2);
                    strRet = cardChannel.encrypt(strTemp);
                    Logger2.log(PBOC_KERNEL, "getDataByTag 00c0 = " + strRet);

                    strRet = strRet.substring(0, strRet.length() - 4);
                    strRet = strRet.substring(2);
                } else
                {
                    strRet = null;
                }
            } else
            {
                strRet = readTagValue(strRet, 0);
            }
        }

        return strRet;
    }
}
