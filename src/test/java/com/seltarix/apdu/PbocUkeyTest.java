package com.seltarix.apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** E-cash on the connected key: balance, issuer script, details from the key's log. */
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
        assertTrue(PbocProcessor.executeScript("04DA9F790A" + "000000020000" + "11223344"));
        assertEquals(20000, key.balance());
        com.seltarix.util.EcashResult result = new com.seltarix.util.EcashResult();
        String log = PbocProcessor.readEcashDetails(result);
        assertEquals("000000020000", result.balance);
        assertEquals(StandInUkey.PAN, result.cardNumber);
        String[] records = log.split(";");
        assertEquals(1, records.length);
        assertTrue(records[0], records[0].matches("[0-9]{12}000000007655000000000000015601566390 00".replace(" ", "")));
    }

    @Test
    public void refusedScriptLeavesTheBalance() {
        new PbocProcessor(0, main);
        assertFalse(PbocProcessor.executeScript("04DA9F7702" + "0000"));
        assertEquals("000000012345", PbocProcessor.getBalance(false));
        assertNull(PbocProcessor.issuerAuthorize("1122334455667788"));
    }
}
