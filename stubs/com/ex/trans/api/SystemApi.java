// Stand-in for the external PIN pad SDK's system calls.
package com.ex.trans.api;

public class SystemApi {

    public static void Delay_Api(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
