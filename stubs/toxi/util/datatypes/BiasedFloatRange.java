// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.util.datatypes;

/**
 * A range whose random values gather around the bias in a normal distribution. The standard
 * deviation is a fraction of half the range's width; values outside min and max are drawn again.
 */
public class BiasedFloatRange extends FloatRange {
    float bias, standardDeviation;

    public BiasedFloatRange(float min, float max, float bias, float standardDeviation) {
        super(min, max);
        this.bias = bias;
        this.standardDeviation = standardDeviation;
    }

    public float pickRandom() {
        float spread = standardDeviation * (max - min) / 2;
        float value;
        do {
            value = bias + (float) random.nextGaussian() * spread;
        } while (value < min || value > max);
        return value;
    }
}
