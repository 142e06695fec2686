package proxy.invoke;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ProxyHandler implements Handler.Callback, InvocationCallback, InvocationHandler {

	private Object target;
	private InvocationCallback callback;

	private boolean useWeakReference;
	private boolean asyncCall;

	private Handler handler;

	public ProxyHandler(Object target) {
		this(target, null);
	}

	public ProxyHandler(Object target, InvocationCallback callback) {
		this(target, callback, false);
	}

	public ProxyHandler(Object target, InvocationCallback callback, boolean useWeakReference) {
		this(target, callback, useWeakReference, false);
	}

	/**
	 * The handler is bound to the main looper, so asynchronous calls always run on the main
	 * thread, whatever thread called the proxy.
	 */
	public ProxyHandler(Object target, InvocationCallback callback, boolean useWeakReference, boolean asyncCall) {
		this.useWeakReference = useWeakReference;
		this.callback = callback;
		this.asyncCall = asyncCall;

		this.target = wrap(target);
		this.handler = new Handler(Looper.getMainLooper(), this);
	}

	/**
	 * With a weak reference the target may be collected. unwrap then yields null and the call
	 * fails inside MethodInvocation, returning null.
	 */
	private Object wrap(Object target) {
		if (useWeakReference) {
			return new WeakReference<Object>(target);
		}
		return target;
	}

	@SuppressWarnings("unchecked")
	private Object unwrap() {
		if (useWeakReference) {
			return ((WeakReference<Object>) target).get();
		}
		return target;
	}

	/**
	 * Returns at once with null, and the target's real result is discarded.
	 */
	private Object postInvocation(MethodInvocation mi) {
		handler.obtainMessage(0, mi).sendToTarget();
		return null;
	}

	private Object directInvocation(MethodInvocation mi) {
		try {
			return mi.invoke();
		} catch (Throwable e) {
		}

		return null;
	}

	/**
	 * Any null returned here for a method with a primitive return type makes the proxy throw
	 * NullPointerException.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		final Object o = unwrap();

		if (handle(o, method, args)) {
			return null;
		}

		final MethodInvocation mi = new MethodInvocation(o, method, args);
		return asyncCall ? postInvocation(mi) : directInvocation(mi);
	}

	/**
	 * An exception from the callback counts as not handled, so the call still reaches the target.
	 */
	@Override
	public boolean handle(Object target, Method method, Object[] args) {

		InvocationCallback callback = this.callback;
		if (callback == null) {
			return false;
		}

		boolean handled = false;
		try {
			handled = callback.handle(target, method, args);
		} catch (Exception e) {
			android.util.Log.e("ProxyHandler", "callback failed", e);
		}
		return handled;
	}

	/**
	 * The message's what is ignored; every message's obj must be a MethodInvocation.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		MethodInvocation.invokeStatic(msg.obj);
		return true;
	}
}
