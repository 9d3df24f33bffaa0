package com.pelnenor.licensing.gui;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

	@Test
	public void sameTextIsShownOnceInItsWindow() {
		Context context = RuntimeEnvironment.getApplication();
		ToastManager.show(context, "toast test: first");
		ToastManager.show(context, "toast test: first");
		assertEquals(1, ShadowToast.shownToastCount());
		ToastManager.show(context, "toast test: second");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("toast test: second", ShadowToast.getTextOfLatestToast());
	}
}
