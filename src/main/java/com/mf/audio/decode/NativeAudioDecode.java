/*
 * Declares Java entry points into the native AudioDecode library: a version query, decoder init
 * and PCM-block decoding per mode, and QR and compression helpers.
 */
package com.mf.audio.decode;

//调用so　
public class NativeAudioDecode {
	private static String nativeClassName = "nativa.class.pub";
	static {
		System.loadLibrary("AudioDecode");
	}
	public  native static void lib_ver(byte pstring[]);//获取库版本信息
	public  native static void lib_init();
	public  native static void decode_mode1_init(int model);
	public  native static void decode_mode1_proc(short sampbuf[], int nSamples, byte pDecOut[],int pDecOutLen[]);
	

	public  native static void decode_mode2_init(int model);
	public  native static void decode_mode2_proc(short sampbuf[], int nSamples, byte pDecOut[],int pDecOutLen[]);

	public  native static void decode_mode_init(int model, int parm2);
	public  native static int  decode_mode_proc(int model,short sampbuf[], int nSamples, byte pDecOut[],int pDecOutLen[]);
	
	public  native static int genqrcode(byte inputdata[],int type,int len,int seq,int parityen,byte outputdata[]);
	public  native static byte[] compressData(byte src[]);
}
