// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.util.datatypes;

import java.util.Random;

/** A range of floats from min to max that picks random values from itself. */
public class FloatRange {
    public float min, max;
    protected Random random = new Random();

    public FloatRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float pickRandom() {
        return min + random.nextFloat() * (max - min);
    }
}
