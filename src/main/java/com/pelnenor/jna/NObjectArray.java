package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.lang.reflect.Array;

/**
 * Wraps a native array of object handles. Each wrapper takes a reference of its own, so the
 * objects stay usable after dispose releases the array's references and the array itself.
 */
public final class NObjectArray<T extends NObject> {

	private Pointer handles;
	private final int count;
	private final T[] objects;

	@SuppressWarnings("unchecked")
	public NObjectArray(Class<T> cls, Pointer handles, int count) {
		objects = (T[]) Array.newInstance(cls, count);
		for (int i = 0; i < count; i++) {
			// ownsHandle false: each wrapper adds its own reference, since dispose later releases
			// the one held by the array.
			objects[i] = NObject.fromHandle(new HNObject(handles.getPointer((long) i * Native.POINTER_SIZE)), false, false, cls);
		}
		this.handles = handles;
		this.count = count;
	}

	public T[] getObjectArray() {
		return objects;
	}

	public void dispose() {
		Pointer value = handles;
		// Cleared first so a second dispose passes null, which unrefArray ignores.
		handles = null;
		NObject.unrefArray(value, count);
	}
}
