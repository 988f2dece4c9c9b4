/*
 * Loads rows from an uploaded xls or xlsx file into a staging table, and exports query results to
 * an Excel file. ExcelParse opens the file and has Utils parse it into String arrays. insertData
 * then inserts each row with one shared TM_SMP value, checks every row's last configured field
 * against the chosen bank type and commits once at the end. ExcelExport uses getDbData to build
 * and run a SELECT from pipe-separated field names, then passes the rows, titles and fields to
 * Utils.exportExcel.
 */
package com.brinofen.sxf.comp;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiAppException;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessageContext;
import com.brinofen.sxf.utils.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HiExcelParse {
    public int ExcelParse(HiATLParam args, HiMessageContext ctx)
                    throws HiException {
        Logger logger = HiLog.getLogger("UploadFileParse.trc");
        String path = HiArgUtils.getStringNotNull(args, "path");
        String postFix = HiArgUtils.getStringNotNull(args, "postFix");
        String fileds = HiArgUtils.getStringNotNull(args, "fileds");
        String bankTyp = HiArgUtils.getStringNotNull(args, "bankTyp");
        String titleLine = args.get("titleLine");
        String tmpTable = args.get("tableName");

        // A blank titleLine defaults to "1" and a blank tableName defaults to CMMTREG_TMP.
        if (StringUtils.isBlank(titleLine)) {
            titleLine = "1";
        }
        if (StringUtils.isBlank(tmpTable)) {
            tmpTable = "CMMTREG_TMP";
        }

        // The field list is pipe-separated, so "ACC_NO|AMT|BANK_TYP" gives three column names in
        // file order; the last one must be the bank-type column checked in insertData.
        String[] filedArray = StringUtils.splitByWholeSeparator(fileds, "|");
        if (logger.isDebugEnabled()) {
            for (String str : filedArray) {
                logger.debug("value:[" + str + "]");
            }
        }
        InputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            logger.error("文件路径：[" + path + "]不是有效路径");
            throw new HiException("path:" + path + "not valid,please check!");
        }
        // A non-numeric titleLine makes Integer.valueOf throw NumberFormatException.
        int titleLineNo = Integer.valueOf(titleLine).intValue();
        List<String[]> tempList = new ArrayList();
        // Any other suffix leaves tempList empty, so insertData prepares the statement, inserts
        // nothing and still commits.
        if ("xls".equalsIgnoreCase(postFix)) {
            Utils.excelParse(fis, tempList, titleLineNo, path, logger);
        } else if ("xlsx".equalsIgnoreCase(postFix)) {
            Utils.xlsxExcelParse(fis, tempList, titleLineNo, path, logger);
        }
        insertData(ctx, tmpTable, filedArray, tempList, logger, bankTyp);
        return 0;
    }

    /**
     * 将数据导入到数据库系统中
     * 
     * @param ctx
     * @param tmpTbNm
     * @param filedArray
     * @param dataList
     * @param logger
     * @return
     */
    private int insertData(HiMessageContext ctx, String tmpTbNm,
                    String[] filedArray, List<String[]> dataList, Logger logger,
                    String bankType) throws HiException {
        HiDataBaseUtil hdb = ctx.getDataBaseUtil();
        // With fields A|B and table T this builds "INSERT INTO T (A,B, TM_SMP ) VALUES (?,?,?)";
        // table and field names are joined in unchanged.
        StringBuilder sqlBuff = new StringBuilder("INSERT INTO ");
        sqlBuff.append(tmpTbNm);
        sqlBuff.append(" (");
        int fieldLen = filedArray.length;
        for (int i = 0; i < fieldLen; i++) {
            sqlBuff.append(filedArray[i]);
            sqlBuff.append(",");
        }

        sqlBuff.append(" TM_SMP");
        sqlBuff.append(" ) VALUES (");
        for (int i = 0; i < fieldLen; i++) {
            sqlBuff.append("?");
            sqlBuff.append(",");
        }
        sqlBuff.append("?");
        sqlBuff.append(")");
        if (logger.isDebugEnabled()) {
            logger.debug("InsertSql:[" + sqlBuff.toString() + "]");
        }
        Connection conn = hdb.getConnection();
        PreparedStatement ps = null;
        // All rows of one upload get the same timestamp, taken once before the loop.
        String tmSmp = Utils.getTmSmp();
        try {
            ps = conn.prepareStatement(sqlBuff.toString());
            String[] valueTmp = null;
            int j = dataList.size();
            for (int i = 0; i < j; i++) {
                valueTmp = dataList.get(i);

                /**
                 * 校验导入excel文件的bankTyp文件和所选择的bankTyp是否一致
                 */

                if (!StringUtils.equals(valueTmp[(fieldLen - 1)].trim(),
                                bankType)) {
                    logger.error("导入的文件" + valueTmp[(fieldLen - 1)]
                                    + "和选择的BankTyp:[" + bankType + "]不匹配,请确认");
                    throw new HiAppException(-2, "", "导入的文件和选择的BankTyp:["
                                    + bankType + "]不匹配,请确认");
                }

                for (int idx = 0; idx < fieldLen; idx++) {
                    // JDBC placeholders are 1-based, so field idx goes to position idx+1, and each
                    // row array needs at least fieldLen entries.
                    ps.setObject(idx + 1, valueTmp[idx]);
                }
                ps.setObject(fieldLen + 1, tmSmp);
                ps.executeUpdate();
            }

            ps.close();
            // Rows are committed together only after every row passes the bank-type check and its
            // insert succeeds.
            conn.commit();
            return 0;
        } catch (SQLException e) {
            logger.error("PreparedStatement创建失败", e);
            // Any SQLException during prepare, insert or commit is logged and rethrown wrapped in
            // a HiException.
            throw HiException.makeException("", "PreparedStatement创建失败", e);
        }
    }

    /**
     * Excel导出数据查询
     * 
     * @param args
     * @param ctx
     * @return
     * @throws HiException
     */
    public int ExcelExport(HiATLParam args, HiMessageContext ctx)
                    throws HiException {
        String titleName = HiArgUtils.getStringNotNull(args, "titleName");
        String filePath = HiArgUtils.getStringNotNull(args, "filePath");
        String dataField = HiArgUtils.getStringNotNull(args, "dataField");
        // Fields and titles are both pipe-separated; titles.length is passed as the column count,
        // so the two lists are expected to line up.
        String[] fileds = StringUtils.splitByWholeSeparator(dataField, "|");
        String[] titles = StringUtils.splitByWholeSeparator(titleName, "|");
        List resultList = getDbData(args, ctx);

        // A null result is replaced with an empty list before export.
        if (null == resultList) {
            resultList = new ArrayList();
        }
        Utils.exportExcel(resultList, titles.length, fileds, filePath, titles);
        return 0;
    }

    /**
     * 使用读取的DbData信息组装list
     * 
     * @param args
     * @param ctx
     * @return
     * @throws HiException
     */
    private List getDbData(HiATLParam args, HiMessageContext ctx)
                    throws HiException {
        List resData = new ArrayList();

        String dataField = HiArgUtils.getStringNotNull(args, "dataField");
        String tableName = HiArgUtils.getStringNotNull(args, "tableName");
        String condition = args.get("condition");
        String orderBy = args.get("orderBy");
        String limits = args.get("limits");

        if (StringUtils.isBlank(limits)) {
            // A blank limits value defaults to "1000", which is passed as the second argument of
            // hdb.execQuery.
            limits = "1000";
        }
        HiDataBaseUtil hdb = ctx.getDataBaseUtil();
        StringBuilder sqlBuffer = new StringBuilder(" SELECT ");
        String[] fileds = StringUtils.splitByWholeSeparator(dataField, "|");
        sqlBuffer.append(StringUtils.join(fileds, ","));
        sqlBuffer.append(" FROM ");
        sqlBuffer.append(tableName);
        // The condition text is appended after WHERE unchanged, so "A|B", "T" and "X='1'" give "
        // SELECT A,B FROM T WHERE X='1'"; a blank condition omits WHERE.
        if (!StringUtils.isBlank(condition)) {
            sqlBuffer.append(" WHERE ");
            sqlBuffer.append(condition);
        }
        resData = hdb.execQuery(sqlBuffer.toString(), limits);
        return resData;
    }
}
