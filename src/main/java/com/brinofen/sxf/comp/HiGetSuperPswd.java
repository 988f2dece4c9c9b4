/*
 * Derives a four-digit super password for a merchant terminal and stores it as SUPER_PSWD in the
 * current message body. GetSuperPswd ORs together eight-byte slices of the merchant id, the
 * terminal number and the terminal data. It sends the result over a socket to the host named by IP
 * and PORT and reads back a 16-character value. The reply travels through the message body:
 * recvMsg writes MAC_RES_DATA, getMacData reads it back, and GetSuperPswd then maps its letters to
 * digits and picks four characters.
 */
package com.brinofen.sxf.comp;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.keytrans.HiByteUtilExt;
import com.brinofen.keytrans.HiPospKeySwitch;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class HiGetSuperPswd extends HiPospKeySwitch{

	public int GetSuperPswd(HiATLParam args, HiMessageContext ctx)
			throws HiException
	{		
		HiMessage msg=ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);

		String mercId= HiArgUtils.getStringNotNull(args, "MERC_ID");
		String trmNo = HiArgUtils.getStringNotNull(args, "TRM_NO");
		String trmData = HiArgUtils.getStringNotNull(args, "TRM_DAT");
		//取MERC_ID，TRM_NO，TRM_DAT
		byte[] mercLeft = new byte[8];
		byte[] mercRight = new byte[8];
	    // Appending '0' and copying bytes 0-7 and 8-15 needs mercId to be at least 15 bytes long;
	    // a 15-character id becomes 16 bytes split into two halves, and a shorter id throws
	    // IndexOutOfBoundsException.
	    System.arraycopy((mercId+(char)(0x30)).getBytes(),0,mercLeft,0,8);
	    System.arraycopy((mercId+(char)(0x30)).getBytes(),8,mercRight,0,8);
	    byte[] trmNoByte = trmNo.getBytes();
	    byte[] trmDataByte = trmData.getBytes();
	    byte[] temp = null;
	    // OR reads only the first eight bytes of each array, so TRM_NO and TRM_DAT must each give
	    // at least eight bytes; any further bytes are ignored.
	    temp = OR(mercLeft,mercRight);
	    temp = OR(temp,trmNoByte);
	    temp = OR(temp,trmDataByte);
	    String macResult = getMacData(args,ctx,log,temp);
	    //A~F替换
	    macResult = macResult.replaceAll("A", "0");
	    macResult = macResult.replaceAll("B", "1");
	    macResult = macResult.replaceAll("C", "2");
	    macResult = macResult.replaceAll("D", "3");
	    macResult = macResult.replaceAll("E", "4");
	    macResult = macResult.replaceAll("F", "5");
	    //取第3，7， 11，15位
		StringBuilder sbBuild = new StringBuilder(4);
		// Indexes 3, 7, 11 and 15 need a result of at least 16 characters, which recvMsg supplies
		// by converting 16 bytes.
		sbBuild.append(macResult.charAt(3));
		sbBuild.append(macResult.charAt(7));
		sbBuild.append(macResult.charAt(11));
		sbBuild.append(macResult.charAt(15));
		//存储SUPER_PSWD到报文
		ctx.getCurrentMsg().getETFBody().setChildValue("SUPER_PSWD", sbBuild.toString());
		return 0;
	}

	//获取MAC KEY的方法
	private String getMacKey(HiATLParam args, HiMessageContext ctx, Logger log) throws HiException {
		String selectSql = "SELECT MAC_KEY FROM TMSTPOS WHERE MERC_ID = '%s' AND TRM_NO = '%s'";
		Object macKey = "";
		String mercId	=	HiArgUtils.getStringNotNull(args, "MERC_ID");
		String trmNo	=	HiArgUtils.getStringNotNull(args, "TRM_NO");
		HiDataBaseUtil hdb = ctx.getDataBaseUtil();
		HashMap map = hdb.readRecord(selectSql, new String[]{mercId,trmNo}); 
		macKey = map.get("MAC_KEY");
		if (null == macKey) {
			throw new  HiException("","MAC_KEY是空，请确认后再计算口令");
		}
		if (log.isDebugEnabled()) {
			log.debug("MAC_KEY is :[" + macKey +"]");
		}
		
		return macKey.toString().trim();
	}
	
	//超级口令算法
	private String getMacData(HiATLParam args,HiMessageContext ctx,Logger log,byte[] sendData) throws HiException{
		
		InputStream is = null;
		OutputStream os = null;
		
		String tempMac="";	
		String encIp       = HiArgUtils.getStringNotNull(args, "IP");
		String encPort     = HiArgUtils.getStringNotNull(args, "PORT");
		String sekIndex	   = HiArgUtils.getStringNotNull(args, "SEK_INDEX");	
		Socket clientSocket = null;
		String macKey = args.get("SUP_MAK_KEY");
		if (StringUtils.isBlank(macKey)) {
			macKey = "11111111";
		}
		// getDataLenFlg is given the key length, and its result sits between the key index and the
		// key in the request.
		String lenFlg = getDataLenFlg(macKey.length());
		try {				
			clientSocket = new Socket(encIp, Integer.valueOf(encPort));
			is = clientSocket.getInputStream();
			os  = clientSocket.getOutputStream();
			// Request layout is "E100", SEK_INDEX, the length flag, the key, the data length as
			// four zero-padded digits (8 bytes gives "0008"), then the raw data bytes appended by
			// the next line.
			String makSendData = "E100" + sekIndex + lenFlg + macKey + StringUtils.leftPad(String.valueOf(sendData.length), 4,"0");
			byte[] send = ArrayUtils.addAll(makSendData.getBytes(), sendData);
			if (log.isInfoEnabled()) {
				log.info("SendMacData:[" + writeHexByte(send) + "]");
			}
			sendMsg(os,send,log);		

			//读取vsm数据
			recvMsg(is,ctx.getCurrentMsg(),log);
			tempMac = ctx.getCurrentMsg().getETFBody().getChildValue("MAC_RES_DATA");
		} catch (NumberFormatException e) {
			log.error("You Send a error Port");
			throw new HiException("","PORT",e);
		} catch (UnknownHostException e){
			log.error("You Send a error IP Or Port");
			throw new HiException("","IP_ERROR",e);
		} catch (IOException e) {
			log.error("Socket IO Error");
			throw new HiException("","IO_ERROR",e);
		} finally {
			streamClose(is, os, log);
		}		
		
		return tempMac;
	}


	public void sendMsg(OutputStream os,byte[] data,Logger log) throws IOException{
		// Prefixes the frame with the data length as two big-endian bytes, e.g. 300 bytes gives
		// 0x01 0x2C; only the low 16 bits of the length are kept.
		byte[] bs1 = {(byte) (data.length >> 8), (byte) data.length};
		byte[] bs = new byte[data.length + 2];
		for( int i = 0; i < bs1.length ;++i)
		{
			bs[i] = bs1[i];
		}
		
		for (int i = 0; i < data.length; i++) {
			bs[i+2] = data[i];
		}
		
		if (log.isDebugEnabled()) {
			log.debug("请求报文:[" + writeHexByte(bs) + "]");
		}
		os.write(bs);
		os.flush();
	}	

	//按位或合并前8字节
	private byte[] OR(byte[] first, byte[] second) {
		int i;
		byte[] temp = new byte[8];
		// Only the first eight bytes are combined, so both arrays must hold at least eight.
		for (i=0;i<8;i++) {
			temp[i] = (byte)(first[i] | second[i]);
		}
		return temp;
	}
	
	//读取MAC(IS)
	public void recvMsg(InputStream is,HiMessage msg,Logger log) throws IOException, HiException{

	       int len;
	       byte[] bs = new byte[1024];
	       // A single read of up to 1024 bytes is taken as the whole reply.
	       len = is.read(bs);
	       if (log.isInfoEnabled()) {
				log.info("响应报文:[" + HiByteUtilExt.toHex(bs,0,len ) + "]");
			}
	       byte[] recvBs = new byte[len];
	       System.arraycopy(bs,0,recvBs,0,len);
	       
	       // Bytes 4-5 of the reply carry the result code; anything other than "00" aborts with
	       // that code in the message.
	       String tmpResCod = HiByteUtilExt.byte2String(recvBs, 4, 2);
	       if (!tmpResCod.equals("00")) {
	    	   throw new HiException("SuperKey_Product_Error! Error_Code:"+tmpResCod);
	       }
	       
	       HiETF	etf = msg.getETFBody();
	       // The 16 characters from offset 8 are the result that GetSuperPswd later slices.
	       String tmp=HiByteUtilExt.byte2String(recvBs, 8, 16);
	       etf.setChildValue("MAC_RES_DATA", tmp);	       
	}

	
}
