/*
 * Covers the title's start sequence under different GameServer settings: the material version
 * offered, the lowest app version, a server that is down, and canned answers. Each test sets the
 * server first, then taps start and the check button, then reads the screen or the foreground
 * activity.
 */
package org.zalvavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvavo.common.CommonActivity;
import org.zalvavo.myroom.jp.StartActivity;

import host.Device;
import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	private GameServer server;
	private Device device;

	@Before
	public void start() throws Exception {
		server = GameServer.start();
		server.reset();
		// Starts at the title rather than the menu, because the start sequence is what these tests
		// exercise.
		device = new Device(StartActivity.class);
	}

	private void startAndCheck() {
		device.tapSprite("btn_start");
		device.settle();
		assertTrue(device.click("確認する"));
		device.settle();
	}

	@Test
	public void startWithNoUpdateOpensTheMenu() {
		// With version 0 there is nothing to download, so the menu comes next.
		server.materialVersion = 0;
		startAndCheck();
		assertEquals(MenuActivity.class, device.top().getClass());
	}

	@Test
	public void anUpdateUnpacksTheMaterialAndRecordsItsVersion() {
		server.materialVersion = 7;
		startAndCheck();
		assertEquals(UpdateMaterialActivity.class, device.top().getClass());
		CommonActivity update = (CommonActivity) device.top();
		// The update records the version offered and unpacks the room configuration into the app's
		// stored files.
		assertEquals("7", update.loadStringData("material/update.log"));
		assertTrue(update.loadStringData("material/room/1/conf.xml").contains("room_name"));
		device.click("OK");
		device.settle();
		assertEquals(MenuActivity.class, device.top().getClass());
	}

	@Test
	public void aBrokenUpdateArchiveIsReportedAsAFailure() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("room/1/conf.xml"));
			out.write(new byte[1000]);
		}
		server.materialVersion = 7;
		// Only the first 60 bytes of the archive are kept, so it ends before it is complete, and
		// unpacking must report a failure.
		server.answers.put("updateExec", Arrays.copyOf(zip.toByteArray(), 60));	// cut short
		startAndCheck();
		assertTrue(device.screen().contains("Can't update."));
	}

	@Test
	public void aConnectionErrorIsShown() {
		server.down = true;
		startAndCheck();
		assertTrue(device.screen().contains("Connection Error."));
		// After a connection error the title stays in front.
		assertEquals(StartActivity.class, device.top().getClass());
	}

	@Test
	public void anOldAppIsSentToTheStore() {
		server.minAppVersion = 99;
		startAndCheck();
		assertTrue(device.screen().contains("アプリのアップデートが必要です。"));
		device.click("OK");
		device.settle();
		// The store link names no activity of the app, so Device records it as sent outside.
		assertEquals(android.content.Intent.ACTION_VIEW, device.sentOutside.get(0).getAction());
	}

	@Test
	public void moreAppsOpensTheWallAndComesBackToTheTitle() {
		device.tapSprite("btn_more");
		device.settle();
		assertEquals("AppliPromotionWallActivity", device.top().getClass().getSimpleName());
		device.back();
		device.settle();
		assertEquals(StartActivity.class, device.top().getClass());
		// The title's start sprite is listed again once the wall is closed.
		assertTrue(device.screen().contains("sprite btn_start"));
	}
}
