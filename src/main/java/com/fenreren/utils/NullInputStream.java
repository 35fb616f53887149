package com.fenreren.utils;

import java.io.InputStream;

/**
 * An empty stream, read in place of a response that has no body.
 */
public class NullInputStream extends InputStream
{
    public int read()
    {
        // Every read reports end of stream at once, including reads into a non-empty array.
        return -1;
    }
}
