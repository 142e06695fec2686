package com.android.device;

public class serial {
    public static final String TAG = "Sirius_serial";
    
    static {
        System.loadLibrary("ICBC_UART");
    }


    public int open(String path, int baudrate, int databyte, int paritybit, int stopbit, int flow_ctrl ) {
        int fd = -1;
        fd = icbc_uartopen(path, baudrate, databyte, paritybit, stopbit, flow_ctrl);
        return fd;
    }
    public int close(int fd ){
        int nRet = -1;
        nRet = icbc_uartclose(fd);
        return nRet;
    }


    public int read(int fd, byte[] buffer, int offset, int maxLength){
        int nRet = -1;
        
        nRet = icbc_uartread(fd, buffer , offset, maxLength);
        return nRet;
    }

    public int write(int fd, byte[] buffer, int length){
        int nRet = -1;
        
        nRet = icbc_uartwrite(fd, buffer, length);
        return nRet;
    }
    
    public int flush(int fd){
        int nRet = -1;
        
        nRet = icbc_uartflush_io(fd);
        return nRet;
    }
    
    public int isEmpty(int fd, int buftype){
        int size = -1;
        
        size = icbc_uartisempty(fd, buftype);
        return size;
    }
    
    public static native int icbc_uartopen(String path, int baudrate, int databyte, int paritybit, int stopbit, int flow_ctrl);
    public static native int icbc_uartclose(int fd);
    public static native int icbc_uartflush_io(int fd);
    public static native int icbc_uartread(int fd, byte[] buffer, int offset, int maxLenght);
    public static native int icbc_uartwrite(int fd, byte[] buffer, int len);
    public static native int uart_test();
    public static native int icbc_uartisempty(int fd, int buftype);
    
}
