/*
 * Reads and writes little-endian integers, single bytes and length-prefixed strings, either
 * against a window of a byte array (setBuffer) or against an InputStream (setInput). When a public
 * OutputStream is assigned, writes are also copied to it. setBuffer and setInput both call clear
 * first, so choosing a new source drops the old one and any stored error. Most methods catch
 * IOException, store it in error and return 0, so callers must check error after a run of calls;
 * readFully and readExactly throw instead. A read with neither buffer nor input set throws an
 * uncaught NullPointerException.
 */
package com.ralvidor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteStream {
    /**
     * Holds the last IOException caught by any reader or writer; only clear resets it, so it stays
     * set through later successful calls.
     */
    public IOException error;
    public OutputStream out;
    public InputStream in;
    public byte[] buffer;
    /**
     * Byte count available from offset: an access whose end position would pass limit fails with
     * EOFException.
     */
    private int limit;
    public int offset;
    /**
     * Relative to offset, so the array index of the next byte is offset + position.
     */
    public int position;

    /**
     * For setBuffer(b, 10, 4), readInt uses b[10] to b[13] and leaves position at 4; a further
     * readByte moves position to 5, which exceeds limit, so error is set and 0 is returned.
     */
    public void setBuffer(byte[] b, int offset, int limit){
        clear();
        buffer = b;
        this.offset = offset;
        this.limit = limit;
        position = 0;
    }

    public void setInput(InputStream in){
        clear();
        this.in = in;
    }

    public void clear(){
        in = null;
        out = null;
        buffer = null;
        limit = 0;
        offset = 0;
        position = 0;
        error = null;
    }

    public byte readByte() {
        try{
            if(buffer != null){
                // position advances before the bound check, so a failed read still leaves position
                // past limit; the multi-byte reads do the same.
                int i = offset + position++;
                if(position > limit) throw new EOFException();
                return buffer[i];
            }else if(in != null){
                return (byte)read();
            }else throw new NullPointerException();
        }catch(IOException e){
            // Only IOException, including the EOFException above, is caught; the 0 returned looks
            // like a real zero byte unless error is checked.
            error = e;
            return 0;
        }
    }

    public short readUnsignedByte() {
        try{
            if(buffer != null){
                int i = offset + position++;
                if(position > limit) throw new EOFException();
                // Masking turns a stored byte of -1 into 255.
                return (short)(buffer[i] & 0xff);
            }else if(in != null){
                return (short)(read() & 0xff);
            }else throw new NullPointerException();
        }catch(IOException e){
            error = e;
            return 0;
        }
    }

    // the next byte of the input stream; its end is an error, as it is for the buffer
    private int read() throws IOException{
        int b = in.read();
        if(b < 0) throw new EOFException();
        return b;
    }

    public void writeByte(byte b) {
        try{
            if(buffer != null){
                int i = offset + position++;
                if(position > limit) throw new EOFException();
                buffer[i] = b;
            }
            // The buffer and out are written in turn, so both get the byte when both are set; an
            // EOFException from the buffer skips out.
            if(out != null) out.write(b);
        }catch(IOException e){
            error = e;
        }
    }

    public void writeShortAsByte(short b){
        try{
            if(buffer != null){
                int i = offset + position++;
                if(position > limit) throw new EOFException();
                buffer[i] = (byte)(b & 0xff);
            }

            // Only the low 8 bits are kept, so 0x1234 writes 0x34.
            if(out != null) out.write((byte)(b & 0xff));
        }catch(IOException e){
            error = e;
        }
    }

    public int readInt() {
        try{
            if(buffer != null){
                int i = offset + position;
                position += 4;
                if(position > limit) throw new EOFException();
                // Little-endian: bytes 01 02 03 04 yield 0x04030201; the + acts like | because
                // each term fills separate bits, and a last byte of 0x80 or more gives a negative
                // int.
                return ((buffer[i+3] & 0xff) << 24) + ((buffer[i+2] & 0xff) << 16) + ((buffer[i+1] & 0xff) << 8) + ((buffer[i] & 0xff));
            }else if(in != null){
                // Java evaluates operands left to right, so the first byte read becomes the low
                // byte, matching the buffer branch.
                return (read() & 0xff) | ((read() & 0xff) << 8) | ((read() & 0xff) << 16) | ((read() & 0xff) << 24);
            }else throw new NullPointerException();
        }catch(IOException e){
            error = e;
            return 0;
        }
    }

    public short readShort() {
        try{
            if(buffer != null){
                int i = offset + position;
                position += 2;
                if(position > limit) throw new EOFException();
                // The cast to short makes bytes FF FF read as -1.
                return (short)(((buffer[i+1] & 0xff) << 8) |
                (buffer[i] & 0xff));
            }else if(in != null){
                return (short)((read() & 0xff) | ((read() & 0xff) << 8));
            }else throw new NullPointerException();
        }catch(IOException e){
            error = e;
            return 0;
        }
    }

    public char readChar() {
        // The cast reinterprets the short's 16 bits, so -1 becomes 0xFFFF.
        return (char)readShort();
    }

    public long readUnsignedInt() {
        try{
            if(buffer != null){
                int i = offset + position;
                position += 4;
                if(position > limit) throw new EOFException();
                return (long)(buffer[i] & 0xff) |
                ((long)(buffer[i+1] & 0xff) << 8)  |
                ((long)(buffer[i+2] & 0xff) << 16) |
                ((long)(buffer[i+3] & 0xff) << 24);
            }else if(in != null){
                // The int built from four bytes may be negative; masking with 0xFFFFFFFFL removes
                // the sign extension, so FF FF FF FF gives 4294967295 rather than -1.
                return ((read() & 0xff) | ((read() & 0xff) << 8) | ((read() & 0xff) << 16) | ((read() & 0xff) << 24)) & 0xFFFFFFFFL;
            }else throw new NullPointerException();
        }catch(IOException e){
            error = e;
            return 0;
        }
    }

    public int readUnsignedShort() {
        try{
            if(buffer != null){
                int i = offset + position;
                position += 2;
                if(position > limit) throw new EOFException();
                return (buffer[i] & 0xff) | ((buffer[i+1] & 0xff) << 8);
            }else if(in != null){
                return (read() & 0xff) | ((read() & 0xff) << 8);
            }else throw new NullPointerException();
        }catch(IOException e){
            error = e;
            return 0;
        }
    }

    public void writeInt(int v) {
        try{
            if(buffer != null){
                int i = offset + position;
                position += 4;
                if(position > limit) throw new EOFException();
                buffer[i]   = (byte)(v & 0xFF);
                buffer[i+1] = (byte)((v & 0xFF00) >> 8);
                buffer[i+2] = (byte)((v & 0xFF0000) >> 16);
                // The >> sign-extends, but the byte cast keeps only the low 8 bits, so 0x80000000
                // still stores 0x80.
                buffer[i+3] = (byte)((v & 0xFF000000) >> 24);
            }
            if(out != null){
                out.write((byte)(v & 0xFF));
                out.write((byte)((v & 0xFF00) >> 8));
                out.write((byte)((v & 0xFF0000) >> 16));
                out.write((byte)((v & 0xFF000000) >> 24));
            }
        }catch(IOException e){
            error = e;
        }
    }

    public void writeShort(short v){
        try{
            if(buffer != null){
                int i = offset + position;
                position += 2;
                if(position > limit) throw new EOFException();
                buffer[i]   = (byte)(v & 0xFF);
                buffer[i+1] = (byte)((v & 0xFF00) >> 8);
            }
            if(out != null){
                out.write((byte)(v & 0xFF));
                out.write((byte)((v & 0xFF00) >> 8));
            }
        }catch(IOException e){
            error = e;
        }
    }

    /**
     * Only the low 32 bits of v are written; higher bits are dropped.
     */
    public void writeUnsignedInt(long v){
         try{
            if(buffer != null){
                int i = offset + position;
                position += 4;
                if(position > limit) throw new EOFException();
                buffer[i]   = (byte)(v & 0xFF);
                buffer[i+1] = (byte)((v >> 8) & 0xFF);
                buffer[i+2] = (byte)((v >> 16) & 0xFF);
                buffer[i+3] = (byte)((v >> 24) & 0xFF);
            }
            if(out != null){
                out.write((byte)(v & 0xFF));
                out.write((byte)((v >> 8) & 0xFF));
                out.write((byte)((v >> 16) & 0xFF));
                out.write((byte)((v >> 24) & 0xFF));
            }
        }catch(IOException e){
            error = e;
        }
    }

    public void writeUnsignedShort(int v){
        try{
            if(buffer != null){
                int i = offset + position;
                position += 2;
                if(position > limit) throw new EOFException();
                buffer[i]   = (byte)(v & 0xFF);
                buffer[i+1] = (byte)((v >> 8) & 0xFF);
            }
            if(out != null){
                out.write((byte)(v & 0xFF));
                out.write((byte)((v >> 8) & 0xFF));
            }
        }catch(IOException e){
            error = e;
        }
    }
    
    /**
     * Because readFully rethrows any stored error, a failure left by an earlier call is stored
     * again here even when this read succeeds.
     */
    public void readBytes(byte[] b){
        try{
            readFully(b);
        }catch(IOException e){
            error = e;
        }
    }

    public void readBytesRange(byte[] b, int offset, int length){
        try{
            readFully(b, offset, length);
        }catch(IOException e){
            error = e;
        }
    }

    /**
     * Only buffer mode can seek; the position is not checked here, and the next access fails if it
     * passes limit.
     */
    public void seek(int position){
        if(buffer != null){
            this.position = position;
        }
    }

    public void readFully(byte[] b) throws IOException{
        readFully(b, 0, b.length);
        if(error != null){
            throw error;
        }
    }

    public void readFully(byte[] b, int offset, int length) throws IOException{
        if(buffer != null){
            // Checked before position moves, so unlike the single-value reads a short buffer
            // leaves position unchanged; this EOFException is thrown, not stored.
            if(length > this.limit - position) throw new EOFException();
            System.arraycopy(buffer, this.offset + position, b, offset, length);
            position += length;
        }
        // Runs after the buffer branch; setBuffer and setInput each leave only one of buffer and
        // in set.
        if(in != null) readExactly(in, b, offset, length);
        // Throws an error stored by any earlier call, even when this copy succeeded.
        if(error != null){
            throw error;
        }
    }

    /**
     * InputStream.read may return fewer bytes than asked for, so this loops until length bytes
     * have arrived; a return of -1 at end of stream, or 0, ends the loop with an IOException that
     * reports the count read. A length of 0 reads nothing.
     */
    public static void readExactly(InputStream is, byte[] b, int offset, int length) throws IOException{
        int numRead = 0;
        while(numRead < length){
            int read = is.read(b, offset + numRead, length - numRead);
            if(read > 0){
                numRead += read;
            }else throw new IOException("Didn't read the expected amount of bytes: " + numRead + "/" + length + " " + read);
        }
    }

    public void writeString(String string){
        int len = string.length();
        // A 16-bit length prefix comes first, then one byte per char holding only its low 8 bits,
        // so only chars up to 0xFF read back unchanged.
        writeUnsignedShort(len);
        for(int i=0;i<len;i++){
            writeByte((byte)string.charAt(i));
        }
    }

    public void writeChars(char[] buffer, int offset, int len){
        // Same layout as writeString, taking len chars from buffer starting at offset.
        writeUnsignedShort(len);
        for(int i=0;i<len;i++){
            writeByte((byte)buffer[offset + i]);
        }
    }

    public String readString(){
        // After a failed read each value is 0, so a failed length yields an empty string and a
        // failed byte a zero char.
        int len = readUnsignedShort();
        char[] chars = new char[len];
        for(int i=0;i<len;i++){
            chars[i] = (char)readUnsignedByte();
        }
        return new String(chars);
    }

    /**
     * buffer needs room for up to 65535 chars from offset; the count written is returned.
     */
    public int readChars(char[] buffer, int offset){
        int len = readUnsignedShort();
        for(int i=0;i<len;i++){
            buffer[offset + i] = (char)readUnsignedByte();
        }
        return len;
    }
}
