/*
 * Every method, including both open overloads and both encrypted-read overloads, throws a
 * RuntimeException as soon as it is called, so none returns a status code or writes into the byte
 * arrays it is given.
 */
package android.device;

public class MagManager {

    public  int open(){
            throw new RuntimeException("stub");
    }

    public  int open(int timeout){
            throw new RuntimeException("stub");
    }

    public  int close(){
            throw new RuntimeException("stub");
    }

    public  int checkCard(){
            throw new RuntimeException("stub");
    }

    public  int getAllStripInfo(byte[] dataBuffer){
            throw new RuntimeException("stub");
    }

    public int getSingleStripInfo(int trackNo, byte[] stripInfoBuffer){
            throw new RuntimeException("stub");
    }
    /**
     * Callers cannot rely on either overload filling encryptedKeyNo or encryptedBuffer, because
     * both throw before touching them.
     */
    public int getEncryptStripInfo(int encryptMode, int trackNo, byte[] stripInfoBuffer, byte[] encryptedKeyNo, byte[] encryptedBuffer){
            throw new RuntimeException("stub");
    }
    public int getEncryptStripInfo(int encryptMode, int encryptedKeyType, int trackNo, byte[] stripInfoBuffer, byte[] encryptedKeyNo, byte[] encryptedBuffer, byte[] encryptedNo){
            throw new RuntimeException("stub");
    }
}
