package com.mf.mpos.bluetooth2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the reader commands of an adapter off the caller's thread, one at a time. submit(args)
 * calls the public method of the target whose parameters take those arguments; when the last
 * argument is a ReturnListener it is left out of the call and gets the method's return value on
 * the handler. The target's code reaches the handler (main looper) through postToMain and
 * postAndWait.
 */
public class ReflectiveTaskRunner {
    private static final String TAG = "ReflectiveTaskRunner";

    private final Object target;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private Thread running;
    private Object result;
    public Handler handler;

    public ReflectiveTaskRunner(Object target, Context context) {
        this.target = target;
        this.handler = new Handler(context.getMainLooper());
    }

    public synchronized void submit(Object... args) {
        ReturnListener listener = null;
        if (args.length > 0 && args[args.length - 1] instanceof ReturnListener) {
            listener = (ReturnListener) args[args.length - 1];
            args = Arrays.copyOf(args, args.length - 1);
        }
        final Method method = findMethod(args);
        final Object[] callArgs = args;
        final ReturnListener returnListener = listener;
        worker.submit(() -> {
            synchronized (ReflectiveTaskRunner.this) {
                running = Thread.currentThread();
            }
            try {
                final Object value = method.invoke(target, callArgs);
                if (returnListener != null) {
                    handler.post(() -> returnListener.onReturn(value));
                }
            } catch (Exception e) {
                Log.e(TAG, "task " + method.getName() + " failed", e);
            } finally {
                synchronized (ReflectiveTaskRunner.this) {
                    running = null;
                }
            }
        });
    }

    /**
     * Interrupts the task that is running; the ones submitted after it still run.
     */
    public synchronized void cancel() {
        if (running != null) {
            running.interrupt();
        }
    }

    public void postToMain(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Runs the runnable on the handler and waits for it; returns what it passed to setResult.
     */
    public Object postAndWait(final Runnable runnable) {
        result = null;
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return result;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            try {
                runnable.run();
            } finally {
                done.countDown();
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

    private Method findMethod(Object[] args) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (!Modifier.isPublic(m.getModifiers()) || m.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                fits = accepts(types[i], args[i]);
            }
            if (fits) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new IllegalArgumentException("no method of " + target.getClass().getName()
                + " takes " + args.length + " such arguments");
    }

    private static boolean accepts(Class<?> type, Object arg) {
        if (arg == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            type = boxed(type);
        }
        return type.isInstance(arg);
    }

    private static Class<?> boxed(Class<?> p) {
        if (p == int.class) return Integer.class;
        if (p == long.class) return Long.class;
        if (p == double.class) return Double.class;
        if (p == boolean.class) return Boolean.class;
        if (p == byte.class) return Byte.class;
        if (p == short.class) return Short.class;
        if (p == float.class) return Float.class;
        return Character.class;
    }
}
