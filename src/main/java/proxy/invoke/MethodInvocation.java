package proxy.invoke;

import java.lang.reflect.Method;

public class MethodInvocation {
	public Object target;
	public Method method;
	public Object[] args;
	
	public MethodInvocation(Object target, Method method, Object[] args) {
		this.target = target;
		this.method = method;
		this.args = args;
	}
	
	/**
	 * Takes Object so it can be called with Message.obj directly. Any other type throws
	 * ClassCastException.
	 */
	public static Object invokeStatic(Object obj) {
		return ((MethodInvocation) obj).invoke();
	}

	/**
	 * Every Throwable is caught, including one thrown by the target method. A null result can
	 * therefore mean failure or a genuine null return.
	 */
	public Object invoke() {
		Object result = null;
		try {
			result = method.invoke(target, args);
		} catch (Throwable e) {
			android.util.Log.e("MethodInvocation", "invoke failed", e);
		}
		return result;
	}
}
