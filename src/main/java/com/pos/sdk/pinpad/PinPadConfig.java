/*
 * Holds the settings for one PIN entry request and carries them between Android processes as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order, because
 * Parcel reads are positional. The constructor also accepts shorter parcels that lack the trailing
 * sound, vibrate and finish-on-enter flags, and fills in defaults for them. Optional values such
 * as the timeout and the PIN length filter live in the extras map, which is serialized last.
 * getPinBlock derives the account field of a PIN block from the stored account number and
 * pinBlockFormat.
 */
package com.pos.sdk.pinpad;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class PinPadConfig  implements Parcelable{
    private byte keyIndex;
    private byte pinMode;
    private String accountNumber;
    /**
     * Selects the getPinBlock branch. Values 1, 0 and 2 have their own branches, and any other
     * value yields sixteen zeros. The Parcel constructor overwrites this default with the value it
     * reads.
     */
    private int pinBlockFormat = 1; //1 format 1,0 format0,
    private String label;
    /**
     * These defaults of 0 and 12 only last for objects built with the no-argument constructor,
     * because the Parcel and ten-argument constructors assign both fields.
     */
    private int minLength =  0;
    private int maxLength = 12;
    private String prompt;
    private byte encryptMode;
    private byte padMode;
    private byte cipherMode;
    private boolean autoConfirm;
    private boolean echoMask;
    private byte sequence;
    private byte fillMode;
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private boolean finishOnEnter;
    private String message;
    /**
     * Holds free-form values sent along with the config, keyed by PIN_TIMEOUT, PIN_LENGTH_FILTER,
     * extrasMessage and pedType. The non-Parcel constructors seed a 60000 ms timeout, and the
     * Parcel constructor replaces the whole map with the one it reads.
     */
    private HashMap<String,Object> extras  = new HashMap<>();

    //ExtrasKey
    private static String PIN_TIMEOUT = "PIN_TIMEOUT";
    private static String PIN_LENGTH_FILTER ="PIN_LENGTH_FILTER";

    /**
     * Lets Parcel rebuild instances on the receiving side. createFromParcel simply delegates to
     * the Parcel constructor.
     */
    public static final Creator<PinPadConfig> CREATOR = new Creator<PinPadConfig>() {
        @Override
        public PinPadConfig createFromParcel(Parcel in) {
            return new PinPadConfig(in);
        }

        @Override
        public PinPadConfig[] newArray(int size) {
            return null;
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, up to pinBlockFormat.
     * Reordering one side without the other shifts every later field.
     */
    public PinPadConfig(Parcel in) {
        int beginPos = 0;
        int dataA = 0;
        this.keyIndex = in.readByte();
        this.pinMode = in.readByte();
        this.accountNumber = in.readString();
        this.label = in.readString();
        this.minLength = in.readInt();
        this.maxLength = in.readInt();
        this.prompt = in.readString();
        this.encryptMode = in.readByte();
        this.padMode = in.readByte();
        this.cipherMode = in.readByte();
        this.autoConfirm = (boolean)in.readValue(Boolean.class.getClassLoader());
        this.echoMask = (boolean)in.readValue(Boolean.class.getClassLoader());
        this.sequence = in.readByte();
        this.fillMode = in.readByte();
        this.pinBlockFormat = in.readInt();
        //根据剩余数据长度判断是否包含声音、震动和回车结束字段
        beginPos = in.dataPosition();
        // The number of bytes left after pinBlockFormat decides how many trailing Boolean flags
        // the sender wrote. The baseline offset is 16 bytes, and it is raised to 24 when the
        // device lists arm64-v8a among its ABIs on API 21 or later.
        dataA = in.dataSize() - beginPos;
        int offset = 4 * 4;
        if (Build.VERSION.SDK_INT >= 21) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if ("arm64-v8a".equals(abi)) {
                    offset = 4 * 6;
                    break;
                }
            }
        }
        Log.d("lhw2","dataA:"+dataA);
        // Worked numbers with an offset of 24: with 24 or fewer remaining bytes, no flags are read
        // and defaults apply (sound on, vibrate off, finish on Enter). With 25 to 40 bytes, sound
        // and vibrate are read. With 41 or more, all three are read.
        if (dataA <= offset) {
            this.soundEnabled = true;
            this.vibrateEnabled = false;
            this.finishOnEnter = true;
        } else if (dataA <= offset + 4 * 4) {
            this.soundEnabled = (boolean) in.readValue(Boolean.class.getClassLoader());
            this.vibrateEnabled = (boolean) in.readValue(Boolean.class.getClassLoader());
            this.finishOnEnter = true;
        } else {
            this.soundEnabled = (boolean) in.readValue(Boolean.class.getClassLoader());
            this.vibrateEnabled = (boolean) in.readValue(Boolean.class.getClassLoader());
            this.finishOnEnter = (boolean) in.readValue(Boolean.class.getClassLoader());
        }
        // The extras map is read last, after whichever flags were consumed, so choosing the wrong
        // branch above would misplace this read.
        this.extras = in.readHashMap(PinPadConfig.class.getClassLoader());
    }

    /**
     * Seeds a 60000 ms timeout. All other fields keep their declared defaults until a setter or
     * PinPadSettingsBuilder changes them.
     */
    public PinPadConfig() {
        super();
        this.extras.put(PIN_TIMEOUT,60*1000);
    }


    /**
     * Sets the ten given fields plus the 60000 ms timeout. pinBlockFormat stays 1, and the sound,
     * vibrate and finish-on-enter flags stay false.
     */
    public PinPadConfig(byte keyIndex, byte pinMode, String accountNumber, String label, int minLength, int maxLength, String prompt,
                        byte encryMode, byte padMode, byte cipherMode) {
        this.keyIndex = keyIndex;
        this.pinMode = pinMode;
        this.accountNumber = accountNumber;
        this.label = label;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.prompt = prompt;
        this.encryptMode = encryMode;
        this.padMode = padMode;
        this.cipherMode = cipherMode;
        this.extras.put(PIN_TIMEOUT,60*1000);
    }
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public byte getPinMode() {
        return pinMode;
    }

    public void setPinMode(byte pinMode) {
        this.pinMode = pinMode;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or  {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract the Parcel constructor relies on. The flags go through
        // writeValue as boxed Booleans to match the readValue calls on the other side, and the
        // extras map goes last.
        dest.writeByte(keyIndex);
        dest.writeByte(pinMode);
        dest.writeString(accountNumber);
        dest.writeString(label);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);
        dest.writeString(prompt);
        dest.writeByte(encryptMode);
        dest.writeByte(padMode);
        dest.writeByte(cipherMode);
        dest.writeValue(autoConfirm);
        dest.writeValue(echoMask);
        dest.writeByte(sequence);
        dest.writeByte(fillMode);
        dest.writeInt(pinBlockFormat);
        dest.writeValue(soundEnabled);
        dest.writeValue(vibrateEnabled);
        dest.writeValue(finishOnEnter);
        dest.writeMap(extras);
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte getSequence() {
        return sequence;
    }

    public void setSequence(byte sequence) {
        this.sequence = sequence;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getPinBlockFormat() {  return pinBlockFormat;}

    public void setPinBlockFormat(int pinBlockFormat) {this.pinBlockFormat = pinBlockFormat;}

    /**
     * Derives a 16-character string. For formats 0 and 1 it also overwrites the stored
     * accountNumber with its space-stripped and padded form, so a second call sees the modified
     * value. A null or empty account yields sixteen zeros whatever the format.
     */
    public String getPinBlock() {
        if (TextUtils.isEmpty(accountNumber)) {
            return "0000000000000000";
        }
        // Format 1 example: 1234567890123456 has 16 digits, so substring(3, 15) keeps the twelve
        // digits before the last one and the result is 0000456789012345.
        if (1 == pinBlockFormat) {//format 1
            accountNumber = accountNumber.replaceAll(" ", "");
            // Shorter accounts are left-padded with zeros to 13 characters first. For example,
            // 12345 becomes 0000000012345, which then gives 0000000000001234.
            if (accountNumber.replaceAll(" ", "").trim().length() < 13) {//不够13位补0
                String tempStr = "0000000000000";
                tempStr = tempStr.substring(0, 13 - accountNumber.length());
                accountNumber = tempStr + accountNumber;
            }
            accountNumber = accountNumber.replaceAll(" ", "");
            int length = accountNumber.length();
            String tempStr = accountNumber.substring(length - 13, length - 1);
            return ("0000" + tempStr);
        } else if (0 == pinBlockFormat) {//format 0
            // Format 0 pads on the right with F up to 16 characters, then takes characters 3 to
            // 14. For example, 12345 becomes 12345FFFFFFFFFFF and yields 000045FFFFFFFFFF, while a
            // 16-digit account gives the same slice as format 1.
            accountNumber = accountNumber.replaceAll(" ", "");
            int length = accountNumber.length();
            int left = 16 - length;
            while (left > 0) {
                accountNumber = accountNumber + "F";
                left--;
            }
            String tempStr = accountNumber.substring(3, 15);
            return ("0000" + tempStr);
        } else if (2 == pinBlockFormat) {
            // Format 2 returns the account unchanged, spaces included, and does not rewrite the
            // field.
            return accountNumber;
        } else {
            return ("0000000000000000");
        }
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getExtrasMessage() {
        // Returns null when no message was set. If a non-String value is stored under this key,
        // the cast throws.
        return (String) extras.get("extrasMessage");
    }

    public void setExtrasMessage(String extrasMessage) {
        this.extras.put("extrasMessage", extrasMessage);
    }

    public void setPedType(byte pedType) {
        // Stored boxed as a Byte in extras, so it travels inside the parceled map.
        this.extras.put("pedType", pedType);
    }
    //get Timeout
    public int getTimeout(){
        // Falls back to 60000 ms when the map is null or lacks the key. The stored value must be
        // an Integer, or the cast fails.
        if (this.extras!=null && this.extras.containsKey(PIN_TIMEOUT)){
            return (int)this.extras.get(PIN_TIMEOUT);
        }else{
            return 60*1000;
        }
    }
    //set Timeout
    public void setTimeout(int timeoutInMs){
        // Recreates the map if setExtras(null) cleared it, so the put below does not hit a null
        // map.
        if (this.extras ==null){
            this.extras = new HashMap<>();
        }
        this.extras.put(PIN_TIMEOUT,timeoutInMs);
    }

    //get pin  length
    public byte[] getPinLengthFilter(){
        // Returns null when no filter was set. PinPadSettingsBuilder seeds 0 and 4 through 12.
        if (this.extras !=null && this.extras.containsKey(PIN_LENGTH_FILTER)){
            return (byte[]) this.extras.get(PIN_LENGTH_FILTER);
        }else{
            return null;
        }
    }
    //set pin  length
    public void setPinLengthFilter(byte[] length){
        if (this.extras ==null){
            this.extras = new HashMap<>();
        }
        this.extras.put(PIN_LENGTH_FILTER,length);
    }

    public byte getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(byte encryptMode) {
        this.encryptMode = encryptMode;
    }

    public byte getPadMode() {
        return padMode;
    }

    public void setPadMode(byte padMode) {
        this.padMode = padMode;
    }

    public byte getCipherMode() {
        return cipherMode;
    }

    public void setCipherMode(byte cipherMode) {
        this.cipherMode = cipherMode;
    }

    public boolean isAutoConfirm() {
        return autoConfirm;
    }

    public void setAutoConfirm(boolean autoConfirm) {
        this.autoConfirm = autoConfirm;
    }

    public boolean isEchoMask() {
        return echoMask;
    }

    public void setEchoMask(boolean echoMask) {
        this.echoMask = echoMask;
    }

    public byte getFillMode() {
        return fillMode;
    }

    public void setFillMode(byte fillMode) {
        this.fillMode = fillMode;
    }

    public boolean isFinishOnEnter() {
        return finishOnEnter;
    }

    public void setFinishOnEnter(boolean finishOnEnter) {
        this.finishOnEnter = finishOnEnter;
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter what writeToParcel sends.
     */
    public HashMap<String, Object> getExtras() {
        return extras;
    }

    /**
     * Accepts null. The timeout and filter accessors check for a null map, but the other extras
     * accessors use the map directly.
     */
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }


}
