/*
 * Exports database rows into a text file of quoted, space-padded, comma-separated columns.
 * TxtProduct selects rows with one REG_DT through getDbData, while TxtProductStream selects a
 * REG_DT range. Both build the SELECT from the "|"-separated field list, default to table TMSTPOS,
 * pass a row limit to execQuery and hand the rows to writeFile. writeFile overwrites the file at
 * path with the lines that resToLine formats, one per row, with filSpace padding each column to a
 * fixed width.
 */
package com.brinofen.sxf.comp;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessageContext;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class HiTxtDownload {
	
	public int TxtProduct(final HiATLParam args, final HiMessageContext ctx)
			throws HiException
	{		
		// Both entry points log to the fixed TxtFileDown.trc logger rather than to one tied to the
		// message.
		final Logger log = HiLog.getLogger("TxtFileDown.trc");
		getDbData(ctx,args,log);
	
		return 0;
	}
	public int TxtProductStream(final HiATLParam args, final HiMessageContext ctx)
			throws HiException
	{		
		final Logger log = HiLog.getLogger("TxtFileDown.trc");
		String path = HiArgUtils.getStringNotNull(args, "path");
		String fileds = HiArgUtils.getStringNotNull(args, "fileds");
		String tableName = args.get("tableName");
		String limitStr = args.get("limitStr");
		String startRegDt = HiArgUtils.getStringNotNull(args, "startRegDt");
		String endRegDt = HiArgUtils.getStringNotNull(args, "endRegDt");
		// limits becomes 1000 only when limitStr is blank; otherwise it stays 0 when passed to
		// execQuery.
		int limits = 0;
		if (StringUtils.isBlank(tableName)) {
			tableName = "TMSTPOS";
		}
		if (StringUtils.isBlank(limitStr)) {
			limits = 1000;
		}
		
		// A field list such as "MERC_ID|TRM_NO" becomes "SELECT MERC_ID,TRM_NO"; the delete below
		// removes the trailing comma.
		String[] filedArray = StringUtils.splitByWholeSeparator(fileds, "|");
		StringBuilder selectBuff = new StringBuilder("SELECT ");
		int size = filedArray.length;
		for (int i = 0; i < size; i++) {
			selectBuff.append(filedArray[i]);
			selectBuff.append(",");
		}
		selectBuff.delete(selectBuff.length() - 1, selectBuff.length());
		selectBuff.append(" FROM ");
		selectBuff.append(tableName);
		selectBuff.append(" WHERE ");
		selectBuff.append(" REG_DT BETWEEN ");
		selectBuff.append("'");
		// Single quotes in the dates are doubled, so a'b becomes 'a''b' inside the literal.
		selectBuff.append(StringUtils.replace(startRegDt, "'", "''"));
		selectBuff.append("'");
		selectBuff.append(" AND ");
		selectBuff.append("'");
		selectBuff.append(StringUtils.replace(endRegDt, "'", "''"));
		selectBuff.append("'");
		HiDataBaseUtil hdb = ctx.getDataBaseUtil();
		List resData = hdb.execQuery(selectBuff.toString(), limits); 
		writeFile(resData, path,log);
	
		return 0;
	}
	
	
	
	/**
	 * Builds the query the same way as TxtProductStream but matches a single REG_DT by equality.
	 */
	private int getDbData(final HiMessageContext ctx,final HiATLParam args,final Logger log) throws HiException{
		String path = HiArgUtils.getStringNotNull(args, "path");
		String fileds = HiArgUtils.getStringNotNull(args, "fileds");
		String tableName = args.get("tableName");
		String limitStr = args.get("limitStr");
		String regDt = HiArgUtils.getStringNotNull(args, "regDt");
		int limits = 0;
		if (StringUtils.isBlank(tableName)) {
			tableName = "TMSTPOS";
		}
		if (StringUtils.isBlank(limitStr)) {
			limits = 1000;
		}
		
		String[] filedArray = StringUtils.splitByWholeSeparator(fileds, "|");
		StringBuilder selectBuff = new StringBuilder("SELECT ");
		int size = filedArray.length;
		for (int i = 0; i < size; i++) {
			selectBuff.append(filedArray[i]);
			selectBuff.append(",");
		}
		selectBuff.delete(selectBuff.length() - 1, selectBuff.length());
		selectBuff.append(" FROM ");
		selectBuff.append(tableName);
		selectBuff.append(" WHERE ");
		selectBuff.append(" REG_DT = ");
		selectBuff.append("'");
		selectBuff.append(StringUtils.replace(regDt, "'", "''"));
		selectBuff.append("'");
		HiDataBaseUtil hdb = ctx.getDataBaseUtil();
		List resData = hdb.execQuery(selectBuff.toString(), limits); 
		writeFile(resData, path,log);
		return 0;
	}
	private int writeFile(final List listData,final String path,final Logger log) throws HiException{
		PrintWriter pw = null;
		try {
			// FileWriter with append false truncates any existing file, and the PrintWriter is
			// created with autoflush on.
			pw = new PrintWriter(new BufferedWriter(new FileWriter(path,false)),true);
			pw.print(resToLine(listData));
		} catch (FileNotFoundException e) {
			log.error("文件路径：[" + path +"]不是有效路径");
			throw  new HiException("path:" + path + "not valid,please check!");
		} catch (IOException e) {
			log.error("文件路径：[" + path +"]写入错误");
			throw  new HiException("path:" + path + "写入错误");
		} finally {
			// pw is closed in finally so the file is flushed and released even when formatting
			// fails.
			if (null != pw) {
				pw.close();
			}
		}
		return 0;
	}
	private String resToLine(final List listData){
		StringBuilder txtLine = new StringBuilder(100);
		HashMap tempMap = null;
		// Each row is a HashMap read by column name; a missing column yields null, which filSpace
		// turns into blanks.
		int size = listData.size();
		for (int i = 0; i < size; i++) {
			tempMap = (HashMap)listData.get(i);
			txtLine.append("\"");
			txtLine.append(filSpace(tempMap.get("MERC_ID"),15));
			txtLine.append("\"");
			txtLine.append(",");
			txtLine.append("\"");
			txtLine.append(filSpace(tempMap.get("TRM_NO"),8));
			txtLine.append("\"");	
			txtLine.append(",");
			txtLine.append("\"");			
			// The third column is a fixed literal, the same for every row.
			txtLine.append("0848027000   ");
			txtLine.append("\"");
			txtLine.append(",");	
			txtLine.append("\"");
			txtLine.append(filSpace(tempMap.get("TRM_TEK"),48));
			txtLine.append("\"");
			txtLine.append(",");	
			txtLine.append("\"");
			// TRM_TEK fills both the fourth and the fifth column.
			txtLine.append(filSpace(tempMap.get("TRM_TEK"),48));
			txtLine.append("\"");
			// SystemUtils.LINE_SEPARATOR ends every line, so the file uses the platform's line
			// ending.
			txtLine.append(SystemUtils.LINE_SEPARATOR);
		}
		
		return txtLine.toString();
	}
	//补充空格
	private String filSpace(final Object srcText,final  int len){
		// null becomes len spaces; rightPad only pads, so text longer than len is written in full,
		// e.g. a 17-character MERC_ID stays 17 wide.
		if(null == srcText){
			return StringUtils.rightPad("", len);
		}
		return StringUtils.rightPad(srcText.toString(), len);
	}
}
