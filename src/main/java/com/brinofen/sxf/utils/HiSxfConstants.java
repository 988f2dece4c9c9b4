/*
 * Holds shared string constants: file suffixes, field separators, the "FLD_" field prefix, bracket
 * and mark characters, and SQL fragments, plus the success code 0 that Utils.exportExcel returns.
 * Everything in HiConstants is inherited as well.
 */
package com.brinofen.sxf.utils;

import com.brinofen.common.HiConstants;

/**
 * <li>类说明：数据传输处理常量类</li>  
 *
 *
 */
public class HiSxfConstants extends HiConstants{
	public static final String POST_FIX_XLS = "xls";
	public static final String POST_FIX_XLSX = "xlsx";
	public static final String POST_FIX_TXT = "txt";
	public static final String POST_FIX_CSV = "csv";
	public static final String SPLIT_COMMA = ",";
	public static final String SPLIT_TAB = "\t";
	public static final String PREFIX_FLD = "FLD_";
	public static final String LEFT_BRACKETS = "(";
	public static final String RIGHT_BRACKETS = ")";
	public static final String QUESTION_MARK = "?";
	public static final String COLON = "\"";
	/**
	 * The SQL keyword constants carry a leading and trailing space, so they can be concatenated
	 * directly between other fragments.
	 */
	public static final String SELECT = " SELECT ";
	public static final String FROM = " FROM ";
	public static final String WHERE = " WHERE ";
	public static final String ORDER_BY = " ORDER_BY ";
	public static final String ROWNUM = " ROWNUM ";
	public static final String SPLIT_VB = "|";
	public static final String LEFT_NOT_EQUAL = " < ";
	public static final String RIGHT_NOT_EQUAL = " > ";
	//执行成功标志
	public static final int SUC_FLG = 0;

}
