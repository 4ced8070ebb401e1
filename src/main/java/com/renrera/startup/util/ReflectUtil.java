/*
 * Calls a method found at run time by name and argument count; the first match wins, so overloads
 * with the same count are not told apart by type.
 */
package com.renrera.startup.util;

import java.lang.reflect.Method;

public class ReflectUtil {

	/**
	 * Calls target's public method of this name that takes as many arguments as args holds, and
	 * returns its result. What reflection throws goes to the caller.
	 */
	public static Object invokeMethod(Object target, String name, Object[] args) throws Exception {
		// getMethods lists only public methods, inherited ones included. args must not be null,
		// because its length is read.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
