/*
 * Defines a Binder callback contract of 22 void methods and the code that carries each call
 * between processes. A holder of an IBinder gets an implementation from Stub.asInterface. If the
 * binder lives in the same process, that is the local object itself; otherwise it is a Proxy2 that
 * packs the arguments into a Parcel, sends them with a numeric code and waits for the reply. On
 * the receiving side, Stub.onTransact checks the descriptor token, unpacks the arguments in the
 * same order and calls the matching method on the subclass. Proxy2 and onTransact must agree on
 * every code and argument order, and a process-wide fallback installed through setDefaultImpl
 * takes a call when the transaction reports it was not handled.
 */
package com.dorvafen.yapi.emv;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Extends IInterface so every implementation can expose the binder behind it through asBinder;
 * real receivers extend Stub, while callers in other processes hold a Proxy2.
 */
public interface OnEmvProcessListener extends IInterface{
    /**
     * Receiving end. A subclass supplies the 22 callbacks, and the Binder base class routes each
     * incoming transaction to onTransact, which decodes it. The static helpers here build the
     * caller-side view of a binder and manage the fallback implementation.
     */
    public static abstract class Stub extends Binder implements OnEmvProcessListener{
        /**
         * Caller-side view of a binder in another process. Each method writes the descriptor token
         * and its arguments, then calls transact with its code and flags 0, so the caller blocks
         * until the receiver returns. After that it checks the reply for an exception.
         */
        private static class Proxy2 implements OnEmvProcessListener{
            /**
             * Binder given to asInterface; every call goes through it, and asBinder hands it out
             * again so the proxy can be passed on.
             */
            private IBinder mRemote;
            Proxy2(IBinder remote){
                mRemote=remote;
            }

            @Override
            public IBinder asBinder(){
                return mRemote;
            }

            /**
             * Same token that each method below writes first and that Stub checks with
             * enforceInterface; if the strings differ, the receiver rejects every call.
             */
            public String getInterfaceDescriptor(){
                return "com.dorvafen.yapi.emv.OnEmvProcessListener";
            }

            @Override
            public void onAidList(List<String> aidList,boolean isContains)throws RemoteException{
// Both parcels come from the platform pool and go back in the finally block on every path,
// including the early return through the fallback.
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    // The token goes first so the receiver can check it before reading any
                    // argument.
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // The list precedes the flag because case 1 in onTransact calls
                    // createStringArrayList before readInt; a null list is encoded by Parcel and
                    // read back as null.
                    _data.writeStringList(aidList);
                    // Booleans travel as an int, 1 or 0, and the receiver treats any non-zero
                    // value as true.
                    _data.writeInt(isContains?1:0);
                    // transact returns false when code 1 was not handled. In that case, and only
                    // if setDefaultImpl registered a fallback, the same arguments are passed to
                    // the fallback locally, and the reply is not read.
                    if(!mRemote.transact(1,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onAidList(aidList,isContains);
                        return;
                    }
                    // Rethrows an exception that the receiving side recorded in the reply; after a
                    // normal call Stub wrote writeNoException, so this returns quietly.
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMessage(String message)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // A single string, read back by readString in case 2; null is allowed and
                    // arrives as null.
                    _data.writeString(message);
                    // Code 2, with the same fallback rule as onAidList.
                    if(!mRemote.transact(2,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onMessage(message);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStatus(boolean isOnline,int result)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // The flag is written before the result because case 3 reads the boolean int
                    // first; swapping these two writes would hand the result value to isOnline.
                    _data.writeInt(isOnline?1:0);
                    _data.writeInt(result);
                    // Code 3. For example, onStatus(true, 5) sends token, 1, 5, and the receiver
                    // calls onStatus(true, 5).
                    if(!mRemote.transact(3,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onStatus(isOnline,result);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCommand(byte apudCmd)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // One byte, read back with readByte in case 4.
                    _data.writeByte(apudCmd);
                    if(!mRemote.transact(4,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onCommand(apudCmd);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onData(String tag,String data)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // tag before data; case 5 reads two strings in that order, so reversing them
                    // here would swap the arguments without any error.
                    _data.writeString(tag);
                    _data.writeString(data);
                    if(!mRemote.transact(5,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onData(tag,data);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onResult(Bundle result)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // A nullable Bundle is framed by a presence int: 1 followed by the bundle's
                    // own contents, or a lone 0 for null. Case 6 calls Bundle.CREATOR only when
                    // that int is non-zero, so onResult(null) sends the token plus 0, and the
                    // receiver gets null.
                    if(result!=null){
                        _data.writeInt(1);
                        result.writeToParcel(_data,0);
                    }else{
                        _data.writeInt(0);
                    }
                    if(!mRemote.transact(6,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onResult(result);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(int percent)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // Sent as a plain int with no range check, so a value such as 150 or -1
                    // reaches the receiver unchanged.
                    _data.writeInt(percent);
                    if(!mRemote.transact(7,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onProgress(percent);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEvent(int errorCode,Bundle data)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // errorCode comes before the Bundle frame, matching the read order in case 8.
                    _data.writeInt(errorCode);
                    if(data!=null){
                        _data.writeInt(1);
                        data.writeToParcel(_data,0);
                    }else{
                        _data.writeInt(0);
                    }
                    if(!mRemote.transact(8,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onEvent(errorCode,data);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onText(String text)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // Code 9 carries one nullable string, like onMessage.
                    _data.writeString(text);
                    if(!mRemote.transact(9,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onText(text);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRange(String prompt,int min,int max)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    _data.writeString(prompt);
                    // min and max are written in argument order and never compared, so a min above
                    // max reaches the receiver as sent.
                    _data.writeInt(min);
                    _data.writeInt(max);
                    if(!mRemote.transact(10,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onRange(prompt,min,max);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPair(String prompt,String errMsg)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // prompt then errMsg, which is the order case 11 reads them.
                    _data.writeString(prompt);
                    _data.writeString(errMsg);
                    if(!mRemote.transact(11,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onPair(prompt,errMsg);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPrompt(String prompt)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    _data.writeString(prompt);
                    // Code 12; the parcel holds the token and one string.
                    if(!mRemote.transact(12,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onPrompt(prompt);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onList(List<String> strList)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // Uses the same list encoding as onAidList but without a trailing flag; case
                    // 13 reads only the list.
                    _data.writeStringList(strList);
                    if(!mRemote.transact(13,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onList(strList);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTag(String tag)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    _data.writeString(tag);
                    // Code 14; tag here is the only argument, unlike onData where it is paired
                    // with data.
                    if(!mRemote.transact(14,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onTag(tag);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onIndex(int caIndex)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // caIndex travels as a plain int and is read back by readInt in case 15.
                    _data.writeInt(caIndex);
                    if(!mRemote.transact(15,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onIndex(caIndex);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCount(int timeoutMs)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // timeoutMs passes through without validation; zero or negative values are
                    // sent as they are.
                    _data.writeInt(timeoutMs);
                    if(!mRemote.transact(16,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onCount(timeoutMs);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDetail(int pinType,Bundle data)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // pinType precedes the Bundle frame, matching case 17.
                    _data.writeInt(pinType);
                    if(data!=null){
                        _data.writeInt(1);
                        data.writeToParcel(_data,0);
                    }else{
                        _data.writeInt(0);
                    }
                    if(!mRemote.transact(17,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onDetail(pinType,data);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onComplete()throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    // No arguments: the parcel holds only the token, and code 18 alone selects the
                    // callback on the receiving side.
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    if(!mRemote.transact(18,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onComplete();
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRequest(String apudCmd)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // Unlike onCommand, this parameter is a string and goes through writeString
                    // for case 19.
                    _data.writeString(apudCmd);
                    if(!mRemote.transact(19,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onRequest(apudCmd);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onKeyValue(String key,String value)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // key then value, in the order case 20 reads them.
                    _data.writeString(key);
                    _data.writeString(value);
                    if(!mRemote.transact(20,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onKeyValue(key,value);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBytes(byte[] capk)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // writeByteArray writes the length before the bytes, so createByteArray in
                    // case 21 rebuilds an array of the same size; a null array comes back as null.
                    _data.writeByteArray(capk);
                    if(!mRemote.transact(21,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onBytes(capk);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUpdate(int updateCode,Bundle bundle)throws RemoteException{
final Parcel _data=Parcel.obtain(),_reply=Parcel.obtain();
                try{
                    _data.writeInterfaceToken("com.dorvafen.yapi.emv.OnEmvProcessListener");
                    // updateCode precedes the Bundle frame, matching case 22.
                    _data.writeInt(updateCode);
                    if(bundle!=null){
                        _data.writeInt(1);
                        bundle.writeToParcel(_data,0);
                    }else{
                        _data.writeInt(0);
                    }
                    if(!mRemote.transact(22,_data,_reply,0)&&OnEmvProcessListener.Stub.getDefaultImpl()!=null){
                        OnEmvProcessListener.Stub.getDefaultImpl().onUpdate(updateCode,bundle);
                        return;
                    }
                    _reply.readException();
                }finally{
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Process-wide fallback shared by all Proxy2 instances; setDefaultImpl writes it, and
             * getDefaultImpl reads it.
             */
            public static OnEmvProcessListener sDefaultImpl;
        }

        /**
         * All copies of the descriptor string in this class must stay identical, since the sender
         * writes one copy and the receiver checks against another.
         */
        private static final String DESCRIPTOR="com.dorvafen.yapi.emv.OnEmvProcessListener";
        /**
         * Codes 1 to 22 equal the literals in Proxy2's transact calls and in onTransact's switch.
         * Each callback must keep the same number on both sides, or calls reach the wrong method
         * with misread arguments.
         */
        static final int TRANSACTION_onAidList=1;
        static final int TRANSACTION_onMessage=2;
        static final int TRANSACTION_onStatus=3;
        static final int TRANSACTION_onCommand=4;
        static final int TRANSACTION_onData=5;
        static final int TRANSACTION_onResult=6;
        static final int TRANSACTION_onProgress=7;
        static final int TRANSACTION_onEvent=8;
        static final int TRANSACTION_onText=9;
        static final int TRANSACTION_onRange=10;
        static final int TRANSACTION_onPair=11;
        static final int TRANSACTION_onPrompt=12;
        static final int TRANSACTION_onList=13;
        static final int TRANSACTION_onTag=14;
        static final int TRANSACTION_onIndex=15;
        static final int TRANSACTION_onCount=16;
        static final int TRANSACTION_onDetail=17;
        static final int TRANSACTION_onComplete=18;
        static final int TRANSACTION_onRequest=19;
        static final int TRANSACTION_onKeyValue=20;
        static final int TRANSACTION_onBytes=21;
        static final int TRANSACTION_onUpdate=22;

        /**
         * attachInterface registers this object under the descriptor, which lets
         * queryLocalInterface in asInterface find it when caller and implementation share a
         * process.
         */
        public Stub(){
            attachInterface(this,"com.dorvafen.yapi.emv.OnEmvProcessListener");
        }

        /**
         * Returns null for a null binder. Otherwise it first asks the binder for a local object
         * registered under the descriptor. A Stub in this process is returned as is, so its
         * methods run directly without parceling. Any other binder is wrapped in a new Proxy2.
         */
        public static OnEmvProcessListener asInterface(IBinder obj){
            if(obj==null){
                return null;
            }
final IInterface iin=obj.queryLocalInterface("com.dorvafen.yapi.emv.OnEmvProcessListener");
            if(iin!=null){
                // The type check means a local object registered under the same descriptor but of
                // another type is not cast; such a binder falls through to a proxy.
                if(iin instanceof OnEmvProcessListener){
                    return(OnEmvProcessListener)iin;
                }
            }
            return new OnEmvProcessListener.Stub.Proxy2(obj);
        }

        /**
         * Installs the fallback at most once. The first call with a non-null impl stores it and
         * returns true; later calls, and any call with null, return false and leave the stored
         * value unchanged.
         */
        public static boolean setDefaultImpl(OnEmvProcessListener impl){
            if(Proxy2.sDefaultImpl==null&&impl!=null){
                Proxy2.sDefaultImpl=impl;
                return true;
            }
            return false;
        }

        /**
         * Read by each Proxy2 method when transact returns false; null means no fallback, and the
         * proxy goes on to read the reply.
         */
        public static OnEmvProcessListener getDefaultImpl(){
            return Proxy2.sDefaultImpl;
        }

        @Override
        public IBinder asBinder(){
            // A Stub is its own binder, so asInterface on it in the same process returns this very
            // object.
            return this;
        }

        @Override
        public boolean onTransact(int code,Parcel data,Parcel reply,int flags)throws RemoteException{
String descriptor="com.dorvafen.yapi.emv.OnEmvProcessListener";
            // INTERFACE_TRANSACTION is the platform's request for the descriptor. It is answered
            // before any token check because such a request carries no token.
            switch(code){
            case INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                return true;
            default:
                break;
            }
            // Each case checks the token, reads arguments in exactly the order the matching Proxy2
            // method wrote them, calls the subclass method, and writes a no-exception marker for
            // the caller's readException. Returning true tells the Binder layer the code was
            // handled.
            switch(code){
                case 1:{
                    // Rejects a parcel whose leading token is not this descriptor, before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    // _arg1 is declared first but read second; what must match the proxy is the
                    // read order, list then int.
                    boolean _arg1;
                    List<String> _arg0=data.createStringArrayList();
                    _arg1=data.readInt()!=0;
                    onAidList(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
                case 2:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    onMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 3:{
                    data.enforceInterface(descriptor);
                    boolean _arg0;
                    // Any non-zero int becomes true, so a sender writing 2 instead of 1 still
                    // means online.
                    _arg0=data.readInt()!=0;
                    int _arg1=data.readInt();
                    onStatus(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
                case 4:{
                    data.enforceInterface(descriptor);
                    // Reads back the single byte that onCommand wrote.
                    byte _arg0=data.readByte();
                    onCommand(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 5:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    String _arg1=data.readString();
                    onData(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
                case 6:{
                    data.enforceInterface(descriptor);
                    Bundle _arg0;
                    // Presence flag then bundle; a zero flag yields null without calling CREATOR,
                    // so null and a present Bundle are both kept distinct.
                    _arg0=data.readInt()!=0?(Bundle)Bundle.CREATOR.createFromParcel(data):null;
                    onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 7:{
                    data.enforceInterface(descriptor);
                    int _arg0=data.readInt();
                    onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 8:{
                    data.enforceInterface(descriptor);
                    int _arg0=data.readInt();
                    Bundle _arg1;
                    // The int for errorCode has already been consumed, so the next int here is the
                    // Bundle presence flag.
                    _arg1=data.readInt()!=0?(Bundle)Bundle.CREATOR.createFromParcel(data):null;
                    onEvent(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
                case 9:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    onText(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 10:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    int _arg1=data.readInt();
                    // Reads min then max, the order onRange wrote them.
                    int _arg2=data.readInt();
                    onRange(_arg0,_arg1,_arg2);
                    reply.writeNoException();
                    return true;
                }
                case 11:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    String _arg1=data.readString();
                    onPair(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
                case 12:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    onPrompt(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 13:{
                    data.enforceInterface(descriptor);
                    // Same list decoding as case 1, without a flag after it.
                    List<String> _arg0=data.createStringArrayList();
                    onList(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 14:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    onTag(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 15:{
                    data.enforceInterface(descriptor);
                    int _arg0=data.readInt();
                    onIndex(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 16:{
                    data.enforceInterface(descriptor);
                    int _arg0=data.readInt();
                    onCount(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 17:{
                    data.enforceInterface(descriptor);
                    int _arg0=data.readInt();
                    Bundle _arg1;
                    // The pinType int is followed by the Bundle presence flag, as in cases 8 and
                    // 22.
                    _arg1=data.readInt()!=0?(Bundle)Bundle.CREATOR.createFromParcel(data):null;
                    onDetail(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
                case 18:{
                    data.enforceInterface(descriptor);
                    // Nothing follows the token, so the callback runs right after the check.
                    onComplete();
                    reply.writeNoException();
                    return true;
                }
                case 19:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    onRequest(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 20:{
                    data.enforceInterface(descriptor);
                    String _arg0=data.readString();
                    String _arg1=data.readString();
                    onKeyValue(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
                case 21:{
                    data.enforceInterface(descriptor);
                    // Rebuilds the array from its length prefix; a null array on the sender side
                    // arrives as null.
                    byte[] _arg0=data.createByteArray();
                    onBytes(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 22:{
                    data.enforceInterface(descriptor);
                    int _arg0=data.readInt();
                    Bundle _arg1;
                    // updateCode first, then the presence flag, then the Bundle only if the flag
                    // is non-zero.
                    _arg1=data.readInt()!=0?(Bundle)Bundle.CREATOR.createFromParcel(data):null;
                    onUpdate(_arg0,_arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 22, including other platform requests, go to the Binder base
            // class.
            return super.onTransact(code,data,reply,flags);
        }
    }

    /**
     * Implementation whose callbacks all do nothing. It can be passed to setDefaultImpl, or
     * extended so that only the needed callbacks are overridden.
     */
    class DefaultImpl implements OnEmvProcessListener{
        @Override
        public void onAidList(List<String> aidList,boolean isContains)throws RemoteException{
        }

        @Override
        public void onMessage(String message)throws RemoteException{
        }

        @Override
        public void onStatus(boolean isOnline,int result)throws RemoteException{
        }

        @Override
        public void onCommand(byte apudCmd)throws RemoteException{
        }

        @Override
        public void onData(String tag,String data)throws RemoteException{
        }

        @Override
        public void onResult(Bundle result)throws RemoteException{
        }

        @Override
        public void onProgress(int percent)throws RemoteException{
        }

        @Override
        public void onEvent(int errorCode,Bundle data)throws RemoteException{
        }

        @Override
        public void onText(String text)throws RemoteException{
        }

        @Override
        public void onRange(String prompt,int min,int max)throws RemoteException{
        }

        @Override
        public void onPair(String prompt,String errMsg)throws RemoteException{
        }

        @Override
        public void onPrompt(String prompt)throws RemoteException{
        }

        @Override
        public void onList(List<String> strList)throws RemoteException{
        }

        @Override
        public void onTag(String tag)throws RemoteException{
        }

        @Override
        public void onIndex(int caIndex)throws RemoteException{
        }

        @Override
        public void onCount(int timeoutMs)throws RemoteException{
        }

        @Override
        public void onDetail(int pinType,Bundle data)throws RemoteException{
        }

        @Override
        public void onComplete()throws RemoteException{
        }

        @Override
        public void onRequest(String apudCmd)throws RemoteException{
        }

        @Override
        public void onKeyValue(String key,String value)throws RemoteException{
        }

        @Override
        public void onBytes(byte[] capk)throws RemoteException{
        }

        @Override
        public void onUpdate(int updateCode,Bundle bundle)throws RemoteException{
        }

        @Override
        public IBinder asBinder(){
            // No binder backs this object, so any caller that needs one from asBinder gets null.
            return null;
        }
    }

    /**
     * Code 1; the list and the flag are sent in that order, and the boolean arrives as true for
     * any non-zero int.
     */
    void onAidList(List<String> aidList,boolean isContains)throws RemoteException;

    /**
     * Code 2; message may be null.
     */
    void onMessage(String message)throws RemoteException;

    /**
     * Code 3; a call through a proxy blocks until the receiver returns.
     */
    void onStatus(boolean isOnline,int result)throws RemoteException;

    /**
     * Code 4; a single byte.
     */
    void onCommand(byte apudCmd)throws RemoteException;

    /**
     * Code 5; two strings whose order must match on both sides.
     */
    void onData(String tag,String data)throws RemoteException;

    /**
     * Code 6; result may be null, which is sent as a lone 0 flag.
     */
    void onResult(Bundle result)throws RemoteException;

    /**
     * Code 7; percent is not range-checked anywhere in this class.
     */
    void onProgress(int percent)throws RemoteException;

    /**
     * Code 8; errorCode, then an optional Bundle.
     */
    void onEvent(int errorCode,Bundle data)throws RemoteException;

    /**
     * Code 9; text may be null.
     */
    void onText(String text)throws RemoteException;

    /**
     * Code 10; min and max are passed in order and not compared.
     */
    void onRange(String prompt,int min,int max)throws RemoteException;

    /**
     * Code 11; prompt then errMsg.
     */
    void onPair(String prompt,String errMsg)throws RemoteException;

    /**
     * Code 12; one nullable string.
     */
    void onPrompt(String prompt)throws RemoteException;

    /**
     * Code 13; the list may be null.
     */
    void onList(List<String> strList)throws RemoteException;

    /**
     * Code 14; one nullable string.
     */
    void onTag(String tag)throws RemoteException;

    /**
     * Code 15; a plain int.
     */
    void onIndex(int caIndex)throws RemoteException;

    /**
     * Code 16; the int is passed without validation.
     */
    void onCount(int timeoutMs)throws RemoteException;

    /**
     * Code 17; pinType, then an optional Bundle.
     */
    void onDetail(int pinType,Bundle data)throws RemoteException;

    /**
     * Code 18; carries no arguments, only the token.
     */
    void onComplete()throws RemoteException;

    /**
     * Code 19; a string, unlike the byte passed to onCommand.
     */
    void onRequest(String apudCmd)throws RemoteException;

    /**
     * Code 20; key then value.
     */
    void onKeyValue(String key,String value)throws RemoteException;

    /**
     * Code 21; the array's length is sent before its bytes.
     */
    void onBytes(byte[] capk)throws RemoteException;

    /**
     * Code 22; updateCode, then an optional Bundle.
     */
    void onUpdate(int updateCode,Bundle bundle)throws RemoteException;
}
