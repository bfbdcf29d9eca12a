/*
 * Holds process-wide switches, ids and names as static fields, none per instance. Each profile
 * method assigns fixed values to the flags it names and leaves every other field as it was, so
 * calling several profiles layers their settings. enterReadyState applies applyDefaultProfile,
 * then copies some of the resulting flags and the two hex ids into the second group of public
 * fields. Any code can assign the public fields directly, so what they hold depends on the order
 * of these calls.
 */
package com.seltarix.util;

// Static configuration switches; each apply*Profile method sets one preset combination.
public final class CardState {

    private static boolean alphaEnabled;
    private static String alphaValue;
    private static boolean betaEnabled;
    private static String betaValue;
    private static boolean gammaEnabled;
    private static String gammaValue;
    private static boolean deltaEnabled;
    private static String deltaValue;
    /**
     * epsilonEnabled, etaEnabled and the sigma, chi, psi, omega, trailing and remainder switches
     * start true; the other private switches start false.
     */
    private static boolean epsilonEnabled = true;
    private static String epsilonValue;
    private static boolean zetaEnabled;
    private static boolean etaEnabled = true;
    private static boolean thetaEnabled;
    private static boolean iotaEnabled;
    private static boolean kappaEnabled;
    private static boolean lambdaEnabled;
    private static boolean muEnabled;
    private static boolean nuEnabled;
    private static boolean xiEnabled;
    private static boolean omicronEnabled;
    private static String FILE_NAME_SESSIONKEY = "Sessionkey_Infos";
    private static String KEY_NAME_SESSIONKEY = "SessionKey";
    private static String ZMK = "48425F4D61696E4B65795F4144465F5F";
    private static String ZPK = "1234567812345678";
    private static String FILE_NAME_PIN = "StrPin_Infos";
    private static String KEY_NAME_PIN = "StrPin";
    private static String piValue;
    private static boolean piEnabled;
    private static String rhoValue;
    private static boolean rhoEnabled;
    private static String sigmaValue;
    private static boolean sigmaEnabled = true;
    private static String tauValue;
    private static boolean tauEnabled;
    private static String upsilonValue;
    private static boolean upsilonEnabled;
    private static String phiValue;
    private static boolean phiEnabled;
    private static String chiValue;
    private static boolean chiEnabled = true;
    private static String psiValue;
    private static boolean psiEnabled = true;
    private static String omegaValue;
    private static boolean omegaEnabled = true;
    private static String trailingValue;
    private static boolean trailingEnabled = true;
    private static boolean reserveEnabled;
    private static boolean standbyEnabled;
    private static byte reserveByte;
    private static boolean holdoverEnabled;
    private static boolean leftoverEnabled;
    private static boolean remainderEnabled = true;
    /**
     * The PROJECT_ID fields copy these three at class initialisation, so assigning CardID,
     * BankName or CardType later does not change them.
     */
    public static String CardID = "HB";
    public static String BankName = "BOHLD";
    public static String CardType = "CCFCCB";
    public static boolean spareFlag = false;
    public static boolean extraFlag = false;
    public static boolean initFlag = false;
    public static boolean auxFlag = false;
    public static boolean holdFlag = false;
    public static boolean backupFlag = false;
    public static boolean commonFlag = false;
    public static boolean singleFlag = false;
    public static boolean appFlag = false;
    public static boolean standardFlag = false;
    public static boolean groupFlag = false;
    public static boolean altFlag = false;
    public static boolean pendingFlag = false;
    public static boolean queueFlag = false;
    public static boolean routeFlag = false;
    public static boolean secondaryFlag = false;
    public static boolean tertiaryFlag = false;
    public static byte modeByte = 0;
    public static boolean vacantFlag = false;
    public static boolean waitFlag = false;
    public static boolean crossFlag = false;
    public static boolean yieldFlag = false;
    public static boolean baseFlag = false;
    public static boolean advancedFlag = false;
    public static boolean bridgeFlag = false;
    public static boolean toggleFlag = false;
    public static boolean detailFlag = false;
    public static boolean extendedFlag = false;
    public static boolean fallbackFlag = false;
    public static boolean sharedFlag = false;
    public static boolean hostFlag = false;
    public static boolean inputFlag = false;
    public static boolean joinFlag = false;
    /**
     * The only public switch that starts true; applyFifteenthProfile clears it and
     * applySixteenthProfile sets it again.
     */
    public static boolean defaultOnFlag = true;
    public static boolean limitFlag = false;
    public static String primaryHexId = "";
    public static String secondaryHexId = "";


    /**
     * Switches read by the key SDK (transport framing, session, PIN and signing variants). All start
     * false; enterReadyState sets the ones the HB Bluetooth key uses.
     */
    public static boolean ackWaiting = false;
    public static boolean activated = false;
    public static boolean authorized = false;
    public static boolean baseInitDone = false;
    public static boolean bypassPin = false;
    public static boolean checkedIn = false;
    public static boolean commitPending = false;
    public static boolean cryptoReady = false;
    public static boolean defaultEncoding = false;
    public static boolean finished = false;
    public static boolean fullAccess = false;
    public static boolean gbkEncoding = false;
    public static boolean handshakeDone = false;
    public static boolean hostReachable = false;
    public static boolean idleMode = false;
    public static boolean keyCached = false;
    public static boolean keyInitDone = false;
    public static boolean keyLoadFailed = false;
    public static boolean libraryLoaded = false;
    public static boolean lockedOut = false;
    public static boolean logOnly = false;
    public static boolean messageSent = false;
    public static boolean pemOutput = false;
    public static boolean pinRequired = false;
    public static boolean resetRequested = false;
    public static boolean rsaDualMode = false;
    public static boolean rsaSecureMode = false;
    public static boolean shortChallenge = false;
    public static boolean skipVerify = false;
    public static boolean stateChanged = false;
    public static boolean stateDirty = false;
    /**
     * Project ids accepted by checkProjectID: the card id, bank name and card type above.
     */
    public static String PROJECT_ID_PRIMARY = CardID;
    public static String PROJECT_ID_SECONDARY = BankName;
    public static String PROJECT_ID_TERTIARY = CardType;
    /**
     * Application file names selected before key operations (the profile hex ids).
     */
    public static String keyHexA = primaryHexId;
    /**
     * keyHexA and keyHexB take the hex ids at class initialisation, when both are still empty;
     * later changes reach them only when enterReadyState copies them again.
     */
    public static String keyHexB = secondaryHexId;

    /**
     * The public default profile, then the switches it stands for: BLE framing on the FEE9
     * service (baseFlag), the session key with project check (sharedFlag), and the text encoding
     * of signed data: GBK where toggleFlag is set, else UTF-8.
     */
    public static void enterReadyState() {
        // applyDefaultProfile runs first, so whatever earlier profiles set, baseFlag and
        // sharedFlag are true and toggleFlag false when the copies below read them.
        applyDefaultProfile();
        baseInitDone = baseFlag;
        stateDirty = sharedFlag;
        // The chained assignments give ackWaiting and gbkEncoding the value of toggleFlag, and
        // stateChanged and defaultEncoding its negation, so exactly one encoding flag is true;
        // after applyDefaultProfile that is defaultEncoding.
        ackWaiting = gbkEncoding = toggleFlag;
        stateChanged = defaultEncoding = !toggleFlag;
        // Re-read here because applyFourteenthProfile may have assigned the hex ids since class
        // initialisation; otherwise both remain empty strings.
        keyHexA = primaryHexId;
        keyHexB = secondaryHexId;
    }

    /**
     * Sets six flags, including initFlag, and clears toggleFlag; flags set by other profiles, such
     * as detailFlag, stay as they were.
     */
    public static void applyDefaultProfile() {
        commonFlag = true;
        standardFlag = true;
        baseFlag = true;
        toggleFlag = false;
        sharedFlag = true;
        initFlag = true;
    }

    /**
     * The only profile that sets yieldFlag and hostFlag; it leaves baseFlag unchanged.
     */
    private static void applySecondProfile() {
        standardFlag = true;
        yieldFlag = true;
        bridgeFlag = true;
        hostFlag = true;
    }

    /**
     * The only profile that sets queueFlag, crossFlag, groupFlag and limitFlag.
     */
    private static void applyThirdProfile() {
        queueFlag = true;
        crossFlag = true;
        standardFlag = true;
        groupFlag = true;
        baseFlag = true;
        bridgeFlag = true;
        limitFlag = true;
    }

    /**
     * Sets only standardFlag and baseFlag, the same assignments as applyFifthProfile.
     */
    private static void applyFourthProfile() {
        standardFlag = true;
        baseFlag = true;
    }

    private static void applyFifthProfile() {
        standardFlag = true;
        baseFlag = true;
    }

    /**
     * Unlike applyDefaultProfile, sets toggleFlag true, along with inputFlag, fallbackFlag and the
     * detail, extended and advanced flags.
     */
    private static void applySixthProfile() {
        commonFlag = true;
        standardFlag = true;
        baseFlag = true;
        toggleFlag = true;
        detailFlag = true;
        extendedFlag = true;
        fallbackFlag = true;
        sharedFlag = true;
        inputFlag = true;
        advancedFlag = true;
    }

    /**
     * Clears toggleFlag explicitly, undoing a true value left by a profile such as
     * applySixthProfile.
     */
    private static void applySeventhProfile() {
        commonFlag = true;
        toggleFlag = false;
        standardFlag = true;
        baseFlag = true;
        extendedFlag = true;
        sharedFlag = true;
        advancedFlag = true;
    }

    /**
     * The only profile that sets extraFlag and auxFlag; it shares initFlag with
     * applyDefaultProfile and does not touch toggleFlag.
     */
    private static void applyEighthProfile() {
        standardFlag = true;
        baseFlag = true;
        detailFlag = true;
        sharedFlag = true;
        extraFlag = true;
        initFlag = true;
        auxFlag = true;
    }

    private static void applyNinthProfile() {
        commonFlag = true;
        standardFlag = true;
        baseFlag = true;
        inputFlag = true;
    }

    /**
     * Sets toggleFlag true together with fallbackFlag; applyThirteenthProfile makes the same
     * assignments plus sharedFlag.
     */
    private static void applyTenthProfile() {
        commonFlag = true;
        fallbackFlag = true;
        toggleFlag = true;
        standardFlag = true;
        baseFlag = true;
    }

    private static void applyEleventhProfile() {
        toggleFlag = false;
        altFlag = true;
        commonFlag = true;
        standardFlag = true;
        baseFlag = true;
    }

    /**
     * Shares altFlag with applyEleventhProfile, but is the only profile that sets singleFlag and
     * one of two that clear standardFlag.
     */
    private static void applyTwelfthProfile() {
        toggleFlag = false;
        altFlag = true;
        singleFlag = true;
        baseFlag = true;
        standardFlag = false;
        bridgeFlag = true;
    }

    private static void applyThirteenthProfile() {
        commonFlag = true;
        fallbackFlag = true;
        toggleFlag = true;
        standardFlag = true;
        baseFlag = true;
        sharedFlag = true;
    }

    /**
     * Clears standardFlag, sets appFlag and routeFlag, and is the only place that assigns the two
     * hex ids, overwriting any earlier value.
     */
    private static void applyFourteenthProfile() {
        appFlag = true;
        routeFlag = true;
        baseFlag = true;
        standardFlag = false;
        primaryHexId = "C0B6D1C04B657941707001";
        secondaryHexId = "434D4243426C654361726401";
    }

    /**
     * The only profile that sets joinFlag, secondaryFlag and tertiaryFlag, and the only one that
     * clears defaultOnFlag.
     */
    private static void applyFifteenthProfile() {
        commonFlag = true;
        standardFlag = true;
        baseFlag = true;
        toggleFlag = false;
        detailFlag = true;
        sharedFlag = true;
        advancedFlag = true;
        joinFlag = true;
        secondaryFlag = true;
        tertiaryFlag = true;
        defaultOnFlag = false;
    }

    /**
     * Same assignments as applyFifteenthProfile except that it sets defaultOnFlag back to true; it
     * leaves joinFlag, secondaryFlag and tertiaryFlag set if they were.
     */
    private static void applySixteenthProfile() {
        commonFlag = true;
        standardFlag = true;
        baseFlag = true;
        toggleFlag = false;
        detailFlag = true;
        sharedFlag = true;
        advancedFlag = true;
        defaultOnFlag = true;
    }

    /**
     * Sets toggleFlag and sharedFlag with the common, standard and base flags;
     * applyEighteenthProfile makes exactly the same assignments.
     */
    private static void applySeventeenthProfile() {
        commonFlag = true;
        standardFlag = true;
        baseFlag = true;
        toggleFlag = true;
        sharedFlag = true;
    }

    private static void applyEighteenthProfile() {
        commonFlag = true;
        standardFlag = true;
        baseFlag = true;
        toggleFlag = true;
        sharedFlag = true;
    }
}
