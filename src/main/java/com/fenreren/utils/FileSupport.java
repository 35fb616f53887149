/*
 * Static helpers for a length-prefixed binary format and stream copying. Each block is written as
 * a 4-byte int count followed by that many bytes. A bitmap is stored as PNG bytes, and a null
 * bitmap is stored as count 0, which readBitmap turns back into null.
 */
package com.fenreren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSupport
{
    public static void writeData(DataOutput output, byte[] data) throws IOException
    {
        output.writeInt(data.length);
        output.write(data);
    }

    public static void writeBitmap(DataOutput output, Bitmap bitmap) throws IOException
    {
        if (bitmap == null)
        {
            // An empty block marks the absence of a bitmap, so readBitmap must be used to read it
            // back.
            output.writeInt(0);
        }
        else
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.close();
            writeData(output, baos.toByteArray());
        }
    }

    public static byte[] readData(DataInput input) throws IOException
    {
        // readFully fills the whole array or throws EOFException on a short stream, and a negative
        // count throws NegativeArraySizeException.
        int count = input.readInt();
        byte[] data = new byte[count];
        input.readFully(data);
        return data;
    }

    public static Bitmap readBitmap(DataInput input) throws IOException
    {
        byte[] data = readData(input);
        return data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static void copyFileStream(InputStream input, OutputStream output) throws IOException
    {
        // Copies in 256-byte chunks until read returns 0 or -1; neither stream is closed here.
        byte[] data = new byte[256];
        int result;
        while ((result = input.read(data)) > 0)
        {
            output.write(data, 0, result);
        }
    }
}
