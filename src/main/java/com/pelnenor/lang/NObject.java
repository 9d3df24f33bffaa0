package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Wraps a reference-counted native object handle; the wrapper holds one reference, which
 * dispose releases.
 */
public class NObject {

	static {
		Native.register(NObject.class, NCore.NATIVE_LIBRARY);
	}

	/**
	 * Wraps a handle as an object of the class that registered this factory with {@link NTypeMap}.
	 */
	public interface FromHandle {
		NObject fromHandle(HNObject handle);
	}

	// ===========================================================
	// Private static interface
	// ===========================================================

	private static native int NObjectRef(HNObject hObject);

	private static native int NObjectUnref(HNObject hObject);

	// ===========================================================
	// Public static interface
	// ===========================================================

	/**
	 * The returned object owns the reference that the caller hands in; a null handle gives null.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, Class<T> cls) {
		return fromHandle(handle, true, true, cls);
	}

	/**
	 * With ownsHandle the returned object takes over the caller's reference, otherwise it takes one
	 * of its own; with allowNull a null handle gives null, otherwise it throws.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, boolean ownsHandle, boolean allowNull, Class<T> cls) {
		if (handle == null) {
			if (allowNull) {
				return null;
			}
			throw new NullPointerException("handle");
		}
		// The factories registered in these classes wrap with claimHandle false, so the only added
		// reference is the one below when the caller keeps its own; an unregistered class throws
		// IllegalArgumentException.
		T value = cls.cast(NTypeMap.getFromHandle(cls).fromHandle(handle));
		if (!ownsHandle) {
			NResult.check(NObjectRef(handle));
		}
		return value;
	}

	public static void unref(HNObject handle) {
		if (handle != null) {
			NResult.check(NObjectUnref(handle));
		}
	}

	/**
	 * Releases each handle of a native array, then frees the array itself.
	 */
	public static void unrefArray(Pointer handles, int count) {
		if (handles == null) {
			return;
		}
		// The array is freed even when an unref throws part way.
		try {
			for (int i = 0; i < count; i++) {
				// Handles are read at pointer-size strides; example: on a 64-bit JVM element 2
				// sits at offset 16.
				unref(new HNObject(handles.getPointer((long) i * Native.POINTER_SIZE)));
			}
		} finally {
			NCore.free(handles);
		}
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private HNObject handle;

	// ===========================================================
	// Protected constructors
	// ===========================================================

	/**
	 * With claimHandle the object adds a reference of its own; otherwise it takes over the one
	 * that it is given.
	 */
	protected NObject(HNObject handle, boolean claimHandle) {
		// claimHandle true: the caller keeps its reference and this object adds one, so both must
		// be released.
		if (claimHandle) {
			NResult.check(NObjectRef(handle));
		}
		this.handle = handle;
	}

	// ===========================================================
	// Public instance interface
	// ===========================================================

	public HNObject getHandle() {
		return handle;
	}

	/**
	 * Releases the object's reference; later calls do nothing.
	 */
	public void dispose() {
		HNObject value = handle;
		// Cleared before unref, so the object counts as disposed even if unref throws, and a
		// second call passes null.
		handle = null;
		unref(value);
	}
}
