/*
 * Stand-in for the platform class com.brinofen.database.HiDataBaseUtil, which reaches its Oracle
 * database: here one JDBC connection, to H2 in MODE=Oracle. Oracle's hierarchical query
 * (START WITH ... CONNECT BY PRIOR ...), which H2 lacks, is rewritten by one regular expression
 * into H2's recursive query with the same result before it runs, in execQuery and in the statements
 * that the connection prepares.
 */
package com.brinofen.database;

import com.brinofen.exception.HiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class HiDataBaseUtil {
    private static final Pattern CONNECT_BY = Pattern.compile(
            "SELECT (.+?) FROM (\\w+) (\\w+) START WITH (.+?) CONNECT BY PRIOR \\w+\\.(\\w+)\\s*=\\s*\\w+\\.(\\w+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String RECURSIVE =
            "WITH RECURSIVE R(K) AS (SELECT $3.$5 FROM $2 $3 WHERE $4 UNION ALL SELECT $3.$5 FROM $2 $3, R"
            + " WHERE $3.$6 = R.K) SELECT $1 FROM $2 $3 WHERE $3.$5 IN (SELECT K FROM R)";

    private final Connection conn;

    public HiDataBaseUtil(String url) throws SQLException {
        Connection h2 = DriverManager.getConnection(url);
        h2.setAutoCommit(false);
        conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] {Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("prepareStatement")) {
                        args[0] = oracle((String) args[0]);
                    }
                    try {
                        return method.invoke(h2, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static String oracle(String sql) {
        return CONNECT_BY.matcher(sql).replaceFirst(RECURSIVE);
    }

    public Connection getConnection() {
        return conn;
    }

    public List execQuery(String sql) throws HiException {
        return execQuery(sql, 0);
    }

    public List execQuery(String sql, String limit) throws HiException {
        return execQuery(sql, Integer.parseInt(limit));
    }

    public List execQuery(String sql, int limit) throws HiException {
        List rows = new ArrayList();
        try (Statement st = conn.createStatement()) {
            st.setMaxRows(limit);
            ResultSet rs = st.executeQuery(oracle(sql));
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                HashMap row = new HashMap();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    row.put(md.getColumnLabel(i).toUpperCase(), value == null ? "" : value);
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new HiException(e);
        }
        return rows;
    }

    public HashMap readRecord(String sqlFormat, String[] values) throws HiException {
        List rows = execQuery(String.format(sqlFormat, (Object[]) values), 1);
        return rows.isEmpty() ? new HashMap() : (HashMap) rows.get(0);
    }
}
