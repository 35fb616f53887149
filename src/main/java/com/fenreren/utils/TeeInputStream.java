/*
 * An InputStream that writes every byte it reads from the wrapped input to a second output stream.
 * Array reads go straight to the input and copy whatever they got. Single-byte reads refill a
 * 512-byte buffer through that same array path, so the whole chunk is copied to the output as soon
 * as it is fetched. close shuts both streams.
 */
package com.fenreren.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream
{
    private InputStream input;
    private OutputStream output;
    private byte[] buffer;
    private int position;
    private int length;
    private boolean endOfStream;

    public TeeInputStream(InputStream inputStream, OutputStream outputStream) throws FileNotFoundException
    {
        input = inputStream;
        output = outputStream;
        // Used only by single-byte read(). position and length mark the part of the chunk not yet
        // handed out.
        buffer = new byte[512];
        position = 0;
        length = 0;
        endOfStream = false;
    }


    public int read() throws IOException
    {
        int returnValue = 0;
        if (endOfStream)
        {
            returnValue = -1;
        }
        else
        {
            // A refill copies the entire chunk to the output, so the output can run up to 511
            // bytes ahead of what the caller has taken with read().
            if (position >= length)
            {
                position = 0;
                length = read(buffer);
                if (length < 0)
                {
                    endOfStream = true;
                    return -1;
                }
            }

            returnValue = buffer[position++] & 0xff;
        }

        return returnValue;
    }

    /**
     * This path bypasses the internal buffer, so switching to array reads while single-byte reads
     * still have buffered bytes would return data out of order.
     */
    public int read(byte[] bytes, int offset, int length) throws IOException
    {
        int result;
        result = input.read(bytes, offset, length);
        if (result > 0)
        {
            output.write(bytes, offset, result);
        }
        return result;
    }

    public int read(byte[] bytes) throws IOException
    {
        return read(bytes, 0, bytes.length);
    }


    public void close() throws IOException
    {
        // The input is closed first, and the output is flushed before it is closed so buffered
        // copies reach their destination.
        input.close();
        output.flush();
        output.close();
    }
}
