/*
 * Writes small workbooks into a temporary folder with POI and runs HiExcelParse over them.
 * ExcelParse should load the rows below the title line into CMMTREG_TMP, for both xls and xlsx,
 * with numeric cells as plain digits. It should refuse a bank type that does not match, and a
 * missing file. ExcelExport should write a title row plus one row for each record that matches its
 * condition.
 */
package com.brinofen.sxf.comp;

import static com.brinofen.sxf.Jobs.args;
import static com.brinofen.sxf.Jobs.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinofen.exception.HiAppException;
import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessageContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HiExcelParseTest {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so files named alike in
     * different tests never clash.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The first row is the title line. Both data rows carry bank type ICBC, the value passed as
     * bankTyp in the passing tests.
     */
    private static final String[][] ROWS = {{"MERC_ID", "TRM_NO", "BANK_TYP"},
            {"123456789012345", "12345678", "ICBC"}, {"123456789012346", "22345678", "ICBC"}};

    @Test
    public void xlsRowsBelowTheTitleLand() throws Exception {
        assertImported(write(new HSSFWorkbook(), "up.xls", ROWS), "xls");
    }

    @Test
    public void xlsxRowsBelowTheTitleLand() throws Exception {
        assertImported(write(new XSSFWorkbook(), "up.xlsx", ROWS), "xlsx");
    }

    private void assertImported(File file, String postFix) throws Exception {
        HiMessageContext ctx = context();
        // fileds names the sheet columns in the order they were written, joined by '|'.
        new HiExcelParse().ExcelParse(args("path=" + file, "postFix=" + postFix,
                "fileds=MERC_ID|TRM_NO|BANK_TYP", "bankTyp=ICBC"), ctx);
        // Ordered by TRM_NO, so index 1 is the 22345678 row whatever the insert order was.
        List rows = ctx.getDataBaseUtil().execQuery("SELECT * FROM CMMTREG_TMP ORDER BY TRM_NO");
        // Two rows, not three: the title line must not be imported.
        assertEquals(2, rows.size());
        HashMap row = (HashMap) rows.get(1);
        assertEquals("123456789012346", row.get("MERC_ID"));
        assertEquals("22345678", row.get("TRM_NO"));
        // The sheet has no TM_SMP column, so the import fills it itself with a 14-digit value.
        assertTrue(row.get("TM_SMP").toString().matches("\\d{14}"));
    }

    /** Numbers typed into the sheet land as their digits, not as 12345678.0000. */
    @Test
    public void numericCellsLandAsTheirDigits() throws Exception {
        // write turns Double values into numeric cells. The title row stays text.
        File file = write(new HSSFWorkbook(), "num.xls",
                new Object[][] {ROWS[0], {123456789012345d, 12345678d, "ICBC"}});
        HiMessageContext ctx = context();
        new HiExcelParse().ExcelParse(args("path=" + file, "postFix=xls",
                "fileds=MERC_ID|TRM_NO|BANK_TYP", "bankTyp=ICBC"), ctx);
        HashMap row = (HashMap) ctx.getDataBaseUtil().execQuery("SELECT * FROM CMMTREG_TMP").get(0);
        // Double.toString of this value would give 1.23456789012345E14, so this also rules out
        // exponent form.
        assertEquals("123456789012345", row.get("MERC_ID"));
        assertEquals("12345678", row.get("TRM_NO"));
    }

    @Test
    public void wrongBankTypeOrMissingFileIsRefused() throws Exception {
        // The rows carry ICBC but bankTyp says ABC. The HiAppException message has to name the
        // given type.
        File file = write(new HSSFWorkbook(), "up.xls", ROWS);
        try {
            new HiExcelParse().ExcelParse(args("path=" + file, "postFix=xls",
                    "fileds=MERC_ID|TRM_NO|BANK_TYP", "bankTyp=ABC"), context());
            fail();
        } catch (HiAppException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ABC"));
        }
        try {
            // A path in the temporary folder that was never written. The HiException message must
            // name the file.
            new HiExcelParse().ExcelParse(args("path=" + dir.getRoot() + "/none.xls", "postFix=xls",
                    "fileds=MERC_ID|TRM_NO|BANK_TYP", "bankTyp=ICBC"), context());
            fail();
        } catch (HiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("none.xls"));
        }
    }

    @Test
    public void exportWritesTheTitleAndARowPerRecord() throws Exception {
        File file = new File(dir.getRoot(), "out.xls");
        // The arguments read as parts of one query: headers, selected columns, table with alias T,
        // and a filter. Of the two inserted terminals, only the first matches the filter.
        new HiExcelParse().ExcelExport(args("titleName=商户号|终端号", "filePath=" + file,
                "dataField=T.MERC_ID|T.TRM_NO", "tableName=TMSTPOS T", "condition=REG_DT = '20261210'"),
                context("INSERT INTO TMSTPOS VALUES ('123456789012345','12345678','K1','M1','20261210'),"
                        + "('123456789012346','22345678','K2','M2','20261211')"));
        Sheet sheet = new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0);
        // getLastRowNum is zero-based, so 1 means the title row plus exactly one record.
        assertEquals(1, sheet.getLastRowNum());
        assertEquals("终端号", sheet.getRow(0).getCell(1).getStringCellValue());
        // The terminal number must be written as a text cell; getStringCellValue would throw on a
        // numeric one.
        assertEquals("12345678", sheet.getRow(1).getCell(1).getStringCellValue());
    }

    /**
     * Works for HSSF and XSSF alike through the Workbook interface. A Double becomes a numeric
     * cell and anything else is cast to String, so any other type throws ClassCastException.
     */
    private File write(Workbook wb, String name, Object[][] rows) throws Exception {
        Sheet sheet = wb.createSheet();
        for (int i = 0; i < rows.length; i++) {
            Row row = sheet.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                if (rows[i][j] instanceof Double) {
                    row.createCell(j).setCellValue((Double) rows[i][j]);
                } else {
                    row.createCell(j).setCellValue((String) rows[i][j]);
                }
            }
        }
        File file = new File(dir.getRoot(), name);
        // The stream is closed before the file is returned, so the component always opens a
        // complete workbook.
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        return file;
    }
}
