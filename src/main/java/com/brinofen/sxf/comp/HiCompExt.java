/*
 * Message-flow components that write values into the current message body. GetSHA1Key stores the
 * hex SHA-1 digest of a data string. GetOrgLevelData builds a SQL filter that limits rows to an
 * organisation subtree. It uses execQuery to fetch the parent organisation and then the subtree
 * from CMMTINORG, and getSqlCondition to turn the rows into an equality or IN clause on a
 * caller-named column. GetCondiExcel reads download arguments through getDbData and logs to its
 * own trace file.
 */
package com.brinofen.sxf.comp;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.sxf.utils.HiSHA1Util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HiCompExt {

    /**
     * LEVEL_0 marks head-office login, which removes organisation filtering entirely.
     */
    private static final String LEVEL_0 = "0";
    private static final String LEVEL_1 = "1";
    private static final String LEVEL_2 = "2";

    /**
     * 计算数据串的SHA1摘要（十六进制），写入SHA_DATA_STR
     */
    public int GetSHA1Key(HiATLParam args, HiMessageContext ctx)
                    throws HiException {
        int ret = 0;
        HiMessage mess = ctx.getCurrentMsg();
        Logger logger = HiLog.getLogger(mess);
        String dataStr = HiArgUtils.getStringNotNull(args, "DATA_STR");

        // The string is hashed via getBytes with the platform default charset, so non-ASCII input
        // gives a digest that depends on that charset.
        String encrypt2Hex = HiSHA1Util.encrypt2Hex(dataStr.getBytes());
        if (logger.isInfoEnabled()) {
            logger.info("输入Data:[" + dataStr + "]");
            logger.info("输出SHA1_Data:[" + encrypt2Hex + "]");
        }
        mess.getETFBody().setChildValue("SHA_DATA_STR", encrypt2Hex);
        return ret;
    }

    /**
     * 校验Excel下载所需参数
     */
    public int GetCondiExcel(HiATLParam args, HiMessageContext ctx)
                    throws HiException {
        int ret = 0;
        // This method logs to a fixed trace file rather than the message's logger.
        Logger logger = HiLog.getLogger("ExcelFileDown.trc");
        getDbData(ctx, args, logger);
        return ret;
    }

    
    /**
     * 根据当前机构及查询级别生成机构过滤的SQL条件，写入SQL_CONDI
     */
    public int GetOrgLevelData(HiATLParam args, HiMessageContext ctx) throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        Logger logger = HiLog.getLogger(mess);
        HiETF mbdy = mess.getETFBody();

        String currOrg = HiArgUtils.getStringNotNull(args, "CURR_ORGNO");
        // 当前要查询那个级别的数据
        String orgLvl = HiArgUtils.getStringNotNull(args, "CURR_LVL");
        // 组织机构对应的字段名称
        String keyField = HiArgUtils.getStringNotNull(args, "KEY_FILED");
        HiDataBaseUtil hdb = ctx.getDataBaseUtil();
        String selectSql = "";
        List supList = null;
        String tmpStr = "";
        String tmpOrg = "";
        String tmpLvl = "";
        List orgNoList = new ArrayList();
        
        /**
         * 总公司登录可以查询所有数据
         */
        if (StringUtils.equals(orgLvl.trim(), LEVEL_0)) {
            mbdy.setChildValue("SQL_CONDI", " 1=1 ");
        } else {
            /**
             * 非总公司登录时，取得当前机构CURR_ORGNO的上级机构
             */
            selectSql = "SELECT ORG_LVL AS SUP_LVL,ORG_NO AS SUPER_ORG_NO FROM CMMTINORG ORG WHERE ORG_NO=(SELECT SUP_ORG FROM CMMTINORG WHERE ORG_NO = ?)";
            // The inner query finds SUP_ORG of the current organisation, and the outer one returns
            // that parent's level and number under the aliases execQuery uses as map keys.
            supList = execQuery(hdb, selectSql, currOrg);
            // 得到上级机构及其层级
            if (supList.size() > 0) {
                tmpLvl = ((HashMap) supList.get(0)).get("SUP_LVL").toString();
                tmpOrg = ((HashMap) supList.get(0)).get("SUPER_ORG_NO").toString();
            }
            
            /**
             * 上级机构层级与传入的orgLvl不相等时，以当前机构为查询起点
             */
            if (!tmpLvl.equals(orgLvl)) {
                tmpOrg = currOrg;
            }
            /**
             * 查询起点机构及其以下机构的所有节点
             */
            selectSql = "SELECT ORG_NO AS SUB_ORG_NO FROM CMMTINORG T START WITH T.ORG_NO = ?"
                            + " CONNECT BY PRIOR T.ORG_NO=T.SUP_ORG ORDER BY T.ORG_NO";
            orgNoList = execQuery(hdb, selectSql, tmpOrg);
            // Each row's SUB_ORG_NO becomes one value in the filter on keyField.
            tmpStr = getSqlCondition(orgNoList, keyField, logger);
            mbdy.setChildValue("SQL_CONDI", tmpStr);

        }

        return 0;
    }

    /**
     * 生成sql语句的过滤条件：无数据时返回"1=1"，只有一条时用等号，
     * 多条时拼接成 keyField IN ('...', '...')
     */
    private String getSqlCondition(List list, String keyField, Logger logger) {
        String tmpCondi = "";
        String tmpStr = "";
        // An empty or null list gives "1=1", which means no filtering.
        if ((null == list) || (list.size() == 0)) {
            tmpCondi = "1=1";
        } else {
            StringBuffer strBuf = null;
            if (list.size() == 1){
                strBuf = new StringBuffer("1=1" + " AND " + keyField
                                + " = ");
                tmpStr = ((HashMap) list.get(0)).get("SUB_ORG_NO").toString();
                // Single quotes are doubled so the value stays one SQL literal, for example "1=1
                // AND ORG_NO = 'A01'"; keyField itself is inserted unchanged.
                strBuf.append("'" + tmpStr.replace("'", "''") + "'");
                tmpCondi = strBuf.toString();
            }else{
                strBuf = new StringBuffer("1=1" + " AND " + keyField
                        + " IN (");
                for (int i = 0; i < list.size(); i++) {
                    tmpStr = ((HashMap) list.get(i)).get("SUB_ORG_NO")
                                    .toString();
                    strBuf.append("'" + tmpStr.replace("'", "''") + "',");
                }
                int len = strBuf.length();
                // The trailing comma is dropped before closing, so rows A01 and A02 give "1=1 AND
                // ORG_NO IN ('A01','A02')".
                tmpCondi = strBuf.delete(len - 1, len).append(")").toString();
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("SQL条件是[" + tmpCondi + "]");
        }
        return tmpCondi;
    }

    /**
     * 以value为参数执行查询，每行存为列名到值的HashMap，空值为""
     */
    private List execQuery(HiDataBaseUtil hdb, String sql, String value) throws HiException {
        List list = new ArrayList();
        try {
            // The SQL must have exactly one placeholder, which receives value.
            PreparedStatement ps = hdb.getConnection().prepareStatement(sql);
            ps.setString(1, value);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                HashMap row = new HashMap();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Column labels are used as keys, so the AS aliases in the callers' SQL decide
                    // the map keys; a SQL NULL is stored as "".
                    row.put(rs.getMetaData().getColumnLabel(i), StringUtils.defaultString(rs.getString(i)));
                }
                list.add(row);
            }
            ps.close();
        } catch (SQLException e) {
            // Any SQLException from preparing, executing or reading is wrapped into a HiException.
            throw HiException.makeException("", "机构查询失败", e);
        }
        return list;
    }


    /**
     * 校验Excel下载所需参数
     */
    private void getDbData(HiMessageContext ctx, HiATLParam args, Logger logger) throws HiException {
        // The first three arguments go through getStringNotNull, while tableName and limitStr are
        // read with plain args.get.
        String filePath =HiArgUtils.getStringNotNull(args, "path");
        String fileds =HiArgUtils.getStringNotNull(args, "fileds");
        String tblName =args.get("tableName");
        String limits =args.get("limitStr");
        String regDate =HiArgUtils.getStringNotNull(args, "regDt");
        int limitDt=0;
    }
}
