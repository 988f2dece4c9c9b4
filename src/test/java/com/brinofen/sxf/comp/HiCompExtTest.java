/*
 * Checks three HiCompExt components through the Jobs helpers: the SHA-1 hex of DATA_STR, the
 * argument check in GetCondiExcel, and the SQL condition that GetOrgLevelData builds from an
 * organisation tree loaded into CMMTINORG.
 */
package com.brinofen.sxf.comp;

import static com.brinofen.sxf.Jobs.args;
import static com.brinofen.sxf.Jobs.body;
import static com.brinofen.sxf.Jobs.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

import org.junit.Test;

public class HiCompExtTest {
    @Test
    public void sha1OfTheDataString() throws Exception {
        HiMessageContext ctx = context();
        new HiCompExt().GetSHA1Key(args("DATA_STR=abc"), ctx);
        // The expected string is the well-known SHA-1 digest of "abc", in upper case.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", body(ctx, "SHA_DATA_STR"));
    }

    /** The error path every component shares: a missing argument is a HiException naming it. */
    @Test
    public void condiExcelChecksItsArguments() throws Exception {
        // A full argument set returns 0. In the second call regDt is a single space, and this must
        // still count as missing.
        assertEquals(0, new HiCompExt().GetCondiExcel(
                args("path=/tmp/a.xls", "fileds=MERC_ID", "regDt=20261210"), context()));
        try {
            new HiCompExt().GetCondiExcel(args("path=/tmp/a.xls", "fileds=MERC_ID", "regDt= "), context());
            fail();
        } catch (HiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("regDt"));
        }
    }

    @Test
    public void orgLevelConditionStartsFromTheSuperiorOnlyAtTheAskedLevel() throws Exception {
        // Judging by the results below, each row is (org, level, superior): a root at level 0,
        // branches 100, 200 and 3'00 at level 1, and so on. The doubled quotes store org numbers
        // that contain a quote.
        String[] orgs = {"INSERT INTO CMMTINORG VALUES ('000','0',NULL),('100','1','000'),"
                + "('110','2','100'),('111','3','110'),('112','3','110'),('200','1','000'),"
                + "('3''00','1','000'),('3''10','2','3''00')"};
        // For org 111 asked at level 2, the condition starts from its level-2 superior 110 and
        // takes everything under it.
        assertEquals("1=1 AND ORG_NO IN ('110','111','112')", orgCondition(orgs, "111", "2"));
        assertEquals("1=1 AND ORG_NO = '111'", orgCondition(orgs, "111", "3"));
        // Level 0 adds no restriction, only the bare always-true condition with its surrounding
        // spaces.
        assertEquals(" 1=1 ", orgCondition(orgs, "111", "0"));
        // The quote inside 3'10 must come back doubled in the SQL literals, or the IN list would
        // break.
        assertEquals("1=1 AND ORG_NO IN ('3''00','3''10')", orgCondition(orgs, "3'10", "1"));
    }

    private String orgCondition(String[] orgs, String org, String lvl) throws Exception {
        HiMessageContext ctx = context(orgs);
        new HiCompExt().GetOrgLevelData(args("CURR_ORGNO=" + org, "CURR_LVL=" + lvl, "KEY_FILED=ORG_NO"), ctx);
        return body(ctx, "SQL_CONDI");
    }
}
