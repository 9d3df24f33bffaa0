package com.pelnenor.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the classes that wrap native types: the factory that {@link NObject#fromHandle}
 * uses for each, and the dependent classes, which are initialised so that their natives are
 * registered too.
 */
public final class NTypeMap {

	/**
	 * Concurrent, since static initializers of different classes may register while another thread
	 * looks factories up.
	 */
	private static final Map<Class<?>, NObject.FromHandle> FACTORIES = new ConcurrentHashMap<>();

	public static void add(NCore.NativeTypeOf typeOf, Class<?> cls, NObject.FromHandle fromHandle, Class<?>... dependentClasses) {
		// A second registration for the same class replaces the first factory.
		FACTORIES.put(cls, fromHandle);
		initialize(dependentClasses);
	}

	/**
	 * For a class that has no instances of its own.
	 */
	public static void add(NCore.NativeTypeOf typeOf, Class<?> cls, Class<?>... dependentClasses) {
		// Registers no factory, so fromHandle for such a class throws IllegalArgumentException.
		initialize(dependentClasses);
	}

	public static void addEnum(NCore.NativeTypeOf typeOf, Class<?> cls, Class<?>... dependentClasses) {
		initialize(dependentClasses);
	}

	/**
	 * Initialises the class first, since its static block is what registers its factory.
	 */
	static NObject.FromHandle getFromHandle(Class<?> cls) {
		initialize(cls);
		NObject.FromHandle fromHandle = FACTORIES.get(cls);
		if (fromHandle == null) {
			throw new IllegalArgumentException(cls.getName() + " is not registered");
		}
		return fromHandle;
	}

	private static void initialize(Class<?>... classes) {
		for (Class<?> cls : classes) {
			try {
				// Runs the static block unless the class is already initialised.
				Class.forName(cls.getName(), true, cls.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private NTypeMap() {

	}
}
