package proxy.invoke;

import java.lang.reflect.Method;

public interface InvocationCallback {
	/**
	 * Return true to consume the call. The target is then skipped and the proxy returns null.
	 */
	public boolean handle(Object target, Method method, Object[] args);
}
