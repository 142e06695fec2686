/*
 * Describes one operation on a stored key, naming the key slot, the operation and an index, and
 * sends it across IPC as a Parcelable. The constructor takes all three values. The Parcel
 * constructor and writeToParcel agree on the order index, slot, operation.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyOperationParams implements Parcelable {

    /**
     * Named workKeyType but typed as WorkKeySlot; its getter and setter keep the same name.
     */
    private WorkKeySlot workKeyType; //工作密钥类型
    private KeyOperationType operation; //操作类型
    private int index; //index

    public KeyOperationParams(WorkKeySlot workKeyType, KeyOperationType operation, int index) {
        this.workKeyType = workKeyType;
        this.operation = operation;
        this.index = index;
    }

    /**
     * index is read first to match writeToParcel, although it is the last constructor argument.
     * readValue yields null for a null enum.
     */
    protected KeyOperationParams(Parcel in) {
        index = in.readInt();
        workKeyType = (WorkKeySlot) in.readValue(WorkKeySlot.class.getClassLoader());
        operation = (KeyOperationType) in.readValue(KeyOperationType.class.getClassLoader());
    }

    public static final Creator<KeyOperationParams> CREATOR = new Creator<KeyOperationParams>() {
        @Override
        public KeyOperationParams createFromParcel(Parcel in) {
            return new KeyOperationParams(in);
        }

        @Override
        public KeyOperationParams[] newArray(int size) {
            return new KeyOperationParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeValue(workKeyType);
        dest.writeValue(operation);
    }

    public WorkKeySlot getWorkKeyType() {
        return workKeyType;
    }

    public void setWorkKeyType(WorkKeySlot workKeyType) {
        this.workKeyType = workKeyType;
    }

    public KeyOperationType getOperation() {
        return operation;
    }

    public void setOperation(KeyOperationType operation) {
        this.operation = operation;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * toInt gives 1 for EXITS_KEY and 2 for DELETE_KEY, one above their ordinals.
     */
    public enum KeyOperationType{

        /*判断密钥存在*/
        EXITS_KEY(1),
        /*删除密钥*/
        DELETE_KEY(2);

        private int oper;
        KeyOperationType(int oper){
            this.oper = oper;
        }

        public int toInt(){
            return oper;
        }
    }

    /**
     * Has the same names and codes 1 to 7 as DesCipherParams.WorkKeyType, but it is a distinct
     * type. A value of one cannot be passed where the other is expected; convert through toInt
     * when needed.
     */
    public enum WorkKeySlot{

        /*计算PIN的DES密钥*/
        DES_WK_PIN(1),
        /*计算MAC的DES密钥*/
        DES_WK_MAC(2),
        /*计算TD的DES密钥*/
        DES_WK_TD(3),
        DES_MAIN_KEY(4),
        DES_TRANS_KEY(5),
        DES_AP_KEY(6),
        AES_AP_KEY(7);

        private int keyType;

        WorkKeySlot(int keyType){
            this.keyType = keyType;
        }

        public int toInt(){
            return keyType;
        }
    }

}
