// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.network;

import java.util.Arrays;

/** A byte buffer: what is written is read back in order; VarInts as the game's protocol writes them. */
public class FriendlyByteBuf {
    private byte[] bytes;
    private int writerIndex, readerIndex;

    public FriendlyByteBuf() {
        bytes = new byte[64];
    }

    public FriendlyByteBuf(byte[] data) {
        bytes = data.clone();
        writerIndex = data.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writerIndex);
    }

    private void writeByte(int b) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) b;
    }

    private int readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return bytes[readerIndex++] & 0xFF;
    }

    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public void writeInt(int v) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(v >>> shift);
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | readByte();
        return v;
    }

    public void writeLong(long v) {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public void writeFloat(float v) { writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public void writeDouble(double v) { writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    /** Seven bits a byte, low bits first, the high bit set while more follow. */
    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            int b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
}