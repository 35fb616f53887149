/*
 * Tests StartActivity's first-run unpacking: slot1.dat in the app's data folder and main.obb in
 * external storage, with the "state" flag in the "ccdata" preferences marking it done. After that,
 * launches go straight to WelcomeActivity and write nothing. A partial file is rewritten, and a
 * failed write still goes on but leaves the flag unset, so the next launch tries again.
 */
package com.fenreren.soulsaver2k_premium.q0.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.fenreren.soulsaver2k_premium.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void firstRunUnpacksBothArchivesOnceThenGoesStraightOn() throws Exception {
		File data = new File("/data/data/com.fenreren.soulsaver2k_premium/save/slot1.dat");
		// Removed so each run starts without the file.
		data.delete();
		StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = Host.nextStarted(first);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("slot one", Files.readString(data.toPath()));
		assertEquals("obb data", Files.readString(new File(Environment.getExternalStorageDirectory(), "soul2k/main.obb").toPath()));
		assertTrue(first.getSharedPreferences("ccdata", 0).getBoolean("state", false));

		// The file is deleted but the flag stays set, so the second launch must not recreate it.
		data.delete();
		StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
		assertFalse(data.exists());
	}

	@Test
	public void cutShortOrFailedUnpackIsRedoneOnTheNextLaunch() throws Exception {
		File data = new File("/data/data/com.fenreren.soulsaver2k_premium/save/slot1.dat");
		data.delete();
		data.getParentFile().mkdirs();
		// A shorter file with no flag stored is overwritten in full.
		Files.writeString(data.toPath(), "slot");
		StartActivity cut = Robolectric.buildActivity(StartActivity.class).setup().get();
		Host.nextStarted(cut);
		assertEquals("slot one", Files.readString(data.toPath()));

		// Clearing the preferences makes the next launch unpack again.
		cut.getSharedPreferences("ccdata", 0).edit().clear().commit();
		data.delete();
		// A directory in the file's place makes the write fail.
		data.mkdir();
		StartActivity failed = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(WelcomeActivity.class.getName(), Host.nextStarted(failed).getComponent().getClassName());
		// Removes the directory so later runs can write the file.
		data.delete();
		assertFalse(failed.getSharedPreferences("ccdata", 0).getBoolean("state", false));
	}
}
