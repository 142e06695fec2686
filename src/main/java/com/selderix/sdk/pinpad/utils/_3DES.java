/*
 * Encrypts and decrypts with single DES or two-key triple DES on the platform's DES cipher, chains
 * blocks in CBC mode, computes an 8-byte CMAC-style MAC, and converts between bytes and hex. The
 * single-DES methods do ECB without padding, the 3DES methods pad with zeros and run each 8-byte
 * block through them as encrypt-decrypt-encrypt with the two key halves, and the CBC methods pick
 * one or the other by key length. The MAC derives two subkeys from a 3DES-encrypted zero block,
 * then chains 3DES over the message with 0x80 padding on a short last chunk. The single-DES and
 * CBC methods print any failure and return null. The only shared state is the two static settings
 * DES and DES_BLOCKSIZE.
 */
package com.selderix.sdk.pinpad.utils;

import android.util.Log;

import com.selderix.i9000s.api.emv.Funs;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class _3DES {

    /**
     * Used by both single-DES methods; with NoPadding, doFinal accepts only input whose length is
     * a multiple of 8 bytes, which is why the 3DES methods pad before calling them.
     */
    static String DES = "DES/ECB/NoPadding"; //ECB是电子密码本，NoPadding是填充方式，这个需要弄清楚的可以百度

    /**
     * 函数名	：CBC_crypt()
     * 功能描述	：CBC加密
     * 输入参数	：8字节初始向量 iv_data 、 密钥 key 、 源数据 src_data
     * 输出参数	：加密后数据
     */
    public static byte[] cbc_crypt(byte[] iv_data,byte[] key,byte[] src_data){
        byte[] temp_buf,iv,dec_buf;

        int data_len_ex;
        int i,j;
        temp_buf=new byte[DES_BLOCKSIZE];
        // Counts whole 8-byte blocks, so src_data is expected to be a multiple of 8 bytes long; 24
        // bytes gives three blocks.
        data_len_ex=src_data.length/DES_BLOCKSIZE;
        iv=new byte[DES_BLOCKSIZE];
        dec_buf=new byte[src_data.length];
        Arrays.fill(iv, (byte) 0);
        try{
            // An iv_data shorter than 8 bytes leaves the rest of iv zero; a longer one makes
            // arraycopy throw, and the catch turns that into a null return.
            System.arraycopy(iv_data, 0, iv, 0, iv_data.length);
            for(i=0;i<data_len_ex;i++){
                // XORs the plain block with the previous ciphertext block, or with the IV for the
                // first block.
                for(j=0;j<DES_BLOCKSIZE;j++)
                    temp_buf[j]=(byte)(iv[j]^src_data[i*8+j]);
                // An 8-byte key selects single DES and any other length two-key 3DES; the result
                // is stored in iv so the next block chains on this ciphertext.
                iv=(key.length==8) ? des_Ecrypt(key,temp_buf) : ThreeDes_crypt16(key,temp_buf);

                System.arraycopy(iv, 0, dec_buf, i*8, iv.length);
            }
            return dec_buf;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 函数名	：cbc_decrypt()
     * 功能描述	：CBC解密
     * 输入参数	：8字节初始向量 iv_data 、 密钥 key 、 加密后数据 src_data
     * 输出参数	：原始数据
     */
    public static byte[] cbc_decrypt(byte[] iv_data,byte[] key,byte[] src_data){
        byte[] temp_buf,dec_buf,iv;
        int data_len_ex;
        int i,j;
        temp_buf=new byte[DES_BLOCKSIZE];
        data_len_ex=src_data.length/DES_BLOCKSIZE;
        iv=new byte[DES_BLOCKSIZE];
        dec_buf=new byte[src_data.length];
        Arrays.fill(iv, (byte) 0);
        try{
            // Walks from the last block to the first; the order does not matter because each step
            // reads only src_data and never earlier output.
            for(i=data_len_ex-1;i>=0;i--){
                System.arraycopy(src_data, i*8, iv, 0, iv.length);
                // iv first holds the ciphertext block being decrypted and is then reused for the
                // recovered plaintext.
                temp_buf=(key.length==8) ? des_Decrypt(key,iv) : ThreeDes_Decrypt16(key,iv);

                // The first block is XORed with the caller's IV and each later one with the
                // ciphertext block before it, undoing the chaining in cbc_crypt; an iv_data
                // shorter than 8 bytes throws here and the method returns null.
                if(i==0) {
                    for(j=0;j<DES_BLOCKSIZE;j++)
                        iv[j]=(byte)(temp_buf[j]^iv_data[j]);
                }
                else {
                    for(j=0;j<DES_BLOCKSIZE;j++)
                        iv[j]=(byte)(temp_buf[j]^src_data[(i-1)*8+j]);
                }
                System.arraycopy(iv, 0, dec_buf, i*8, iv.length);
            }
            return dec_buf;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

	/*	函数名	：des_Ecrypt
		功能描述	：DES 加密
		输入参数	：加密密钥、源数据
		输出参数	：加密后的数据
	*/
    public static byte[] des_Ecrypt(byte[] key,byte[] src){
        try {
            // DESKeySpec reads the first 8 bytes of key and throws for a shorter key, which ends
            // in a null return.
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);

            // ECB是电子密码本，NoPadding是填充方式，这个需要弄清楚的可以百度
            Cipher cipher = Cipher.getInstance(DES); //实例化负责加密/解密的Cipher工具类

            cipher.init(Cipher.ENCRYPT_MODE, securekey); //初始化为加密模式

            byte[] dataBytes = src;
            // With ECB and no padding the output is exactly as long as the input; input that is
            // not a multiple of 8 bytes makes doFinal throw, and null is returned.
            byte[] cipherBytes = cipher.doFinal(dataBytes); //执行加密操作
            return cipherBytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	/*	函数名	：des_Decrypt(byte[] key,byte[] src)
		功能描述	：DES 解密
		输入参数	：解密密钥、源数据
		输出参数	：解密后的数据
	*/
    public static byte[] des_Decrypt(byte[] key,byte[] src){
        try {
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance(DES); //实例化负责加密/解密的Cipher工具类

            // Key setup matches des_Ecrypt and only the mode differs, so des_Decrypt(k,
            // des_Ecrypt(k, x)) gives back x for any 8-byte-aligned x.
            cipher.init(Cipher.DECRYPT_MODE, securekey);

            byte[] dataBytes =src;
            byte[] cipherBytes = cipher.doFinal(dataBytes); //执行解密操作
            return cipherBytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*	函数名	：ThreeDes_crypt16()
        功能描述	：双长度密钥3des加密
        输入参数	：密钥、源数据
        输出参数	：加密后的数据
    */
    public static byte[] ThreeDes_crypt16(byte[] key,byte[] src_data) {
        int i;
        int datalen = src_data.length;
        int data_len_ex=datalen;

        //无数据时就是直接返回。
        if (datalen == 0) {
            return new byte[src_data.length];
        }

        //先看数据长度，要是为负，就默认8个长度
        if (datalen< 0) {
            datalen = 8;
        }

        //确定好数据长度后，算出要补的数据长度
        datalen = datalen / 8;
        // Rounds the block count up: 13 bytes gives 13 / 8 = 1, plus 1 for the remainder, so 2
        // blocks, and data_buf is 16 bytes with 3 zero bytes after the data.
        if (data_len_ex % 8 != 0) {
            datalen++;
        }

        //因为是双倍长度密钥，就要先也取出它的左右密钥。
        byte[] key_buf_l,key_buf_r;
        key_buf_l= new byte[key.length/2];
        key_buf_r= new byte[key.length/2];
        // Only key bytes 0 to 7 and 8 to 15 are used; a key shorter than 16 bytes makes these
        // copies throw, and this method does not catch that.
        System.arraycopy(key, 0,key_buf_l, 0, 8);
        System.arraycopy(key,8,key_buf_r, 0, 8);

        //定义要填充的数据缓冲，这里还是原数据
        byte[] data_buf=new byte[datalen*8];
        byte[] dec_buf =new byte[8];
        byte[] temp_buf= new byte[datalen * 8];

        System.arraycopy(src_data, 0,data_buf, 0,src_data.length);
        // 数据分8个为一组进行EDE过程
        for (i = 0; i < datalen; i++) {
            System.arraycopy(data_buf, i*8,dec_buf, 0,8);

            byte[] temp;
            // Encrypts with the left half, decrypts with the right and encrypts with the left
            // again; equal halves reduce this to single DES with that key.
            temp=des_Ecrypt(key_buf_l, dec_buf);
            temp=des_Decrypt(key_buf_r, temp);
            temp=des_Ecrypt(key_buf_l, temp);

            System.arraycopy(temp, 0,temp_buf,i*8,8);
        }
        //原数据被填充后变成temp_buf，也就是最终加密后的密文
        byte[] temp_buff=new byte[datalen * 8];
        System.arraycopy(temp_buf, 0,temp_buff, 0,temp_buff.length);
        return temp_buff;
    }

    /*	函数名	：ThreeDes_Decrypt16()
        功能描述	：双长度密钥3des解密
        输入参数	：密钥、源数据
        输出参数	：解密后的数据
    */
    public static byte[] ThreeDes_Decrypt16(byte[] key,byte[] src_data) {
        int i;
        int datalen = src_data.length;
        int data_len_ex=datalen;
        //无数据时就是直接返回。
        if (datalen == 0) {
            return new byte[src_data.length];
        }

        //先看数据长度，要是为负，就默认8个长度
        if (datalen< 0) {
            datalen = 8;
        }

        //确定好数据长度后，算出要补的数据长度
        datalen = datalen / 8;
        // Uses the same zero padding as ThreeDes_crypt16; its output is already a multiple of 8
        // bytes, so nothing is added when decrypting it.
        if (data_len_ex % 8 != 0) {
            datalen++;
        }

        //因为是双倍长度密钥，就要先也取出它的左右密钥。
        byte[] key_buf_l,key_buf_r;
        key_buf_l= new byte[key.length/2];
        key_buf_r= new byte[key.length/2];
        System.arraycopy(key, 0,key_buf_l, 0, 8);
        System.arraycopy(key,8,key_buf_r, 0, 8);

        //定义要填充的数据缓冲，这里还是原数据
        byte[] data_buf=new byte[datalen*8];
        byte[] dec_buf =new byte[8];
        byte[] temp_buf= new byte[datalen * 8];

        System.arraycopy(src_data, 0,data_buf, 0,src_data.length);
        //数据分8个为一组进行DED过程
        for (i = 0; i < datalen; i++) {
            System.arraycopy(data_buf, i*8,dec_buf, 0,8);

            byte[] temp;
            // Runs in the inverse order of ThreeDes_crypt16: decrypt with the left half, encrypt
            // with the right, decrypt with the left.
            temp=des_Decrypt(key_buf_l, dec_buf);
            temp=des_Ecrypt(key_buf_r, temp);
            temp=des_Decrypt(key_buf_l, temp);

            System.arraycopy(temp, 0,temp_buf,i*8,8);
        }
        //将数据存入缓冲区，此时temp_buf也就变成原数据
        byte[] temp_buff=new byte[datalen * 8];
        System.arraycopy(temp_buf, 0,temp_buff, 0,temp_buff.length);
        return temp_buff;
    }
    /**
     * 字节转换成十六进制
     *
     * @param resByte
     * @return "10 10 11 12" -> "10101112"
     */
    public static String byte2hex(byte[] resByte) {
        StringBuffer buf = new StringBuffer();
        String str = null;
        for (int i = 0; i < resByte.length; i++) {
            // Masking stops negative bytes from sign-extending, so (byte) 0xFF becomes 255, not
            // -1.
            str = Integer.toHexString(resByte[i] & 0xFF);
            // Adds a leading 0 to single-digit values so each byte becomes exactly two lowercase
            // hex digits; {0x0A, 0xFF} gives "0aff".
            for (int len = str.length(); len < 2; len++) {
                buf.append("0");
            }
            buf.append(str);
        }
        return buf.toString();
    }

    /**
     * 字符转换成字节
     *
     * @param hex
     * @return "10101112" -> "10 10 11 12"
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null)
            return null;
        if (hex.length() < 2)
            return null;
        // An odd-length string drops its last character, so "ABC" gives the single byte 0xAB; a
        // pair that is not hex makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String byteStr = hex.substring(2 * i, 2 * i + 2);
            bytes[i] = (byte) Integer.parseInt(byteStr, 16);
        }
        return bytes;
    }

    /**
     * Block size in bytes; the CBC methods also step through the data by a literal 8, so the two
     * must agree.
     */
    static int DES_BLOCKSIZE = 8;

    public static void add_padding(byte last_block[], int len)
    {
        int i;
        // Zeroes the block from index len to the end, then writes 0x80 at len; len 5 leaves bytes
        // 5 to 7 as 0x80, 0x00, 0x00, and len must be 0 to 7 or that write goes out of bounds.
        for(i=len; i<DES_BLOCKSIZE; i++)
        {
            last_block[i] = 0x00;
        }
        last_block[len] = (byte) 0x80;
    }

    public static void block_xor_triple(byte one[], byte two[],byte output[])
    {
        int i=0;
        // output may be the same array as one, as des3_cmac passes it, because each byte is read
        // before it is written.
        for(i=0; i<DES_BLOCKSIZE; i++)
        {
            output[i] = (byte) (one[i] ^ two[i]);
        }
    }

    public static void left_shift(byte new_string[], byte input_string[])
    {
        int i;
        byte overflow = 0;
        // Shifts the 8-byte block left by one bit as one big-endian number, carrying bit 7 of each
        // byte into bit 0 of the byte before it; the top bit of byte 0 is dropped.
        for(i=DES_BLOCKSIZE-1;i>=0;--i)
        {
            new_string[i] = (byte) (input_string[i] << 1);
            new_string[i] |= overflow;
            // The sign-extending shift turns a negative byte into -1, and & 1 keeps only its
            // former top bit; this reads input_string after new_string[i] is written, so the two
            // must be different arrays.
            overflow = (byte) ((input_string[i] >> 7) & 1);
        }
    }

    public static void gen_subkey(byte[] key, byte[] key1, byte[] key2)
    {
        byte[] encryptedZero = new byte[DES_BLOCKSIZE];
        byte[] L = new byte[DES_BLOCKSIZE];

        Arrays.fill(encryptedZero, (byte) 0);
        Arrays.fill(L, (byte) 0);
        // key1 and key2 must be caller-supplied arrays of at least 8 bytes; they are cleared here
        // and then overwritten.
        Arrays.fill(key1, (byte) 0);
        Arrays.fill(key2, (byte) 0);

        //encrypt a zero block to derive key 1 and key 2
        byte[] Zero = ThreeDes_crypt16(key, encryptedZero);
        Funs.memcpy(L, Zero, DES_BLOCKSIZE);

        //left shift key, XOR with R. Don't XOR if MSB is 0.
        left_shift(key1, L);
        // key1 is L shifted left one bit, with 0x1B XORed into its last byte only when the bit
        // shifted out of L was 1; key2 is built from key1 the same way.
        if((L[0] & 0x80) != 0)
        {
            key1[DES_BLOCKSIZE-1] ^= 0x1B;
        }

        left_shift(key2, key1);
        if((key1[0] & 0x80) != 0)
        {
            key2[DES_BLOCKSIZE-1] ^= 0x1B;
        }

    }

    public static byte[] des3_cmac(byte[] msg, int msg_len, byte[] key)
    {
        //each round uses a 64 bit -> 8 Byte block

        int i;
        byte[] data_block = new byte[DES_BLOCKSIZE];

        byte[] w = new byte[DES_BLOCKSIZE];
        byte[] e = new byte[DES_BLOCKSIZE];
        byte[] k1 = new byte[DES_BLOCKSIZE];
        byte[] k2 = new byte[DES_BLOCKSIZE];
        byte[] output_bytes = new byte[DES_BLOCKSIZE];

        Arrays.fill(w, (byte) 0);
        Arrays.fill(e, (byte) 0);
        Arrays.fill(k1, (byte) 0);
        Arrays.fill(k2, (byte) 0);
        Arrays.fill(data_block, (byte) 0);
        Arrays.fill(output_bytes, (byte) 0);

        //generate the subkeys K1 and K2
        gen_subkey(key, k1, k2);

        // w is the running chain value and starts at zero; each 8-byte chunk is XORed into it and
        // encrypted with ThreeDes_crypt16, and the final w is the MAC. msg must hold at least
        // msg_len bytes.
        for(i=0;i<msg_len;i+=DES_BLOCKSIZE)
        {
            if(i+DES_BLOCKSIZE > msg_len) {
                // A short last chunk copies only the bytes left; for msg_len 12 and i 8 that is 8
                // - (16 - 12) = 4.
                System.arraycopy(msg,i, data_block, 0, DES_BLOCKSIZE - (i + DES_BLOCKSIZE - msg_len));
            }else {
                System.arraycopy(msg,i, data_block, 0, DES_BLOCKSIZE);
            }
            if(((i+DES_BLOCKSIZE)) > msg_len)
            {
                // The end of the data is then marked with 0x80 at byte msg_len - i and zeros after
                // it, so with 4 bytes left, bytes 4 to 7 become 0x80, 0, 0, 0.
                add_padding(data_block, (msg_len - i));
            }

            block_xor_triple(data_block, w, e);

            // Only the last chunk takes a subkey: k1 when it is a full 8 bytes, k2 when it was
            // padded. So 16 bytes use k1 on the second chunk, while 12 bytes use k2.
            if(i+DES_BLOCKSIZE == msg_len)
            {
                //do final xor with key1
                block_xor_triple(e, k1, e);
            }else if(i+DES_BLOCKSIZE> msg_len)
            {
                //do final xor with key2
                block_xor_triple(e, k2, e);
            }


            // ThreeDes_crypt16 of 8 bytes returns exactly 8 bytes, which become the chain value
            // for the next chunk.
            Funs.memcpy(w, ThreeDes_crypt16(key,e), DES_BLOCKSIZE);
            Arrays.fill(data_block, (byte) 0);
        }

        //output is 8 bytes
        Funs.memcpy(output_bytes, w, DES_BLOCKSIZE);
        // Logs the MAC as hex at error level under the tag applog before returning it.
        Log.e("applog", "mac_value="+ Funs.bytesToHexString(output_bytes));
        return output_bytes;
    }

    /**
     * 函数名	：retData()
     * 功能描述	：整齐数据
     * 输入参数	：源数据 data
     * 输出参数	：整齐的数据
     */
    public String[] retData(String data){
        // len becomes the number of 16-character pieces, rounded up, so 20 characters give 2.
        int len=0;

        //看看数据是否以16整除 怎么看呢？
        if(data.length()%16==0)
            len=data.length()/16;
        else
            len=data.length()/16+1;

        //  分组成整形
        if(len==1)
            len=2;
        // A count of one is raised to 2, so 1 to 16 characters always get two slots. Exactly 16
        // fills slot 0 and leaves sixteen "0" characters in slot 1, while 10 characters are padded
        // into slot 0 and slot 1 stays null; an empty string gives an empty array.
        String [] intData=new String[len];

        //重新赋值
        for(int i=0;i<len;i++){
            // A short remainder is right-padded with "0" to 16 characters and ends the loop.
            if(data.length()<16){
                intData[i]=moveRigZero(data,16,"0");
                break;
            }
            intData[i]=data.substring(0,16);
            data=data.substring(16);
        }
        return intData;
    }

    /**
     * 函数名	：moveRigZero()
     * 功能描述	：补全尾部空位
     * 输入参数	：源数据 data、补全长度 len、补全字符串 str
     * 输出参数	：补全后的数据
     */

    public String moveRigZero(String data,int len,String str){

        // Appends str until the length reaches len, and data that is already long enough comes
        // back unchanged; a multi-character str can overshoot, so "abc", 4, "xy" gives "abcxy".
        while(data.length()<len){
            data=data+str;
        }
        return data;
    }
}
