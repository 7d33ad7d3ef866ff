// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): reads and writes a packet's
// bytes through a Netty ByteBuf, strings as a VarInt length then UTF-8, UUIDs as two longs.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Strings have no length limit here, unlike Minecraft, whose readString and writeString throw past
 * the default maximum of 32767 characters; it also wraps a ByteBuf rather than extending one, so
 * only these methods exist.
 */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    /** A copy of the readable bytes, as they would cross the wire. */
    public class_2540 copy() {
        return new class_2540(buf.copy());
    }

    /** writeUuid */
    public class_2540 method_10797(UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /** readUuid */
    public UUID method_10790() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    /** writeString */
    public class_2540 method_10814(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            buf.writeByte(length & 0x7F | 0x80);
            length >>>= 7;
        }
        buf.writeByte(length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readString */
    public String method_19772() {
        int length = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            length |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
            if (shift >= 28) {
                throw new IllegalArgumentException("VarInt too big");
            }
        }
        return buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }

    public byte readByte() {
        return buf.readByte();
    }

    public int readInt() {
        return buf.readInt();
    }

    public float readFloat() {
        return buf.readFloat();
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public class_2540 writeByte(int value) {
        buf.writeByte(value);
        return this;
    }

    public class_2540 writeInt(int value) {
        buf.writeInt(value);
        return this;
    }

    public class_2540 writeFloat(float value) {
        buf.writeFloat(value);
        return this;
    }

    public class_2540 writeBoolean(boolean value) {
        buf.writeBoolean(value);
        return this;
    }
}
