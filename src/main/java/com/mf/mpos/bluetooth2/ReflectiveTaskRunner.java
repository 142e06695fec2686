package com.mf.mpos.bluetooth2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the reader calls of an adapter one after another on a worker thread, so the blocking
 * Controller exchanges stay off the caller's thread. A task is a method of the target object: the
 * one whose parameters take the given arguments, and among several such the one named like the
 * adapter method that submitted it. A trailing ReturnListener is not an argument; it gets the
 * method's return value on the handler's thread.
 */
public class ReflectiveTaskRunner {
    private static final String TAG = "ReflectiveTaskRunner";

    public Handler handler;

    private final Object target;
    private final ThreadPoolExecutor worker =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private volatile Future<?> current;
    private volatile Object result;

    public ReflectiveTaskRunner(Object target, Context context) {
        this.target = target;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Queues the call; returns at once. With no fitting method nothing is run.
     */
    public void submit(Object... args) {
        String caller = callerName();
        ReturnListener listener = null;
        int count = args.length;
        if (count > 0 && args[count - 1] instanceof ReturnListener) {
            listener = (ReturnListener) args[--count];
        }
        final Object[] params = new Object[count];
        System.arraycopy(args, 0, params, 0, count);
        final Method method = findMethod(caller, params);
        if (method == null) {
            Log.w(TAG, "no task for " + caller + " with " + count + " argument(s)");
            return;
        }
        final ReturnListener returnListener = listener;
        current = worker.submit(new Runnable() {
            @Override
            public void run() {
                final Object value;
                try {
                    value = method.invoke(target, params);
                } catch (InvocationTargetException e) {
                    Log.w(TAG, method.getName() + " failed", e.getCause());
                    return;
                } catch (IllegalAccessException e) {
                    Log.w(TAG, method.getName() + " not callable", e);
                    return;
                }
                if (returnListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            returnListener.onReturn(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops the queued tasks and interrupts the running one.
     */
    public void cancel() {
        worker.getQueue().clear();
        Future<?> running = current;
        if (running != null) {
            running.cancel(true);
        }
    }

    public void postToMain(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Runs the runnable on the handler's thread and waits for it; returns what it passed to
     * setResult, or null.
     */
    public Object postAndWait(final Runnable runnable) {
        result = null;
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return result;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    public void setResult(Object value) {
        result = value;
    }

    private static String callerName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        boolean inRunner = false;
        for (StackTraceElement element : stack) {
            boolean runnerFrame = element.getClassName().equals(ReflectiveTaskRunner.class.getName());
            if (runnerFrame) {
                inRunner = true;
            } else if (inRunner) {
                return element.getMethodName();
            }
        }
        return "";
    }

    private Method findMethod(String caller, Object[] params) {
        List<Method> fitting = new ArrayList<>();
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (Modifier.isPublic(m.getModifiers()) && fits(m.getParameterTypes(), params)) {
                fitting.add(m);
            }
        }
        for (Method m : fitting) {
            if (m.getName().equals(caller)) {
                m.setAccessible(true);
                return m;
            }
        }
        if (fitting.size() == 1) {
            Method m = fitting.get(0);
            m.setAccessible(true);
            return m;
        }
        return null;
    }

    private static boolean fits(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Object p = params[i];
            Class<?> type = types[i];
            if (p == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (!box(type).isInstance(p)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        if (type == float.class) return Float.class;
        return Double.class;
    }
}
