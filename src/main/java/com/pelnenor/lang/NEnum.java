package com.pelnenor.lang;

/**
 * An enum whose constants stand for native integer values.
 */
public interface NEnum {
	/**
	 * The native integer that the constant stands for; NTypes.getEnumMap keys on it.
	 */
	int getValue();
}
