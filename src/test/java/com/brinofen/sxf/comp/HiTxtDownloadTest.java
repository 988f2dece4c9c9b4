/*
 * Loads three terminals, one for each REG_DT value, into TMSTPOS and checks the text files
 * HiTxtDownload writes. TxtProduct selects a single regDt, and TxtProductStream selects a
 * start-to-end range.
 */
package com.brinofen.sxf.comp;

import static com.brinofen.sxf.Jobs.args;
import static com.brinofen.sxf.Jobs.context;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HiTxtDownloadTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Each terminal has its own REG_DT, so both the one-day and the two-day selection leave at
     * least one terminal out.
     */
    private static final String TERMINALS = "INSERT INTO TMSTPOS VALUES "
            + "('123456789012345','12345678','K1','M1','20261210'),"
            + "('123456789012346','22345678','K2','M2','20261211'),"
            + "('123456789012347','32345678','K3','M3','20261212')";

    /**
     * Builds one expected line: each field quoted and joined by commas, a fixed third field, then
     * the key left-aligned and padded with spaces to 48 characters, given twice.
     */
    private static String line(String merc, String trm, String tek) {
        String key = String.format("%-48s", tek);
        return "\"" + merc + "\",\"" + trm + "\",\"0848027000   \",\"" + key + "\",\"" + key + "\"";
    }

    @Test
    public void txtProductWritesTheTerminalsOfTheDay() throws Exception {
        File file = new File(dir.getRoot(), "day.txt");
        new HiTxtDownload().TxtProduct(args("path=" + file, "fileds=MERC_ID|TRM_NO|TRM_TEK",
                "regDt=20261211"), context(TERMINALS));
        // Only the middle terminal has the asked regDt, so the file holds exactly one line.
        assertEquals(Arrays.asList(line("123456789012346", "22345678", "K2")), Files.readAllLines(file.toPath()));
    }

    @Test
    public void txtProductStreamWritesTheTerminalsOfTheRange() throws Exception {
        File file = new File(dir.getRoot(), "range.txt");
        new HiTxtDownload().TxtProductStream(args("path=" + file, "fileds=MERC_ID|TRM_NO|TRM_TEK",
                "startRegDt=20261210", "endRegDt=20261211"), context(TERMINALS));
        List<String> lines = Files.readAllLines(file.toPath());
        // Sorted so the check does not depend on the order the lines were written in. The range
        // takes both end values, so the first two terminals appear and the third does not.
        lines.sort(null);
        assertEquals(Arrays.asList(line("123456789012345", "12345678", "K1"),
                line("123456789012346", "22345678", "K2")), lines);
    }
}
