/*
 * Runs submitted tasks on a ThreadPoolExecutor with three core threads over an unbounded queue,
 * and gives each thread it creates a numbered name.
 */
package com.dorvovan.oaf.apiv3.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PoolExecutor implements Executor {

    private final ThreadPoolExecutor pool;

    public PoolExecutor() {
        // ThreadPoolExecutor adds threads beyond the three core ones only when the queue refuses a
        // task, which an unbounded LinkedBlockingQueue does not, so queued tasks wait for a core
        // thread.
        pool = new ThreadPoolExecutor(3,5,10 , TimeUnit.SECONDS ,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private int threadCount = 0;

        @Override
        public Thread newThread( Runnable r) {
            // Names run android_0, android_1 and onward, in creation order.
            return new Thread(r,"android_" + threadCount++);
        }

    }
}
