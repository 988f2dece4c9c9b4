/*
 * Stand-in for the platform's part of calling a component: builds the argument list, a message and
 * a database on the JDBC URL in -Ddb.url (by default an H2 file database under target/ that runs
 * schema.sql when it opens), calls the method by reflection and prints its return value and the
 * message body as NAME=VALUE lines.
 * Use: HiComponentRunner CLASS METHOD [NAME=VALUE ...]
 */
package com.brinofen.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HiComponentRunner {
    public static void main(String[] argv) throws Exception {
        HiATLParam args = new HiATLParam();
        for (int i = 2; i < argv.length; i++) {
            int eq = argv[i].indexOf('=');
            args.put(argv[i].substring(0, eq), argv[i].substring(eq + 1));
        }
        String url = System.getProperty("db.url",
                "jdbc:h2:./target/sxf;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        HiMessageContext ctx = new HiMessageContext(new HiMessage(), new HiDataBaseUtil(url));
        Class<?> cls = Class.forName(argv[0]);
        Method method = cls.getMethod(argv[1], HiATLParam.class, HiMessageContext.class);
        try {
            System.out.println("RETURN=" + method.invoke(cls.newInstance(), args, ctx));
            System.out.print(ctx.getCurrentMsg().getETFBody());
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof HiException)) {
                throw e;
            }
            HiException he = (HiException) e.getCause();
            System.err.println("HiException: " + he.getMessage()
                    + (he.getCause() == null ? "" : " (" + he.getCause() + ")"));
            System.exit(1);
        }
    }
}
