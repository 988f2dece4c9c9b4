/*
 * Runs HiCalSuperPswd's two calculations on an empty context and checks the password each one puts
 * in the message body against fixed expected values.
 */
package com.brinofen.sxf.comp;

import static com.brinofen.sxf.Jobs.args;
import static com.brinofen.sxf.Jobs.body;
import static com.brinofen.sxf.Jobs.context;
import static org.junit.Assert.assertEquals;

import com.brinofen.message.HiMessageContext;

import org.junit.Test;

/** Expected passwords worked out with openssl des-ecb on the XOR of the inputs. */
public class HiCalSuperPswdTest {
    @Test
    public void calSuperPswdUnderTheDefaultKey() throws Exception {
        HiMessageContext ctx = context();
        // No SUP_MAK_KEY is given, so the component has to fall back on its own key. Both body
        // fields are expected to carry the same password.
        new HiCalSuperPswd().CalSuperPswd(
                args("MERC_ID=123456789012345", "TRM_NO=12345678", "TRM_DAT=20261210"), ctx);
        assertEquals("204957", body(ctx, "SUPER_PSWD"));
        assertEquals("204957", body(ctx, "SUPER_PSWD_TEST"));
    }

    @Test
    public void calSuperPswdXorUnderAGivenKey() throws Exception {
        HiMessageContext ctx = context();
        new HiCalSuperPswd().CalSuperPswdXor(args("MERC_ID=898100012345678", "TRM_NO=00000001",
                "TRM_DAT=20261210", "SUP_MAK_KEY=0123456789ABCDEF"), ctx);
        assertEquals("335235", body(ctx, "SUPER_PSWD"));
    }
}
