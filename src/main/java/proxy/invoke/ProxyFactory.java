package proxy.invoke;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class ProxyFactory {

	/**
	 * The loader comes from the target's class. The interfaces must be visible to it, or
	 * Proxy.newProxyInstance throws IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newProxy(Object target, Class<?>[] interfaces, InvocationCallback callback,
	                             boolean useWeakReference, boolean asyncCall) {
		ClassLoader loader = target.getClass().getClassLoader();
		InvocationHandler handler = new ProxyHandler(target, callback, useWeakReference, asyncCall);
		return (T) Proxy.newProxyInstance(loader, interfaces, handler);
	}

	public static <T> T newProxyForClass(Object target, Class<?> clazz, InvocationCallback callback,
	                                     boolean useWeakReference, boolean asyncCall) {
		Class<?>[] interfaces = new Class<?>[]{clazz};
		return newProxy(target, interfaces, callback, useWeakReference, asyncCall);
	}

	public static <T> T newProxyForClassWithCallback(Object target, Class<?> clazz, InvocationCallback callback) {
		return newProxyForClass(target, clazz, callback, false, false);
	}

	/**
	 * Only interfaces the target's own class declares are included, not those of its superclasses.
	 */
	public static <T> T newProxyWithCallback(Object target, InvocationCallback callback) {
		Class<?>[] interfaces = target.getClass().getInterfaces();
		return newProxyWithCallbackForInterfaces(target, interfaces, callback);
	}

	/**
	 * Holds the target weakly and posts every call to the main thread; each call returns null
	 * immediately.
	 */
	public static <T> T newWeakProxy(Object target, Class<?> clazz) {
		return newProxyForClass(target, clazz, null, true, true);
	}

	public static <T> T newProxyForAllInterfaces(Object target) {
		return newProxyWithCallback(target, null);
	}

	public static <T> T newProxyForInterface(Object target, Class<?> clazz) {
		return newProxyForInterfaceWithCallback(target, clazz, null);
	}

	public static <T> T newProxyForInterfaceWithCallback(Object target, Class<?> clazz, InvocationCallback callback) {
		Class<?>[] interfaces = new Class<?>[]{clazz};
		return newProxyWithCallbackForInterfaces(target, interfaces, callback);
	}

	public static <T> T newProxyWithCallbackForInterfaces(Object target, Class<?>[] interfaces,
	                                                      InvocationCallback callback) {
		// asyncCall is false, so every proxy built through this path returns the call's result.
		// newWeakProxy is the asynchronous path.
		return newProxy(target, interfaces, callback, false, false);
	}
}
