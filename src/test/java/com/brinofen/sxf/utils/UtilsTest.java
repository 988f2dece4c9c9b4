/*
 * Tests three Utils helpers. txtParse groups delimited text lines into numbered nodes, and
 * excelTitleParse reads a title row from an xls stream into one node. readDefDate must format date
 * cells correctly while several threads call it at once.
 */
package com.brinofen.sxf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiETF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.junit.Test;

public class UtilsTest {
    @Test
    public void txtParseGroupsTheLinesBelowTheTitle() {
        HiETF etf = new HiETF();
        String text = "MERC_ID,TRM_NO\n123456789012345,12345678\n123456789012346,22345678\n";
        // With 1 passed here, the title line yields no group. The first data line becomes GRP_1,
        // and GRP_NUM counts the 2 data groups.
        Utils.txtParse(new ByteArrayInputStream(text.getBytes()), etf, "GRP", ",", 1, "FLD_",
                HiLog.getLogger("test.trc"));
        assertNull(etf.getChildNode("GRP_0"));
        assertEquals("123456789012345", etf.getChildNode("GRP_1").getChildValue("FLD_0"));
        assertEquals("22345678", etf.getChildNode("GRP_2").getChildValue("FLD_1"));
        assertEquals("2", etf.getChildValue("GRP_NUM"));
    }

    @Test
    public void excelTitleParseReadsTheTitleLine() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFRow title = wb.createSheet().createRow(0);
        title.createCell(0).setCellValue("MERC_ID");
        // Cell 1 is never created. The test expects this gap in the title row to read as an empty
        // string, not null, while later columns keep their index.
        title.createCell(2).setCellValue("BANK_TYP");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        HiETF etf = new HiETF();
        // Row 0 becomes node TITLE_0, with one FLD_ value for each column index.
        Utils.excelTitleParse(new ByteArrayInputStream(out.toByteArray()), etf, "TITLE", 0, "FLD_",
                HiLog.getLogger("test.trc"));
        HiETF grp = etf.getChildNode("TITLE_0");
        assertEquals("MERC_ID", grp.getChildValue("FLD_0"));
        assertEquals("", grp.getChildValue("FLD_1"));
        assertEquals("BANK_TYP", grp.getChildValue("FLD_2"));
    }

    /** Uploads are read at the same time: each date cell still reads as its own date. */
    @Test
    public void dateCellsReadRightWhileOtherThreadsRead() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFRow row = wb.createSheet().createRow(0);
        // One date style shared by all cells, so the cells differ only in their numeric value.
        CellStyle date = wb.createCellStyle();
        date.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
        String[] days = {"1982-02-18 00:00:00", "1995-10-28 00:00:00", "2009-07-06 00:00:00", "2023-03-15 00:00:00"};
        List<Callable<String>> readers = new ArrayList<Callable<String>>();
        for (int i = 0; i < days.length; i++) {
            final HSSFCell cell = row.createCell(i);
            // Each cell gets a different numeric value. days[i] holds the exact text readDefDate
            // is expected to return for it, time of day included.
            cell.setCellValue(30000 + 5000 * i);
            cell.setCellStyle(date);
            final String day = days[i];
            readers.add(() -> {
                // Each thread reads its own cell 20000 times, so calls from different threads are
                // likely to overlap. The first text that differs is returned and shows up in the
                // assertion.
                for (int n = 0; n < 20000; n++) {
                    String read = Utils.readDefDate(cell);
                    if (!read.equals(day)) {
                        return read;
                    }
                }
                return day;
            });
        }
        // One thread per cell, so every reader runs at the same time. invokeAll returns only when
        // all of them are done.
        ExecutorService pool = Executors.newFixedThreadPool(days.length);
        List<Future<String>> reads = pool.invokeAll(readers);
        pool.shutdown();
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i], reads.get(i).get());
        }
    }
}
