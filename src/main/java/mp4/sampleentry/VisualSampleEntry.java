/*
 * Serializes a visual sample entry box. getBox writes the box header, then a body holding the
 * picture size, both resolutions, the frame count, the compressor name and the depth, then the
 * child boxes. getSize returns the total byte length that this output takes. The constructor sets
 * both resolutions to 72, the frame count to 1, an empty compressor name, a depth of 24 and three
 * zero predefined words; width and height start at 0.
 */
package mp4.sampleentry;

import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.Utf8;

import com.coremedia.iso.boxes.Container;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Visual sample entry: the header, then a fixed 78-byte body, then the output of writeContainer().
 */
public final class VisualSampleEntry extends AbstractSampleEntry implements Container {
    private int width;
    private int height;
    private double horizResolution;
    private double vertResolution;
    private int frameCount;
    private String compressorName;
    private int depth;
    private long[] predefined;

    public VisualSampleEntry(String str) {
        super(str);
        this.horizResolution = 72.0d;
        this.vertResolution = 72.0d;
        this.frameCount = 1;
        this.compressorName = "";
        this.depth = 24;
        this.predefined = new long[3];
    }

    @Override
    public void getBox(WritableByteChannel writableByteChannel) throws IOException {
        writableByteChannel.write(getHeader());
        ByteBuffer allocate = ByteBuffer.allocate(78);
        // The first 6 bytes stay zero as the reserved bytes of the sample entry, ahead of the data
        // reference index.
        allocate.position(6);
        IsoTypeWriter.writeUInt16(allocate, dataReferenceIndex);
        // Two zero 16-bit fields come next, then the three 32-bit predefined words from the array.
        IsoTypeWriter.writeUInt16(allocate, 0);
        IsoTypeWriter.writeUInt16(allocate, 0);
        IsoTypeWriter.writeUInt32(allocate, predefined[0]);
        IsoTypeWriter.writeUInt32(allocate, predefined[1]);
        IsoTypeWriter.writeUInt32(allocate, predefined[2]);
        IsoTypeWriter.writeUInt16(allocate, getWidth());
        IsoTypeWriter.writeUInt16(allocate, getHeight());
        // Resolutions are written as 16.16 fixed point, so the default 72.0 becomes 72 × 65536 =
        // 4718592.
        IsoTypeWriter.writeFixedPoint1616(allocate, getHorizResolution());
        IsoTypeWriter.writeFixedPoint1616(allocate, getVertResolution());
        IsoTypeWriter.writeUInt32(allocate, 0L);
        IsoTypeWriter.writeUInt16(allocate, getFrameCount());
        // A one-byte length goes before the name bytes. The name must fit in 31 UTF-8 bytes: a
        // longer one leaves no room in the 78-byte buffer, so a later write throws
        // BufferOverflowException.
        IsoTypeWriter.writeUInt8(allocate, Utf8.utf8StringLengthInBytes(getCompressorName()));
        allocate.put(Utf8.convert(getCompressorName()));
        // c counts the name bytes already written, so the loop adds 31 − c zeros; an empty name
        // gets 31 zero bytes, a 5-byte name gets 26.
        int c = Utf8.utf8StringLengthInBytes(getCompressorName());
        // pad the compressor name field to 31 bytes
        while (c < 31) {
            c++;
            allocate.put((byte) 0);
        }
        IsoTypeWriter.writeUInt16(allocate, getDepth());
        IsoTypeWriter.writeUInt16(allocate, 65535);
        // rewind sets the position back to 0, so the whole 78-byte body is written, including the
        // zero bytes left untouched at its start.
        writableByteChannel.write((ByteBuffer) allocate.rewind());
        // Child boxes follow the body, which matches the getContainerSize term in getSize.
        writeContainer(writableByteChannel);
    }

    @Override
    public long getSize() {
        int i;
        // Example: getContainerSize() = 100 gives 178 + 8 = 186. The header takes 16 bytes instead
        // when largeBox is set or 8 + body reaches 2^32.
        long c = 78 + getContainerSize();
        if (!largeBox && 8 + c < 4294967296L) {
            i = 8;
        } else {
            i = 16;
        }
        return c + i;
    }

    public String getCompressorName() {
        return compressorName;
    }

    public int getDepth() {
        return depth;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getHeight() {
        return height;
    }

    public double getHorizResolution() {
        return horizResolution;
    }

    public double getVertResolution() {
        return vertResolution;
    }

    public int getWidth() {
        return width;
    }

    public void setDepth(int i) {
        depth = i;
    }

    public void setFrameCount(int i) {
        frameCount = i;
    }

    public void setHeight(int i) {
        height = i;
    }

    public void setHorizResolution(double d) {
        horizResolution = d;
    }

    public void setVertResolution(double d) {
        vertResolution = d;
    }

    public void setWidth(int i) {
        width = i;
    }
}
