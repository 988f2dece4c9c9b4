/*
 * Builds a six-digit merchant super password from the merchant number, terminal number and
 * terminal date. The two public methods differ only in how they fold those bytes into one
 * eight-byte block before DES. Each method reads its inputs from args and substitutes a fixed key
 * when SUP_MAK_KEY is blank. It then encrypts the block with DesUtil, turns hex letters into
 * digits, keeps six fixed positions and writes the digits into the current message body. All byte
 * mixing goes through the private XOR helper, and any DES failure is logged and rethrown as
 * HiException.
 */
package com.brinofen.sxf.comp;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.keytrans.HiByteUtilExt;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.sxf.utils.DesUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 计算超级密码专用类
 */
public class HiCalSuperPswd {
    
    /**
     * 计算商户超级密码
     *  (商户号||'0')左八字节XOR右八字节XOR终端号XOR终端日期
     *  异或结果做DES加密，密文中A-F映射为0-5后取六位数字
     */
    public int CalSuperPswd(HiATLParam args,HiMessageContext ctx) throws HiException {
        int ret = 0;
        HiMessage mess=ctx.getCurrentMsg();
        Logger logger=HiLog.getLogger(mess);
        String MercId=HiArgUtils.getStringNotNull(args, "MERC_ID");
        String TrmNo=HiArgUtils.getStringNotNull(args, "TRM_NO");
        String TrmDat=HiArgUtils.getStringNotNull(args, "TRM_DAT");
        String SupMacKey=args.get("SUP_MAK_KEY");
        // A missing or whitespace-only key falls back to a fixed 16-hex-digit key, so the method
        // never runs without a key.
        if(StringUtils.isBlank(SupMacKey)){
            SupMacKey="1111111111111111";
        }
        byte[] mercidRight=new byte[8];
        byte[] mercidLeft=new byte[8];
        // Appending the char '0' means a 15-digit merchant number becomes exactly 16 bytes, which
        // the two copies below split into halves.
        String mercLeft=MercId+'0';
        String mercRight=MercId+'0';
        System.arraycopy(mercLeft.getBytes(),0,mercidLeft,0,8);
        // This copy reads bytes 8 to 15, so MercId+'0' must be at least 16 bytes (MercId at least
        // 15), or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(mercRight.getBytes(),8,mercidRight,0,8);
        byte[] dataErr=null;
        byte[] trmNo=TrmNo.getBytes();
        byte[] trmDate=TrmDat.getBytes();
        dataErr=XOR(mercidLeft,mercidRight,8);
        // Only the first 8 bytes of the terminal number and of the terminal date are mixed in, so
        // both need at least 8 bytes and any extra bytes are ignored.
        dataErr=XOR(dataErr,trmNo,8);
        dataErr=XOR(dataErr,trmDate,8);
        
        DesUtil des = null;
        String encryRes = "";// 加密结果
        try {
            // The key text is converted from hex to raw bytes before DesUtil is built; any
            // exception from conversion or encryption ends up in the catch below.
            des = new DesUtil(HiByteUtilExt.hexToByteArray(SupMacKey));
            encryRes = DesUtil.byte2hex(des.encode(dataErr));
        } catch (Exception e) {
            logger.error("DES計算錯誤!");
            throw new HiException(e);
        }
        // Only upper-case A-F are mapped, so hex "3A9F" becomes "3095"; the result is meant to
        // contain digits only.
        encryRes=encryRes.replaceAll("A", "0");
        encryRes=encryRes.replaceAll("B", "1");
        encryRes=encryRes.replaceAll("C", "2");
        encryRes=encryRes.replaceAll("D", "3");
        encryRes=encryRes.replaceAll("E", "4");
        encryRes=encryRes.replaceAll("F", "5");
        
        // The password takes the characters at indexes 0, 1, 3, 7, 11 and 15, so for
        // "3095714023381245" it is "305085"; the text needs at least 16 characters.
        StringBuilder sbBuild=new StringBuilder(6);
        sbBuild.append(encryRes.charAt(0));
        sbBuild.append(encryRes.charAt(1));
        sbBuild.append(encryRes.charAt(3));
        sbBuild.append(encryRes.charAt(7));
        sbBuild.append(encryRes.charAt(11));
        sbBuild.append(encryRes.charAt(15));
        
        if(logger.isDebugEnabled()){
            logger.debug("macResult calculated");
        }
        
        // The same value is stored under both SUPER_PSWD and SUPER_PSWD_TEST.
        ctx.getCurrentMsg().getETFBody().setChildValue("SUPER_PSWD",sbBuild.toString());
        ctx.getCurrentMsg().getETFBody().setChildValue("SUPER_PSWD_TEST",sbBuild.toString());
        
        // The method always returns 0, and errors are reported only by exceptions.
        return ret;
    }
    
    /**
     * 计算商户超级密码
     *  (商户号||'0')XOR(终端号||终端日期)取十六字节，左右八字节再异或
     *  异或结果做DES加密，密文中A-F映射为0-5后取六位数字
     */
    public int CalSuperPswdXor(HiATLParam args,HiMessageContext ctx) throws HiException {
        int ret = 0;
        HiMessage mess=ctx.getCurrentMsg();
        Logger logger=HiLog.getLogger(mess);
        String MercId=HiArgUtils.getStringNotNull(args, "MERC_ID");
        String TrmNo=HiArgUtils.getStringNotNull(args, "TRM_NO");
        String TrmDat=HiArgUtils.getStringNotNull(args, "TRM_DAT");
        String SupMacKey=args.get("SUP_MAK_KEY");
        if(StringUtils.isBlank(SupMacKey)){
            SupMacKey="1111111111111111";
        }

        String mercLeft=MercId+'0';
        byte[] mercLeftByte=mercLeft.getBytes();

        // Terminal number and date are trimmed and joined, so an 8-character terminal and an
        // 8-character date give the 16 bytes the XOR below needs.
        String trmAndDate=TrmNo.trim()+TrmDat.trim();
        byte[] trmAndDateByte=trmAndDate.getBytes();
        byte[] dataErr=null;

        //异或处理获取MAC密文
        byte[] macTemp=new byte[8];
        // Both arrays must hold at least 16 bytes or XOR throws ArrayIndexOutOfBoundsException;
        // getBytes uses the platform default charset, so plain digits give one byte per character.
        dataErr=XOR(mercLeftByte, trmAndDateByte, 16);

        byte[] macLeft=new byte[8];
        byte[] macRight=new byte[8];
        // The 16-byte XOR result is folded by XOR-ing its left and right halves, which gives the
        // single 8-byte block that DES encrypts.
        System.arraycopy(dataErr,0,macLeft,0,8);
        System.arraycopy(dataErr,8,macRight,0,8);
        macTemp=XOR(macLeft,macRight,8);

        DesUtil des = null;
        String encryRes = "";// 加密结果
        try {
            des = new DesUtil(HiByteUtilExt.hexToByteArray(SupMacKey));
            encryRes = DesUtil.byte2hex(des.encode(macTemp));
        } catch (Exception e) {
            logger.error("DES計算錯誤!");
            throw new HiException(e);
        }
        encryRes=encryRes.replaceAll("A", "0");
        encryRes=encryRes.replaceAll("B", "1");
        encryRes=encryRes.replaceAll("C", "2");
        encryRes=encryRes.replaceAll("D", "3");
        encryRes=encryRes.replaceAll("E", "4");
        encryRes=encryRes.replaceAll("F", "5");

        StringBuilder sbBuild=new StringBuilder(6);
        sbBuild.append(encryRes.charAt(0));
        sbBuild.append(encryRes.charAt(1));
        sbBuild.append(encryRes.charAt(3));
        sbBuild.append(encryRes.charAt(7));
        sbBuild.append(encryRes.charAt(11));
        sbBuild.append(encryRes.charAt(15));

        // Unlike CalSuperPswd, this variant writes only SUPER_PSWD.
        ctx.getCurrentMsg().getETFBody().setChildValue("SUPER_PSWD",sbBuild.toString());

        return ret;
    }

    /**
     * 比特异或
     */
    private byte[] XOR(byte[] first, byte[] second, int len) {
        // Both inputs must have at least len bytes, and bytes past len are ignored; the result is
        // a new array, so neither input is changed.
        byte[] result = new byte[len];
        for (int i = 0 ; i < len;i ++) {
            result[i] = (byte) (first[i]^second[i]);
        }
        return result;
    }
}
