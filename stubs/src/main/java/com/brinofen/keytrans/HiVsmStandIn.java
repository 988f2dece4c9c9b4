/*
 * Plain stand-in for the hardware security module ("vsm") that HiGetSuperPswd asks for a MAC.
 * It serves on 127.0.0.1. A request is a 2-byte big-endian length, then that many bytes starting
 * "E1", whose last n bytes are the data, n being the four digits just before them. It encrypts the
 * data with single DES (ECB, no padding) under its own key and answers a 2-byte length, then "E2",
 * the result code "00", "08" and the result in upper-case hex; a request it can't take gets code "15".
 * Start: java com.brinofen.keytrans.HiVsmStandIn PORT [HEX_KEY]   (default key 0123456789ABCDEF)
 */
package com.brinofen.keytrans;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HiVsmStandIn {
    public static void main(String[] args) throws IOException {
        String hexKey = args.length > 1 ? args[1] : "0123456789ABCDEF";
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("vsm stand-in on 127.0.0.1:" + server.getLocalPort());
        serve(server, hexKey);
    }

    /** Serves on a free port of 127.0.0.1 in a daemon thread; close the socket to stop it. */
    public static ServerSocket start(String hexKey) throws IOException {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> serve(server, hexKey));
        t.setDaemon(true);
        t.start();
        return server;
    }

    private static void serve(ServerSocket server, String hexKey) {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] req = new byte[in.readUnsignedShort()];
                in.readFully(req);
                byte[] res = answer(req, hexKey).getBytes();
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                byte[] msg = new byte[res.length + 2];
                msg[0] = (byte) (res.length >> 8);
                msg[1] = (byte) res.length;
                System.arraycopy(res, 0, msg, 2, res.length);
                out.write(msg);
                out.flush();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.err.println("vsm stand-in: " + e);
                }
            }
        }
    }

    private static String answer(byte[] req, String hexKey) {
        String head = new String(req, 0, Math.min(2, req.length));
        for (int n = 0; head.equals("E1") && n + 4 <= req.length; n++) {
            if (String.format("%04d", n).equals(new String(req, req.length - n - 4, 4))) {
                byte[] data = new byte[n];
                System.arraycopy(req, req.length - n, data, 0, n);
                try {
                    Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
                    des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HiByteUtilExt.hexToByteArray(hexKey), "DES"));
                    byte[] mac = des.doFinal(data);
                    return "E20008" + HiByteUtilExt.toHex(mac, 0, mac.length);
                } catch (Exception e) {
                    break;
                }
            }
        }
        return "E215";
    }
}
