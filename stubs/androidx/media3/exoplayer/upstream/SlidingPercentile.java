package androidx.media3.exoplayer.upstream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Stand-in for Media3's SlidingPercentile: weighted samples in a window of at most maxWeight
// total weight; estimate() is the weighted median. sortOrder is -1 when unsorted, 0 by index,
// 1 by value; nextIndex numbers the samples.
public final class SlidingPercentile {
    public final ArrayList<Sample> samples = new ArrayList<>();
    public int sortOrder = -1;
    public int nextIndex;
    public int totalWeight;
    private final int maxWeight;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void addSample(float value, int weight) {
        sortByIndex();
        samples.add(new Sample(nextIndex++, weight, value));
        totalWeight += weight;
        // Drop the oldest weight beyond the window.
        while (totalWeight > maxWeight) {
            int excess = totalWeight - maxWeight;
            Sample oldest = samples.get(0);
            if (oldest.weight <= excess) {
                totalWeight -= oldest.weight;
                samples.remove(0);
            } else {
                oldest.weight -= excess;
                totalWeight -= excess;
            }
        }
    }

    /** The weighted median; NaN without samples. */
    public float estimate() {
        sortByValue();
        float desiredWeight = 0.5f * totalWeight;
        int accumulated = 0;
        for (Sample sample : samples) {
            accumulated += sample.weight;
            if (accumulated >= desiredWeight) {
                return sample.value;
            }
        }
        return samples.isEmpty() ? Float.NaN : samples.get(samples.size() - 1).value;
    }

    private void sortByIndex() {
        if (sortOrder != 0) {
            Collections.sort(samples, Comparator.comparingInt(sample -> sample.index));
            sortOrder = 0;
        }
    }

    private void sortByValue() {
        if (sortOrder != 1) {
            Collections.sort(samples, (first, second) -> Float.compare(first.value, second.value));
            sortOrder = 1;
        }
    }

    // One sample: its order, weight and value.
    public static final class Sample {
        public final int index;
        public int weight;
        public final float value;

        Sample(int index, int weight, float value) {
            this.index = index;
            this.weight = weight;
            this.value = value;
        }
    }
}
