/*
 * Runs background tasks on one shared static pool with one core thread. Up to ten threads start
 * once ten tasks are queued, and extra threads stop after sixty idle seconds. Threads are named
 * ThreadPool-0, ThreadPool-1 and so on.
 */
package com.pos.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*** 
  Description: 后台任务线程池
 **/
public class TaskExecutor{

    public static ExecutorService executor = new ThreadPoolExecutor(1,
            10,60, TimeUnit.SECONDS,new ArrayBlockingQueue<Runnable>(10),new ThreadFactory() {
        private int threadNumber = 0;
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("ThreadPool-" + threadNumber++);
            return thread;
        }
    });


    /**
     * With ten threads busy and ten tasks waiting, the default handler throws
     * RejectedExecutionException.
     */
    public static void execute(Runnable run){
        executor.execute(run);
    }



}
