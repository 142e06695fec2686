/*
 * Lazily builds the single shared PoolExecutor on first request; synchronization stops two racing
 * first callers from each building one.
 */
package com.dorvovan.oaf.apiv3.executor;

public class ExecutorHolder {

    private static PoolExecutor instance ;

    public static synchronized PoolExecutor getInstance() {
        if (null == instance) {
            instance = new PoolExecutor();
        }
        return instance;
    }
}
