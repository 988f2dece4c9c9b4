/*
 * Runs HiGetSuperPswd against a local HiVsmStandIn server that answers its MAC request and checks
 * the derived password. A second test checks that a port which is not a number is refused.
 */
package com.brinofen.sxf.comp;

import static com.brinofen.sxf.Jobs.args;
import static com.brinofen.sxf.Jobs.body;
import static com.brinofen.sxf.Jobs.context;
import static org.junit.Assert.assertEquals;

import com.brinofen.exception.HiException;
import com.brinofen.keytrans.HiVsmStandIn;
import com.brinofen.message.HiMessageContext;

import java.net.ServerSocket;

import org.junit.Test;

public class HiGetSuperPswdTest {
    /** Expected password worked out with openssl des-ecb on the OR of the inputs. */
    @Test(timeout = 10000)
    public void superPswdFromTheSecurityModulesMac() throws Exception {
        // start binds a free loopback port and serves in a daemon thread. Closing the socket at
        // the end of the try block stops it. The expected password holds only for this key.
        try (ServerSocket vsm = HiVsmStandIn.start("0123456789ABCDEF")) {
            HiMessageContext ctx = context();
            new HiGetSuperPswd().GetSuperPswd(args("MERC_ID=898100012345678", "TRM_NO=00000001",
                    "TRM_DAT=20261211", "IP=127.0.0.1", "PORT=" + vsm.getLocalPort(), "SEK_INDEX=001"), ctx);
            assertEquals("1019", body(ctx, "SUPER_PSWD"));
        }
    }

    /**
     * The port parse failure must come out as HiException. A bare NumberFormatException would fail
     * this test.
     */
    @Test(expected = HiException.class)
    public void portThatIsNotANumberIsRefused() throws Exception {
        new HiGetSuperPswd().GetSuperPswd(args("MERC_ID=898100012345678", "TRM_NO=00000001",
                "TRM_DAT=20261211", "IP=127.0.0.1", "PORT=vsm", "SEK_INDEX=001"), context());
    }
}
