package com.pelnenor.licensing;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NServiceSettingsTest {

	@Test
	public void loadReadsYesAndNoInAnyCaseAndSkipsOtherLines() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		String conf = "  Pinger = NO \nwakelock=Yes\nFOREGROUND=no\nlibcheck=maybe\npermissioncheck\nwakeupalarm=no=no\n";
		Files.write(new File(context.getFilesDir(), "NService.conf").toPath(), conf.getBytes());
		NServiceSettings.load(context);
		assertFalse(NServiceSettings.usePinger);
		assertTrue(NServiceSettings.useWakelock);
		assertFalse(NServiceSettings.useForegroundService);
		assertTrue(NServiceSettings.useLibraryCheck);
		assertTrue(NServiceSettings.usePermissionCheck);
		assertTrue(NServiceSettings.useWakeupAlarm);
	}
}
