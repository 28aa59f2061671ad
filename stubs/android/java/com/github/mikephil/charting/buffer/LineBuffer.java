// Small replacement for the unserved MPAndroidChart library: line segments (x1, y1, x2, y2) between neighbouring entries, in chart values.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class LineBuffer {
    public final float[] buffer;
    protected int mFrom, mTo;
    protected float phaseX = 1f, phaseY = 1f;

    public LineBuffer(int size) {
        buffer = new float[size];
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void limitFrom(int from) {
        mFrom = Math.max(from, 0);
    }

    public void limitTo(int to) {
        mTo = Math.max(to, 0);
    }

    /** Writes the segments between entries mFrom and mTo (exclusive) from the start of the buffer. */
    public void feed(List<Entry> entries) {
        int index = 0, last = Math.min((int) Math.ceil(mFrom + (mTo - mFrom) * phaseX), entries.size());
        for (int i = mFrom + 1; i < last; i++) {
            Entry a = entries.get(i - 1), b = entries.get(i);
            buffer[index++] = a.getXIndex();
            buffer[index++] = a.getVal() * phaseY;
            buffer[index++] = b.getXIndex();
            buffer[index++] = b.getVal() * phaseY;
        }
    }
}
