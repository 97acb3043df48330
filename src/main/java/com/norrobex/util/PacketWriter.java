/*
 * Accumulates a binary message in memory. Every write method forwards to a DataOutputStream that
 * wraps a ByteArrayOutputStream, and toByteArray returns a copy of all bytes written so far. Ints
 * and strings use DataOutputStream's big-endian formats, so a reader must decode fields in the
 * same order they were written.
 */
package com.norrobex.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketWriter
{

    ByteArrayOutputStream bytes;
    DataOutputStream out;

    public PacketWriter()
    {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
    }

    public int size()
    {
        // Counts the bytes written through out. This equals the buffer length because every write
        // goes through out.
        return out.size();
    }

    public void write(byte[] buffer, int offSet, int len) throws IOException
    {
        out.write(buffer, offSet, len);
    }

    public void writeByte(int oneByte) throws IOException
    {
        // Only the low 8 bits of oneByte are written, so 0x1FF becomes the single byte 0xFF.
        out.write(oneByte);

    }

    public void write(byte[] b) throws IOException
    {
        out.write(b);
    }

    public void writeInt(int oneInt) throws IOException
    {
        out.writeInt(oneInt);
    }

    public void writeUTF(String str) throws IOException
    {
        try
        {
            // Writes a 2-byte length followed by modified UTF-8. A string whose encoding exceeds
            // 65535 bytes throws UTFDataFormatException, and the catch rethrows it unchanged.
            out.writeUTF(str);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public byte[] toByteArray()
    {
        return bytes.toByteArray();
    }

    public void close() throws IOException
    {
        out.close();
        bytes.close();
    }

}
