package com.evsavex.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import com.evsavex.installer.listeners.external.DEExternalDownloaderService;
import com.evsavex.installer.packages.GamePackage;
import com.evsavex.neogeo.samsho2.SS2GPGSAlarmReceiver;
import com.evsavex.neogeo.samsho2.SS2GPGSDownloaderService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends the alarm to its receiver and returns the service it started, or null if none.
	 */
	private Intent alarm()
	{
		app.sendBroadcast(new Intent(app, SS2GPGSAlarmReceiver.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void alarmRestartsTheDownloadOnlyWhenTheExpansionFileIsMissing() throws Exception
	{
		assertEquals(SS2GPGSDownloaderService.class.getName(), alarm().getComponent().getClassName());

		// Once this expansion file exists, the alarm starts no download.
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.evsavex.neogeo.samsho2");
		obbDir.mkdirs();
		new File(obbDir, "main.1.com.evsavex.neogeo.samsho2.obb").createNewFile();
		assertNull(alarm());
	}

	@Test
	public void downloaderServiceStopsAfterTheRefusedLicenceCheck()
	{
		// In this environment the licence check is refused; the service stops itself and logs
		// under "LVLDL".
		SS2GPGSDownloaderService service = Robolectric.buildService(SS2GPGSDownloaderService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(ShadowLog.getLogsForTag("LVLDL").get(0).msg.startsWith("Licence check refused"));
	}

	@Test
	public void dataDownloadSavesEachFileAndReportsProgress() throws Exception
	{
		// "neogeo rom set" is 14 bytes, matching the size given for this file.
		File data = File.createTempFile("ss2", ".zip");
		Files.write(data.toPath(), "neogeo rom set".getBytes(StandardCharsets.UTF_8));
		final List<String> reports = new ArrayList<String>();
		final CountDownLatch finished = new CountDownLatch(1);
		// With a null handler the callbacks run on the sending thread; the latch lets the test
		// wait for STATUS_FINISHED.
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle bundle)
			{
				String report = resultCode + ":";
				for (String key : new String[] { "size", "length", "error" })
					if (bundle.containsKey(key))
						report += key + "=" + bundle.get(key);
				reports.add(report);
				if (resultCode == DEExternalDownloaderService.STATUS_FINISHED)
					finished.countDown();
			}
		};
		// files, urls and sizes are matched by position.
		Intent intent = new Intent(app, DEExternalDownloaderService.class)
			.putExtra("receiver", receiver)
			.putExtra("files", new ArrayList<String>(Arrays.asList("ss2.zip", "missing.zip")))
			.putExtra("urls", new ArrayList<String>(Arrays.asList(data.toURI().toString(), "file:///no/such/missing.zip")))
			.putExtra("sizes", new ArrayList<Long>(Arrays.asList(14L, 99L)));

		DEExternalDownloaderService service = Robolectric.buildService(DEExternalDownloaderService.class, intent).create().startCommand(0, 1).get();
		assertTrue(finished.await(10, TimeUnit.SECONDS));
		// Each file reports its size, then its length or an error. A failed file does not end the
		// run, and finished (3) comes last.
		assertEquals("[1:size=14, 2:length=14, 1:size=99, 0:error=/no/such/missing.zip (No such file or directory), 3:]", reports.toString());
		// Files are saved under the cache folder by the name given in "files".
		assertEquals("neogeo rom set", new String(Files.readAllBytes(new File(service.getCacheDir(), "ss2.zip").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void packageMarkerChangesWithTheSize()
	{
		// The size is part of the marker, so 100 and 356 give different markers.
		assertNotEquals(new GamePackage("ss2", "http://example.com/ss2.zip", "ss2.zip", 100, "").getMarker(),
			new GamePackage("ss2", "http://example.com/ss2.zip", "ss2.zip", 356, "").getMarker());
	}
}
