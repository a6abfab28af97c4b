package app.ipc;

import android.os.Build;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AlignedBuffer
{

    public final int alignment;
    
    public final int chunkSize;
    
    public final ByteOrder byteOrder;
    
    public ByteBuffer buffer;
    
    public int position;
    
    public AlignedBuffer() {
        super();
        this.alignment = ((Build.SUPPORTED_64_BIT_ABIS.length > 0) ? 8 : 4);
        this.chunkSize = 10240;
        this.byteOrder = ByteOrder.LITTLE_ENDIAN;
        this.buffer = null;
        this.buffer = ByteBuffer.allocate(10240);
        this.buffer.order(this.byteOrder);
        this.position = this.alignment;
        this.writePosition();
        this.buffer.position(this.position);
    }
    
    public AlignedBuffer(final byte[] array, final int n) {
        super();
        this.alignment = ((Build.SUPPORTED_64_BIT_ABIS.length > 0) ? 8 : 4);
        this.chunkSize = 10240;
        this.byteOrder = ByteOrder.LITTLE_ENDIAN;
        this.buffer = null;
        this.buffer = ByteBuffer.wrap(array);
        this.buffer = this.buffer.asReadOnlyBuffer();
        this.buffer.order(this.byteOrder);
        this.position = n;
        this.buffer.position(this.position);
    }
    
    // The current end position is stored in the header slot at offset 0
    public final void writePosition() {
        switch (this.alignment) {
            default: {
                throw new IllegalArgumentException("Invalid alignment:" + this.alignment);
            }
            case 8: {
                this.buffer.putLong(0, this.position);
                break;
            }
            case 4: {
                this.buffer.putInt(0, this.position);
                break;
            }
        }
    }
    
    public final void writePadding(final int n) {
        for (int i = 0; i < n; ++i) {
            this.buffer.put((byte)0);
        }
    }
    
    public final void checkAvailable() {
        if (this.position <= this.alignment) {
            throw new BufferUnderflowException();
        }
    }
    
    public final void ensureCapacity(final int n) {
        if (this.buffer.remaining() < n) {
            final int position = this.buffer.position();
            final ByteBuffer allocate = ByteBuffer.allocate(this.buffer.capacity() + Math.max(n, this.chunkSize));
            allocate.order(this.byteOrder);
            allocate.put(this.buffer.array());
            this.buffer = allocate;
            this.buffer.position(position);
        }
    }
    
    public final int alignedSize(final int n) {
        final int n2 = n % this.alignment;
        if (n2 == 0) {
            return n;
        }
        return this.alignment - n2 + n;
    }
    
    // Values are read backwards from the current end position
    public final String readString() {
        final int length = this.readInt();
        this.checkAvailable();
        if (length < 0 || length > this.position - this.alignment) {
            throw new BufferUnderflowException();
        }
        this.position -= this.alignedSize(length);
        final byte[] dst = new byte[length];
        this.buffer.position(this.position);
        this.buffer.get(dst);
        this.buffer.position(this.position);
        if (length > 0) {
            return new String(dst, 0, length - 1);
        }
        return null;
    }
    
    public final void readShort() {
        this.checkAvailable();
        this.position -= this.alignedSize(2);
        this.buffer.getShort(this.position);
        this.buffer.position(this.position);
    }
    
    public final int readInt() {
        this.checkAvailable();
        this.position -= this.alignedSize(4);
        final int value = this.buffer.getInt(this.position);
        this.buffer.position(this.position);
        return value;
    }
    
    public final boolean readBoolean() {
        this.checkAvailable();
        this.position -= this.alignedSize(1);
        final byte byte1 = this.buffer.get(this.position);
        this.buffer.position(this.position);
        return byte1 == 1;
    }
    
    public final void writeString(final String s) {
        final byte[] bytes = s.getBytes();
        final byte[] bytes2 = new String("\u0000").getBytes();
        final ByteBuffer allocate = ByteBuffer.allocate(bytes.length + bytes2.length);
        allocate.put(bytes);
        allocate.put(bytes2);
        final byte[] array = allocate.array();
        final int length = array.length;
        final int alignedSize = this.alignedSize(length);
        this.ensureCapacity(alignedSize);
        this.buffer.put(array);
        this.writePadding(alignedSize - length);
        this.position += alignedSize;
        this.writePosition();
        this.writeInt(array.length);
    }
    
    public final void writeBoolean(final boolean b) {
        final int alignedSize = this.alignedSize(1);
        this.ensureCapacity(alignedSize);
        final ByteBuffer buffer = this.buffer;
        int n;
        if (b) {
            n = 1;
        }
        else {
            n = 0;
        }
        buffer.put((byte)n);
        this.writePadding(alignedSize - 1);
        this.position += alignedSize;
        this.writePosition();
    }
    
    public final void writeInt(final int n) {
        final int alignedSize = this.alignedSize(4);
        this.ensureCapacity(alignedSize);
        this.buffer.putInt(n);
        this.writePadding(alignedSize - 4);
        this.position += alignedSize;
        this.writePosition();
    }
    
}
