/*
 * Fixed-size circular store of doubles, all zero at first; addSample overwrites the slot at
 * writeIndex and wraps it to 0 after the last slot.
 */
package app.bravevel.support;

import java.util.ArrayList;

public class SampleRingBuffer {

    public ArrayList<Double> samples;
    public ArrayList<Double> weights;
    public int writeIndex;
    public int capacity;

    /**
     * size must be positive: with 0 the lists stay empty and the first addSample throws.
     */
    public SampleRingBuffer(int size) {
        writeIndex = 0;
        capacity = size;
        samples = new ArrayList<Double>();
        samples.ensureCapacity(size);
        weights = new ArrayList<Double>();
        weights.ensureCapacity(size);

        // With size 4, total is 10 and the weights run 0.4, 0.3, 0.2, 0.1, summing to 1.
        double total = (size * (size + 1)) / 2;

        for (int i = 0; i < size; ++i) {
            samples.add(0.0);
            weights.add((size - i) / total);
        }
    }

    public void addSample(double value) {
        samples.set(writeIndex, value);
        writeIndex++;

        if (writeIndex == samples.size()) {
            writeIndex = 0;
        }

    }


}
