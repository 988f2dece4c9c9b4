/*
 * Reads spreadsheets and delimited text into HiETF trees or lists of string arrays, and writes a
 * list of maps out as an xls sheet. The Excel readers use the first sheet only and skip rows up to
 * a title line. Numeric cells are passed to readDefDate or readXlsxDefDate, which return either a
 * date string or a number string built by doubleSwitch. The text readers split lines on a
 * separator and store field i as nodeFld + i under a child node named grp + "_" + the row index.
 */
package com.brinofen.sxf.utils;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Utils {
	/**
	 * Gives the four-digit current year; a non-blank flag appends yearHz, while a null, empty or
	 * blank flag returns the bare year.
	 */
	public static String getYear(String addYearFlg) {
		Date date = new Date();
		String fmtYear = yearFormat.format(date);
		if (StringUtils.isBlank(addYearFlg)) {
			return fmtYear;
		}
		return fmtYear + yearHz;
	}

	/**
	 * Fourteen-digit timestamp in the default time zone, for example for use in file names.
	 */
	public static String getTmSmp() {
		return tmFormat.format(new Date());
	}

	/**
	 * Truncates to 4 decimals only to test whether the fraction is zero. Example: 12.00004 gives
	 * "12.0000", so the result is "12"; 3.14159 gives 1415, so the value is rounded half-up to
	 * "3.1416".
	 */
	public static String doubleSwitch(double param) {
		String tmpStr = BigDecimal.valueOf(param).setScale(4,
				BigDecimal.ROUND_DOWN).toPlainString();
		String pointStr = tmpStr.substring(tmpStr.indexOf(".") + 1);
		if (pointStr.length() > 4) {
			pointStr = pointStr.substring(0, 4);
		}
		if (Integer.valueOf(pointStr) == 0) {
			// The cast to long drops the fraction toward zero, so -2.00001 gives "-2".
			return String.valueOf((long) param);
		}
		return new BigDecimal(param).setScale(4,
				BigDecimal.ROUND_HALF_UP).toString();
	}

	public static String readDefDate(HSSFCell cell) {
		Date date = null;
		Calendar curr=Calendar.getInstance();
		int year=curr.get(Calendar.YEAR);
		// The raw number is read before branching because both branches use it.
		double d = cell.getNumericCellValue();
		// A cell with a date format is always returned as "yyyy-MM-dd HH:mm:ss". Other numbers are
		// still read as Excel date serials and kept as dates only when their year lies within the
		// current year and the four years before it.
		if (DateUtil.isCellDateFormatted(cell)) {
			date = DateUtil.getJavaDate(d);
			return sFormat.format(date);
		} else {
			Date defDate = cell.getDateCellValue();
			Calendar defCal=Calendar.getInstance();
			defCal.setTime(defDate);
			int defYear=defCal.get(Calendar.YEAR);
			//年度不同，返回金额
			int diffYear=year-defYear;
			// A diffYear of 0 to 4 keeps the date; otherwise, for example for a plain 100 (a
			// serial in 1900), the number text "100" is returned.
			if(diffYear <5 && diffYear >-1 ){
				return sFormat.format(defDate);
			}
			return doubleSwitch(d);
		}
	}

	/**
	 * Applies the same date-or-number rule as readDefDate to the generic Cell type used by xlsx
	 * sheets.
	 */
	public static String readXlsxDefDate(Cell cell) {
		Date date = null;
		Calendar curr=Calendar.getInstance();
		int year=curr.get(Calendar.YEAR);
		double d = cell.getNumericCellValue();
		if (DateUtil.isCellDateFormatted(cell)) {
			date = DateUtil.getJavaDate(d);
			return sFormat.format(date);
		} else {
			Date defDate = cell.getDateCellValue();
			Calendar defCal=Calendar.getInstance();
			defCal.setTime(defDate);
			int defYear=defCal.get(Calendar.YEAR);
			//年度不同，返回金额
			int diffYear=year-defYear;
			if(diffYear <5 && diffYear >-1 ){
				return sFormat.format(defDate);
			}
			return doubleSwitch(d);
		}
	}

	/**
	 * READ_EXCEL_TITLE_LINE
	 * 
	 * @param stream
	 * @param etf
	 */
	public static void excelTitleParse(InputStream stream, HiETF etf,
			String grp, int titleLineNo, String nodeFld, Logger log) {
		// Copies only row titleLineNo (0-based) of the first sheet into node grp_<titleLineNo>.
		// Strings are kept, numbers go through readDefDate, blank or absent cells become "", and
		// formula, boolean or error cells set nothing.
		POIFSFileSystem poifs = null;
		HSSFWorkbook wb = null;
		try {
			poifs = new POIFSFileSystem(stream);
			wb = new HSSFWorkbook(poifs);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String tmpStr = "";
		HSSFSheet sheet = wb.getSheetAt(0);
		int rowCount = sheet.getLastRowNum();
		for (int i = 0; i <= rowCount; i++) {
			// If titleLineNo is past the last row, the loop ends without touching etf.
			if (i == titleLineNo) {
				HSSFRow row = sheet.getRow(i);
				// getLastCellNum is one past the last cell index, so columns 0 through the last
				// cell are visited; it is -1 for a row without cells.
				int colcount = row.getLastCellNum();
				// An existing child node is reused, so a repeated call overwrites its fields
				// instead of adding a second node.
				HiETF grpEtf = etf.getChildNode(grp + "_" + i);
				if (null == grpEtf)
					grpEtf = etf.addNode(grp + "_" + i);
				for (int ii = 0; ii < colcount; ii++) {
					HSSFCell cell = row.getCell(ii);
					if (null != cell) {
						if (HSSFCell.CELL_TYPE_STRING == cell.getCellType()) {
							grpEtf.setChildValue(nodeFld + ii, cell.getStringCellValue());
						} else if (HSSFCell.CELL_TYPE_NUMERIC == cell.getCellType()) {
							tmpStr = readDefDate(cell);
							grpEtf.setChildValue(nodeFld + ii, tmpStr);
						} else if(HSSFCell.CELL_TYPE_BLANK == cell.getCellType()){
							grpEtf.setChildValue(nodeFld + ii, "");
						}
					} else {
						grpEtf.setChildValue(nodeFld + ii, "");
					}
				}
				
				break;
			}
		}
	}

	public static void excelParse(InputStream stream, List tempList,
			int titleLineNo, String path, Logger log) throws HiException {
		// Turns each row from index titleLineNo onward into a String[] and adds it to tempList;
		// cells of unhandled types stay null in the array.
		POIFSFileSystem poifs = null;
		HSSFWorkbook wb = null;
		try {
			poifs = new POIFSFileSystem(stream);
			wb = new HSSFWorkbook(poifs);
		} catch (IOException e) {
			// The parse failure is logged and rethrown as HiException; path is used only in the
			// message.
			log.error("文件[" + path + "]不是xls Excel文件，请确认！");
			throw new HiException("文件[" + path + "]不是xls Excel文件，请确认！");
		}
		String tmpStr = "";
		HSSFSheet sheet = wb.getSheetAt(0);
		int rowCount = sheet.getLastRowNum();
		String[] tmpArr = null;
		for (int i = 0; i <= rowCount; i++) {
			// i + 1 > titleLineNo means i >= titleLineNo, so titleLineNo 2 skips rows 0 and 1.
			if (i + 1 > titleLineNo) {
				HSSFRow row = sheet.getRow(i);
				int colcount = row.getLastCellNum();
				// A new array per row keeps the list entries independent of one another.
				tmpArr = new String[colcount];
				for (int ii = 0; ii < colcount; ii++) {
					HSSFCell cell = row.getCell(ii);
					if (null != cell) {
						if (HSSFCell.CELL_TYPE_STRING == cell.getCellType()) {
							tmpArr[ii] = cell.getStringCellValue();
						} else if (HSSFCell.CELL_TYPE_NUMERIC == cell.getCellType()) {
							tmpStr = readDefDate(cell);
							tmpArr[ii] = tmpStr;
						} else if(HSSFCell.CELL_TYPE_BLANK == cell.getCellType()){
							tmpArr[ii] = "";
						}
					} else {
						tmpArr[ii] = "";
					}
				}
				tempList.add(tmpArr);
			}
		}
	}

	public static void xlsxExcelParse(InputStream stream, List tempList,
			int titleLineNo, String path, Logger log) throws HiException {
		// Same row and cell rules as excelParse, but for xlsx through XSSFWorkbook.
		Workbook wb = null;
		try {
			wb = new XSSFWorkbook(stream);
		} catch (IOException e) {
			log.error("文件[" + path + "]不是xlsx Excel文件，请确认！");
			throw new HiException("文件[" + path + "]不是xlsx Excel文件，请确认！");
		}
		String tmpStr = "";
		Sheet sheet = wb.getSheetAt(0);
		int rowCount = sheet.getLastRowNum();
		String[] tmpArr = null;
		for (int i = 0; i <= rowCount; i++) {
			if (i + 1 > titleLineNo) {
				Row row = sheet.getRow(i);
				int colcount = row.getLastCellNum();
				if(log.isDebugEnabled())
				{
					log.debug("Cellcolcount:" + colcount);
				}
				tmpArr = new String[colcount];
				for (int ii = 0; ii < colcount; ii++) {
					Cell cell = row.getCell(ii);
					if (null != cell) {
						if (Cell.CELL_TYPE_STRING == cell.getCellType()) {
							tmpArr[ii] = cell.getStringCellValue();
						} else if (Cell.CELL_TYPE_NUMERIC == cell.getCellType()) {
							tmpStr = readXlsxDefDate(cell);
							tmpArr[ii] = tmpStr;
						} else if(Cell.CELL_TYPE_BLANK == cell.getCellType()){
							tmpArr[ii] = "";
						}
					} else {
						tmpArr[ii] = "";
					}
				}
				tempList.add(tmpArr);
			}
		}
	}

	public static void xlsCsvParse(HiETF etf,
			String grp, String splitChar, int titleLineNo, String nodeFld,
			String path, Logger log) {
		InputStream stream = null;
		try {
			// Opens path as a file and parses it as delimited text; IOException is printed, not
			// thrown.
			stream = new FileInputStream(path);
			textReader(stream, etf, grp, splitChar, titleLineNo, nodeFld, log);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void excel2Etf(HSSFWorkbook wb, HiETF etf,
			String grp, int titleLineNo, String nodeFld) {
		// Writes rows after titleLineNo to grp_<i> nodes and then stores the sheet's last row
		// index in grp_num (lowercase, unlike textReader's grp_NUM).
		String tmpStr = "";
		HSSFSheet sheet = wb.getSheetAt(0);
		int rowCount = sheet.getLastRowNum();
		for (int i = 0; i <= rowCount; i++) {
			if (i > titleLineNo) {
				HSSFRow row = sheet.getRow(i);
				int colcount = row.getLastCellNum();
				HiETF grpEtf = etf.getChildNode(grp + "_" + i);
				if (null == grpEtf)
					grpEtf = etf.addNode(grp + "_" + i);
				for (int ii = 0; ii < colcount; ii++) {
					HSSFCell cell = row.getCell(ii);
					if (null != cell) {
						if (HSSFCell.CELL_TYPE_STRING == cell.getCellType()) {
							grpEtf.setChildValue(nodeFld + ii, cell.getStringCellValue());
						} else if (HSSFCell.CELL_TYPE_NUMERIC == cell.getCellType()) {
							tmpStr = readDefDate(cell);
							grpEtf.setChildValue(nodeFld + ii, tmpStr);
						} else if(HSSFCell.CELL_TYPE_BLANK == cell.getCellType()){
							grpEtf.setChildValue(nodeFld + ii, "");
						}
					} else {
						grpEtf.setChildValue(nodeFld + ii, "");
					}
				}
			}
		}
		// Example: rows 0 to 10 with title 0 store "10". This matches the data-row count only when
		// titleLineNo is 0.
		etf.setChildValue(grp + "_num", String.valueOf(rowCount));
	}

	public static void csvParse(InputStream stream, HiETF etf,
			String grp, String splitChar, int titleLineNo, String nodeFld,
			Logger log) {
		// On IOException, etf keeps whatever lines were already stored.
		try {
			textReader(stream, etf, grp, splitChar, titleLineNo, nodeFld, log);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void csvTitleParse(InputStream stream, HiETF etf,
			String grp, String splitChar, int titleLineNo, String nodeFld,
			Logger log) {
		// Same as txtTitleParse; both delegate to textTitleReader.
		try {
			textTitleReader(stream, etf, grp, splitChar, titleLineNo, nodeFld,
					log);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void txtTitleParse(InputStream stream, HiETF etf,
			String grp, String splitChar, int titleLineNo, String nodeFld,
			Logger log) {
		try {
			textTitleReader(stream, etf, grp, splitChar, titleLineNo, nodeFld,
					log);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param stream
	 * @param etf
	 * @param grp
	 * @param splitChar
	 * @param titleLineNo
	 * @param nodeFld
	 */
	public static void txtParse(InputStream stream, HiETF etf,
			String grp, String splitChar, int titleLineNo, String nodeFld,
			Logger log) {
		try {
			textReader(stream, etf, grp, splitChar, titleLineNo, nodeFld, log);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文本文件读取
	 * 
	 * @param stream
	 * @param etf
	 * @throws IOException
	 */
	private static void textReader(InputStream stream,
			HiETF etf, String grp, String splitChar, int titleLineNo,
			String nodeFld, Logger log) throws IOException {
		// Decodes with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		String tmp = "";
		int lineNo = 0;
		String[] tmpArr = null;
		HiETF grpEtf = null;
		// Reading stops once ready() returns false, so the input must be fully available without
		// blocking, as with a local file.
		while (br.ready()) {
			tmp = br.readLine();
			System.out.println("GET_LINE:" + tmp + "titleLineNo:" + titleLineNo + "lineNo:" + lineNo);
			// After the increment lineNo is 1-based, and lineNo - 1 is the 0-based node index.
			// With titleLineNo 1, the first line is skipped and the second is stored in grp_1.
			lineNo++;
			if (lineNo > titleLineNo) {
				grpEtf = etf.getChildNode(grp + "_" + (lineNo - 1));
				if (null == grpEtf)
					grpEtf = etf.addNode(grp + "_" + (lineNo - 1));
				// StringUtils.split treats splitChar as a set of characters and drops empty
				// tokens, so "a,,b" gives fields 0 and 1 holding a and b.
				tmpArr = StringUtils.split(tmp, splitChar);
				for (int i = 0; i < tmpArr.length; i++) {
					grpEtf.setChildValue(nodeFld + i, tmpArr[i]);
				}
			}
		}
		// Stores the total lines read minus one, title lines included. Example: one title line and
		// three data lines give "3".
		etf.setChildValue(grp + "_NUM", String.valueOf(lineNo - 1));
	}
	
	private static void textTitleReader(InputStream stream,
			HiETF etf, String grp, String splitChar, int titleLineNo,
			String nodeFld, Logger log) throws IOException {
		// Stores every non-blank line whatever titleLineNo is (it is only logged). The nth
		// non-blank line goes to grp_<n-1>, and blank lines are neither stored nor counted.
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		String tmp = "";
		int lineNo = 0;
		String[] tmpArr = null;
		HiETF grpEtf = null;
		while (br.ready()) {
			tmp = br.readLine();
			if (StringUtils.isBlank(tmp)) {
				continue;
			}
			if (log.isDebugEnabled()) {
				log.debug("tmpLine_is:" + tmp);
			}
			lineNo++;
			if (log.isDebugEnabled()) {
				log.debug("lineNo:" + lineNo + " titleLineNo:" + titleLineNo);
			}
			grpEtf = etf.getChildNode(grp + "_" + (lineNo - 1));
			if (null == grpEtf)
				grpEtf = etf.addNode(grp + "_" + (lineNo - 1));
			tmpArr = StringUtils.split(tmp, splitChar);
			int titleLen = tmpArr.length;
			for (int i = 0; i < tmpArr.length; i++) {
				grpEtf.setChildValue(nodeFld + i, tmpArr[i]);
			}
			
			grpEtf = etf.getChildNode("TITLE_SIZE" + titleLen);
		}
	}

	/**
	 * 
	 * @param dataList
	 * @param dataFields
	 * @param filePath
	 * @param title
	 * @return
	 * @throws HiException
	 */
	public static int exportExcel(List dataList, int colNum,
			String[] dataFields, String filePath, String[] title)
			throws HiException {
		// Builds a one-sheet workbook with titles in row 0 and data from row 1, replaces any
		// existing file at filePath, and returns SUC_FLG. Any exception is wrapped in HiException.
		HSSFWorkbook workbook = null;
		HSSFRow row = null;
		HSSFCellStyle cs = null;
		HSSFFont font2 = null;
		HSSFSheet sheet = null;
		try {
			workbook = new HSSFWorkbook();
			sheet = workbook.createSheet("Sheet1");
			// POI widths are in 1/256 of a character, so 3000 is about 11.7 characters for each of
			// the first colNum columns.
			setSheetColumnWidth(sheet, colNum);
			font2 = workbook.createFont();
			cs = workbook.createCellStyle();
			cs.setFont(font2);
			// 设置自动换行
			cs.setWrapText(true);
			row = sheet.createRow(0);
			createTitle(row, title);
			createContent(sheet, dataFields, dataList);
			File path=new File(filePath);
			if(path.exists()){
				path.delete();
			}
			FileOutputStream fOut = new FileOutputStream(filePath);
			workbook.write(fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			throw new HiException(e);
		}
		return HiSxfConstants.SUC_FLG;
	}

	/**
	 * 填充标题
	 * 
	 * @param row
	 * @param title
	 * @throws HiException
	 */
	private static void createTitle(HSSFRow row, String[] title)
			throws HiException {
		HSSFCell cell = null;
		// Puts one string cell in each column of the title row; the title count need not match
		// colNum or dataFields.
		int titleLen = title.length;
		for (int i = 0; i < titleLen; i++) {
			cell = row.createCell(i, HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue(title[i]);
		}
	}

	/**
	 * 向Excel文件填入数据
	 * 
	 * @param sheet
	 * @param dataFields
	 * @param dataList
	 * @throws HiException
	 */
	private static void createContent(HSSFSheet sheet, String[] dataFields,
			List dataList) throws HiException {
		HSSFCell cell = null;
		int fieldLen = dataFields.length;
		HSSFRow row = null;
		HashMap tempMap = null;
		String tmp = "";
		int idx = 0;
		// Data row i goes to sheet row i + 1, below the title row.
		for (int i = 0; i < dataList.size(); i++) {
			row = sheet.createRow(i + 1);
			// Each list element must be a HashMap, or a ClassCastException is wrapped by
			// exportExcel.
			tempMap = (HashMap) dataList.get(i);
			for (int j = 0; j < fieldLen; j++) {
				cell = row.createCell(j, HSSFCell.CELL_TYPE_STRING);
				// A qualified name such as "T.NAME" is looked up as "NAME"; a leading dot (idx 0)
				// keeps the whole name.
				idx = dataFields[j].indexOf(".");
				if (idx > 0) {
					tmp = dataFields[j].substring(idx + 1);
				} else {
					tmp = dataFields[j];
				}
				// A missing key yields null, and the toString call throws NullPointerException,
				// which exportExcel wraps.
				cell.setCellValue(tempMap.get(tmp).toString());
			}
		}
	}

	/**
	 * 设置列宽
	 * 
	 * @param sheet
	 * @param colNum
	 */
	private static void setSheetColumnWidth(HSSFSheet sheet, int colNum) {
		for (int i = 0; i < colNum; i++) {
			sheet.setColumnWidth(i, 3000);
		}
	}

	/** 时间格式 */
	private static final FastDateFormat sFormat = FastDateFormat.getInstance(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * FastDateFormat instances are thread-safe, so these shared formatters serve concurrent calls;
	 * they use the default time zone.
	 */
	private static final FastDateFormat tmFormat = FastDateFormat.getInstance(
			"yyyyMMddHHmmss");
	private static final FastDateFormat yearFormat = FastDateFormat.getInstance(
			"yyyy");
	/**
	 * Suffix appended by getYear when its flag is non-blank.
	 */
	public static final String yearHz = "年";
}
