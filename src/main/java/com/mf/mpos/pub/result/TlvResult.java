/*
 * Parses a reply into tag-to-bytes entries and reads them back as raw bytes, integers, booleans,
 * strings or hex. The getters return null or 0 until parseFrom has filled the map from the stream.
 * A later item with the same tag overwrites an earlier one, and the TlvTag overloads only convert
 * the enum to its byte.
 */
package com.mf.mpos.pub.result;

import android.util.Log;

import com.dorvafen.messaging.HexStream;
import com.mf.mpos.util.ByteUtils3;

import java.util.HashMap;

public class TlvResult extends BaseResult {

	HashMap<Byte, byte[]> tlvMap = new HashMap<Byte, byte[]>();

	static int bytesToInt(byte[] bytes){
		int ret = 0;
	    if (bytes != null){
	      return bytesToIntAt(bytes, 0, bytes.length);
	    }
	    return ret;
	}  
	  static int bytesToIntAt(byte[] bytes, int index, int len)
	  {
	    int ret = 0;
	    if (bytes == null) {
	      return 0;
	    }
	    for (int i = 0; i < len; i++) {
	        // Reads big-endian: bytes 0x01 0x2C give 1*256+44 = 300, and beyond four bytes the
	        // highest bytes are lost.
	        ret = ret * 256 + (bytes[(index + i)] & 0xFF);
	      
	    }
	    return ret;
	  }
	/**
	 * Whether the reply carried any TLV item.
	 */
	public boolean hasData() {
		return !tlvMap.isEmpty();
	}

	public void parseFrom(HexStream stream) {

		int index =0;
		byte[] recvbuf = stream.readBytes();

	    // 每项为 1 字节标签、2 字节长度、随后为数据
	    while (index < recvbuf.length)
	    {
	      byte tag = recvbuf[(index++)];
	      // Stops when fewer than two length bytes remain, so a trailing lone tag is dropped.
	      if (recvbuf.length - index < 2) {
	        break;
	      }
	      int len = bytesToIntAt(recvbuf, index, 2);
	      index += 2;
	      Log.d("CommTLVResult","loadFromRecv len:"+  len);
	      // A declared length longer than the bytes left stops parsing, but items already read are
	      // kept.
	      if (len > recvbuf.length - index) {
	        break;
	      }
	      byte[] b = new byte[len];
	      System.arraycopy(recvbuf, index, b, 0, len);
	      tlvMap.put(Byte.valueOf(tag), b);
	      index += len;
	    }

	}

	public byte[] getBytes(byte tag){
		if (tlvMap.containsKey(Byte.valueOf(tag))) {
			return tlvMap.get(Byte.valueOf(tag));
		}
		return null;

	}

	public int getInt(byte tag){

	    byte[] b = getBytes(tag);
	    return bytesToInt(b);
	}

	public  int  getIntByTag(CardReadResult.TlvTag type){
		return   getInt(type.toByte());
	}


	public boolean  isTagTrue(CardReadResult.TlvTag type){
		return isTrue(type.toByte());
	}
	public  boolean  isTrue(byte tag){

		// A missing tag gives 0 from getInt, so it counts as false.
		return getInt(tag) == 1;
	}


	public  String getString(byte tag){

		if(getBytes(tag) != null) {
			// Decodes the bytes with the platform default charset.
			return new String(getBytes(tag));
		}

		return null;
	}


	public String getStringByTag(CardReadResult.TlvTag type){

		return getString(type.toByte());
	}

	public String getHex(byte tag){

		String hex= null;

		byte[] rcv  =   getBytes(tag);
		if (rcv != null) {
			hex =  ByteUtils3.bytesToHex(rcv,
					rcv.length * 2 , 0 );
		}

		return hex;
	}

	public String getHexByTag(CardReadResult.TlvTag type){

		return getHex(type.toByte());
	}


}
