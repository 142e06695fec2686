/*
 * Singleton bridge that turns hex-string commands into bytes for an injected EmvL2.EmvCardIo and
 * returns its reply as hex. It also fetches a status block, checks it and returns it as hex.
 * setEmvL2 must run before sendCommand or readStatus, otherwise both return "-1". Every failure
 * path also returns "-1" instead of throwing.
 */
package app.emv;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvovan.libpboc.ByteStringUtil;
import com.dorvovan.libpboc.EmvL2;

public class EmvL2Manager {

    private static EmvL2Manager instance = new EmvL2Manager();

    /**
     * Every caller of the single instance shares this field. setEmvL2 can replace it, and null
     * makes both methods return "-1".
     */
    private EmvL2.EmvCardIo emvL2 = null;

    private EmvL2Manager(){}

    public static EmvL2Manager getInstance() {
        return instance;
    }

    public void setEmvL2(EmvL2.EmvCardIo emvL2){
        this.emvL2 = emvL2;
    }

    /**
     * 发送指令
     * @param command hex字符串格式指令
     *
     * @return 返回数据的hex字符串，失败返回"-1"
     */
    public String sendCommand(String command){
        if(TextUtils.isEmpty(command)){
            return "-1";
        }
        if(emvL2 == null){
            return "-1";
        }
        String result = "-1";

        try {
            // A 50 ms pause comes before every card call, so each call that gets past the guards
            // lasts at least that long.
            SystemClock.sleep(50);
            byte[] res = emvL2.transform(ByteStringUtil.hexToBytes(command));
            if(res == null)
                return "-1";
            result = ByteStringUtil.bytesToHex(res);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error e) {
            e.printStackTrace();
        }

        return result;
    }

    public String readStatus(){

        if(emvL2 == null){
            return "-1";
        }

        String result = "-1";

        byte[] status;

        try {
            SystemClock.sleep(50);
            status = emvL2.getData();
            if(status == null){
                return "-1";
            }
            else {
                if(status.length <= 0)
                    return "-1";

                int tlvTagListLen = -1;
                int tlvTagValuesLen = -1;
                try {
                    // The first two bytes give the tag-list length n, and the values length is
                    // read from the two bytes just after that list. For example, n = 4 puts it at
                    // status[6] and status[7].
                    tlvTagListLen = ByteStringUtil.bytesToInt(status[0], status[1]);

                    if(status.length > tlvTagListLen)
                        tlvTagValuesLen = ByteStringUtil.bytesToInt(status[tlvTagListLen+2], status[tlvTagListLen+3]);

                    if(tlvTagListLen <= 0 || tlvTagValuesLen <= 0)
                        return "-1";

                    // The whole block is returned as hex, length prefixes included, not just the
                    // values.
                    result = ByteStringUtil.bytesToHex(status) + "";
                }
                catch(NullPointerException e) {
                    return "-1";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        return result;
    }
}
