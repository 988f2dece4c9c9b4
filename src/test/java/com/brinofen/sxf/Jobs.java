/*
 * Test helpers that feed a component and read what it produced. args turns NAME=VALUE strings into
 * the argument list, context opens a new in-memory database per call and runs any extra SQL on it,
 * and body reads a value the component set on the message.
 */
package com.brinofen.sxf;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.sql.SQLException;

/** Builds what the platform hands a component, as HiComponentRunner does, on a fresh H2 database. */
public final class Jobs {
    /**
     * Counter that gives each context call its own database name (sxf1, sxf2, ...), so tables
     * filled by one test are never seen by another.
     */
    private static int databases;

    public static HiATLParam args(String... pairs) {
        HiATLParam args = new HiATLParam();
        for (String pair : pairs) {
            // Splits at the first '=', so a value may itself contain '='. A pair without any '='
            // gives -1 here, and substring then throws.
            int eq = pair.indexOf('=');
            args.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return args;
    }

    public static HiMessageContext context(String... sql) throws SQLException {
        // The INIT script creates the schema.sql tables as each new database opens, so they exist
        // before the extra statements run.
        HiDataBaseUtil db = new HiDataBaseUtil("jdbc:h2:mem:sxf" + (++databases)
                + ";MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        for (String s : sql) {
            db.getConnection().createStatement().execute(s);
        }
        return new HiMessageContext(new HiMessage(), db);
    }

    public static String body(HiMessageContext ctx, String name) {
        return ctx.getCurrentMsg().getETFBody().getChildValue(name);
    }
}
