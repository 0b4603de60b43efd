/*
 * Base for sample entry boxes: a container box of the given type with a data reference index that
 * starts at 1.
 */
package mp4.sampleentry;

public abstract class AbstractSampleEntry extends com.googlecode.mp4parser.AbstractContainerBox implements com.coremedia.iso.boxes.Box {
    protected int dataReferenceIndex;

    protected AbstractSampleEntry(String str) {
        super(str);
        // Callers replace the default through setDataReferenceIndex.
        this.dataReferenceIndex = 1;
    }

    public void setDataReferenceIndex(int i) {
        this.dataReferenceIndex = i;
    }
}
