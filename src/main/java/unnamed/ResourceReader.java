/*
 * Loads game data in two ways: fill and nextByte step through a stream using the shared 256-byte
 * buffer, and read, readBytes, readShorts and readTexts load a whole resource file at once. fill
 * must run before nextByte or shortAt, because both index buffer from what fill put there.
 * readShorts and readTexts build on read, so a file that can't be read gives no shorts, and it
 * gives one empty text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the resources: chunks of a stream into buffer, and whole resources by number. Resource n
 * is the file /n.bin for bytes and shorts and /n.txt for texts, one text a line.
 */
public final class ResourceReader {
    public static byte buffer[] = new byte[256];
    private static int position = 0;

    /** Reads exactly n bytes of in into buffer; nextByte starts again at its first byte. */
    public static final void fill(InputStream in, int n) throws IOException {
        // Loops because read may return fewer bytes than asked for. n must not exceed the 256
        // bytes of buffer.
        int read = 0;
        while(read < n){
            int count = in.read(buffer, read, n - read);
            if(count < 0){
                throw new EOFException();
            }
            read += count;
        }
        position = 0;
    }

    public static final short shortAt(int pos){
        return shortAt(buffer, pos);
    }

    /** The big-endian short at pos of data. */
    private static short shortAt(byte data[], int pos){
        // The high byte keeps its sign and the low byte is masked to 0..255, so the bytes 0xFF
        // 0x10 give -256 | 16 = -240.
        return (short)((data[pos] << 8) | (data[pos + 1] & 0xff));
    }

    public static final byte nextByte(){
        return buffer[position++];
    }

    /** The whole file, or no bytes after App.handleError when it can't be read. */
    static final byte[] read(String name){
        try{
            InputStream in = App.openResource(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte chunk[] = new byte[256];
            int count;
            // Copies 256 bytes at a time into out until the stream reports no more.
            while((count = in.read(chunk)) > 0){
                out.write(chunk, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch(IOException e){
            App.handleError(e, 20);
        }
        return new byte[0];
    }

    public static final byte[] readBytes(int id){
        return read("/" + id + ".bin");
    }

    public static final short[] readShorts(int id){
        byte data[] = readBytes(id);
        // An odd trailing byte is dropped: 5 bytes give 2 shorts.
        short values[] = new short[data.length / 2];
        for(int i = 0; i < values.length; i++){
            values[i] = shortAt(data, 2 * i);
        }
        return values;
    }

    public static final StringBuffer[] readTexts(int id){
        String text;
        try{
            text = new String(read("/" + id + ".txt"), "UTF-8");
        } catch(IOException e){
            text = "";
        }
        int count = 1;
        // Counts the newline characters: n of them make n + 1 texts, so a file ending with a
        // newline gives a last, empty text.
        for(int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)){
            count++;
        }
        StringBuffer texts[] = new StringBuffer[count];
        int start = 0;
        for(int i = 0; i < count; i++){
            int end = text.indexOf('\n', start);
            if(end < 0){
                end = text.length();
            }
            texts[i] = new StringBuffer(text.substring(start, end));
            // Steps past the newline. After the last text, start lies beyond the end, so count,
            // not start, ends the loop.
            start = end + 1;
        }
        return texts;
    }
}
