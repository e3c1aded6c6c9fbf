/*
 * Helper of the CDT stand-ins: an object of a (large) CDT interface that holds only the members the product
 * and the served classes call.
 */
package org.eclipse.cdt.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class StandIn {

	/**
	 * An object of the interface whose members are those of a plain object with the same name and
	 * parameters; any other member of the interface throws UnsupportedOperationException.
	 */
	public static <T> T of(final Class<T> type, final Object members) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("equals"))
					return proxy == args[0];
				Method member;
				try {
					member = members.getClass().getMethod(method.getName(), method.getParameterTypes());
				} catch (NoSuchMethodException e) {
					throw new UnsupportedOperationException(type.getName() + "." + method.getName() + " is not stood in");
				}
				member.setAccessible(true);
				try {
					return member.invoke(members, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}));
	}
}
