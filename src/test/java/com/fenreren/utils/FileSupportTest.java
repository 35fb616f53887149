/*
 * Tests FileSupport's block format and TeeInputStream. A byte block, a null bitmap and a 3x2 red
 * bitmap are written and read back in the same order, with nothing left over. Every byte read
 * through TeeInputStream also lands in its copy stream.
 */
package com.fenreren.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSupportTest {

	@Test
	public void dataAndBitmapBlocksRoundTrip() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		FileSupport.writeData(out, new byte[] {1, 2, 3});
		FileSupport.writeBitmap(out, null);
		// Blocks carry no tags, so reads must follow this order.
		FileSupport.writeBitmap(out, bitmap);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertArrayEquals(new byte[] {1, 2, 3}, FileSupport.readData(in));
		assertNull(FileSupport.readBitmap(in));
		Bitmap back = FileSupport.readBitmap(in);
		assertEquals(3, back.getWidth());
		assertEquals(Color.RED, back.getPixel(2, 1));
		// -1 shows the reads took exactly what was written.
		assertEquals(-1, in.read());
	}

	@Test
	public void teeInputStreamCopiesWhatIsRead() throws Exception {
		// 700 values wrap past 255: i = 300 is stored as byte 44, and read returns 44, matching i
		// & 0xff.
		byte[] source = new byte[700];
		for (int i = 0; i < source.length; i++) {
			source[i] = (byte) i;
		}
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		TeeInputStream tee = new TeeInputStream(new ByteArrayInputStream(source), copy);
		for (int i = 0; i < source.length; i++) {
			assertEquals(i & 0xff, tee.read());
		}
		assertEquals(-1, tee.read());
		tee.close();
		// After close, the copy holds all 700 bytes in order.
		assertArrayEquals(source, copy.toByteArray());
	}
}
