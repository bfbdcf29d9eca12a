package com.seltarix.apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.mobilebank.MainActivity;
import com.melvitix.util.UkeyBench;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubshadows.StandInUkey;

/** E-cash on the connected key: balance, online load (ARQC, issuer's ARPC, TC), issuer script, the key's log. */
@RunWith(RobolectricTestRunner.class)
public class PbocUkeyTest {
    private MainActivity main;
    private StandInUkey key;

    @Before
    public void setUp() throws Exception {
        UkeyBench bench = new UkeyBench().connect();
        main = bench.main;
        key = bench.key;
    }

    @After
    public void tearDown() {
        key.switchOff();
    }

    @Test
    public void readsTheBalanceRunsAnIssuerScriptAndReadsTheLog() {
        new PbocProcessor(0, main);
        assertEquals("000000012345", PbocProcessor.getBalance(false));
        // The issuer's script sets a new balance (PUT DATA 9F79, then its MAC); the key logs the load.
        assertTrue(PbocProcessor.executeScript(script("000000020000")));
        assertEquals(20000, key.balance());
        com.seltarix.util.EcashResult result = new com.seltarix.util.EcashResult();
        String log = PbocProcessor.readEcashDetails(result);
        assertEquals("000000020000", result.balance);
        assertEquals(StandInUkey.PAN, result.cardNumber);
        String[] records = log.split(";");
        assertEquals(1, records.length);
        assertTrue(records[0], records[0].matches("[0-9]{12}000000007655000000000000015601566390 00".replace(" ", "")));
    }

    /** The issuer's script that sets the balance: PUT DATA 9F79, the balance and the MAC the issuer computes. */
    private String script(String balance) {
        return "04DA9F790A" + balance + key.scriptMac("04DA9F790A" + balance);
    }

    @Test
    public void scriptWithAWrongMacIsRefused() {
        new PbocProcessor(0, main);
        String script = script("000000020000");
        assertFalse(PbocProcessor.executeScript(script.substring(0, 22) + (script.charAt(22) == '0' ? "1" : "0") + script.substring(23)));
        assertEquals(12345, key.balance());
    }

    @Test
    public void refusedScriptLeavesTheBalance() {
        new PbocProcessor(0, main);
        assertFalse(PbocProcessor.executeScript("04DA9F7702" + "0000"));
        // The application found through the list of applications this time.
        assertEquals("000000012345", PbocProcessor.getBalance(true));
    }

    @Test
    public void loadsOnlineWithTheIssuersArpcThenItsScript() {
        new PbocProcessor(0, main);
        assertEquals(0, PbocProcessor.executePboc("000000010000", 1));
        java.util.LinkedHashMap online = PbocProcessor.buildResultMap();
        assertEquals("80", online.get("9F27"));
        assertEquals("000000010000", online.get("9F02"));
        assertEquals(StandInUkey.PAN + "F", online.get("5A"));
        String arpc = key.arpc(online, "3030");
        assertNotNull(arpc);
        java.util.HashMap done = PbocProcessor.issuerAuthorize(arpc);
        assertEquals("40", done.get("9F27"));
        assertEquals(online.get("9F36"), done.get("9F36"));
        assertNotEquals(online.get("9F26"), done.get("9F26"));
        assertEquals("3012", done.get("5F24"));
        assertTrue(PbocProcessor.executeScript(script("000000022345")));
        assertEquals(22345, key.balance());
    }

    @Test
    public void wrongArpcFailsTheIssuerAuthentication() {
        new PbocProcessor(0, main);
        assertEquals(0, PbocProcessor.executePboc("000000010000", 1));
        String arpc = key.arpc(PbocProcessor.buildResultMap(), "3030");
        String wrong = (arpc.charAt(0) == '0' ? "1" : "0") + arpc.substring(1);
        assertNull(PbocProcessor.issuerAuthorize(wrong));
        // One issuer authentication a transaction: the right ARPC after a wrong one is refused too.
        assertNull(PbocProcessor.issuerAuthorize(arpc));
    }

    @Test
    public void refusesALoadOverTheLimitAndAPurchaseOverTheBalance() {
        new PbocProcessor(0, main);
        // Limit 1000.00, balance 123.45: at most 876.55 may be loaded, 123.45 spent.
        assertEquals(20, PbocProcessor.executePboc("000000087656", 1));
        assertEquals(21, PbocProcessor.executePboc("000000012346", 2));
        assertEquals(0, PbocProcessor.executePboc("000000012345", 2));
    }

    @Test
    public void readsTheLogsRecords() {
        new PbocProcessor(0, main);
        assertEquals("", PbocProcessor.getEcashDetailInfo());
        assertTrue(PbocProcessor.executeScript(script("000000010000")));
        String[] records = PbocProcessor.getEcashDetailInfo().split(";");
        assertEquals(1, records.length);
        assertTrue(records[0], records[0].endsWith("000000002345000000000000015601560" + "09000"));
    }

    @Test
    public void cardWithoutEcashHasNoBalance() throws Exception {
        new PbocProcessor(0, main);
        java.lang.reflect.Field f = PbocProcessor.class.getDeclaredField("cardChannel");
        f.setAccessible(true);
        StringCrypto card = (StringCrypto) f.get(null);
        // A card without electronic cash answers the balance's GET DATA with a status word alone.
        f.set(null, new StringCrypto() {
            public String encrypt(String apdu) {
                return "80CA9F7900".equals(apdu) ? "6A88" : card.encrypt(apdu);
            }

            public String decrypt(String data) {
                return card.decrypt(data);
            }
        });
        assertNull(PbocProcessor.getBalance(false));
        assertEquals(8, PbocProcessor.executePboc("000000010000", 1));
    }
}
