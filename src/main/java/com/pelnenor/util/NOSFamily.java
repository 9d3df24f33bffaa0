package com.pelnenor.util;

import com.pelnenor.lang.NEnum;

import java.util.EnumSet;

/**
 * Operating system families; the native side combines their values into a bit set.
 */
public enum NOSFamily implements NEnum {

	/**
	 * Each value is a single distinct bit, so values combine with OR; for example LINUX | ANDROID
	 * = 0x0A.
	 */
	WINDOWS(0x01),
	LINUX(0x02),
	MAC_OS(0x04),
	ANDROID(0x08),
	IOS(0x10);

	private final int value;

	NOSFamily(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Decodes a bit set into the families whose bits are set; other bits are ignored.
	 */
	public static EnumSet<NOSFamily> getSet(int value) {
		EnumSet<NOSFamily> set = EnumSet.noneOf(NOSFamily.class);
		for (NOSFamily family : values()) {
			if ((value & family.value) != 0) {
				set.add(family);
			}
		}
		return set;
	}
}
