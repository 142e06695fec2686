/*
 * Wraps a native serial-port library: each Java method forwards its arguments unchanged to a
 * static native function and returns that function's int result. A caller opens a port by path and
 * line settings, then passes an int fd, of the kind open returns, to read, write, flush, isEmpty
 * and close.
 */
package com.android.device;

public class serial {
    public static final String TAG = "Sirius_serial";
    
    static {
        // The library loads once when the class is initialized, which binds the native methods
        // before any call; if the load fails, class initialization fails.
        System.loadLibrary("ICBC_UART");
    }


    public int open(String path, int baudrate, int databyte, int paritybit, int stopbit, int flow_ctrl ) {
        return icbc_uartopen(path, baudrate, databyte, paritybit, stopbit, flow_ctrl);
    }
    public int close(int fd ){
        return icbc_uartclose(fd);
    }


    public int read(int fd, byte[] buffer, int offset, int maxLength){
        return icbc_uartread(fd, buffer , offset, maxLength);
    }

    public int write(int fd, byte[] buffer, int length){
        return icbc_uartwrite(fd, buffer, length);
    }
    
    public int flush(int fd){
        return icbc_uartflush_io(fd);
    }
    
    public int isEmpty(int fd, int buftype){
        return icbc_uartisempty(fd, buftype);
    }
    
    public static native int icbc_uartopen(String path, int baudrate, int databyte, int paritybit, int stopbit, int flow_ctrl);
    public static native int icbc_uartclose(int fd);
    public static native int icbc_uartflush_io(int fd);
    public static native int icbc_uartread(int fd, byte[] buffer, int offset, int maxLenght);
    public static native int icbc_uartwrite(int fd, byte[] buffer, int len);
    public static native int uart_test();
    public static native int icbc_uartisempty(int fd, int buftype);
    
}
