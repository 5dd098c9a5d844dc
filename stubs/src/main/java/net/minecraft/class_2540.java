// Stand-in for Minecraft 1.20.1 net.minecraft.network.PacketByteBuf (class_2540): a custom-payload buffer on a
// growable byte array (big-endian numbers, VarInt, UTF-8 strings with a VarInt length), with separate read and
// write positions like netty's ByteBuf.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    public class_2540() {
        this(new byte[16], 0);
    }

    private class_2540(byte[] bytes, int writerIndex) {
        this.bytes = bytes;
        this.writerIndex = writerIndex;
    }

    /** The unread bytes as a new buffer, positioned at 0 (what a receiver gets). */
    public class_2540 copy() {
        return new class_2540(Arrays.copyOfRange(bytes, readerIndex, writerIndex), writerIndex - readerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_2540 writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public class_2540 writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeByte(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        need(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | readByte() & 0xFF;
        }
        return value;
    }

    public class_2540 writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        need(8);
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public class_2540 writeFloat(float value) {
        return writeInt(Float.floatToRawIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public class_2540 method_10804(int value) { // writeVarInt: 7 bits a byte, low bits first, high bit = more follows
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int method_10816() { // readVarInt
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public class_2540 method_10814(String value) { // writeString (at most 32767 characters)
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        // Only the encoded byte length is checked, and it throws IllegalArgumentException;
        // Minecraft first rejects strings over 32767 characters and throws netty's
        // EncoderException for both checks.
        if (utf8.length > 32767 * 3) {
            throw new IllegalArgumentException("String too big (was " + utf8.length + " bytes encoded, max " + 32767 * 3 + ")");
        }
        method_10804(utf8.length);
        ensure(utf8.length);
        System.arraycopy(utf8, 0, bytes, writerIndex, utf8.length);
        writerIndex += utf8.length;
        return this;
    }

    public String method_10800(int maxLength) { // readString
        int length = method_10816();
        // Failures here throw IllegalStateException, where Minecraft throws netty's
        // DecoderException.
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed (" + length + ", max " + maxLength * 3 + ")");
        }
        need(length);
        String value = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    private class_2540 writeByte(int value) {
        ensure(1);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    private byte readByte() {
        need(1);
        return bytes[readerIndex++];
    }

    private void ensure(int extra) {
        if (writerIndex + extra > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + extra));
        }
    }

    private void need(int count) {
        if (readableBytes() < count) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }
}
