// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.geom;

/**
 * A 2D point or vector. Methods ending in Self change this vector and return it; sub returns a
 * new vector; normalize works in place.
 */
public class Vec2D {
    public float x, y;

    public Vec2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2D(Vec2D v) {
        this(v.x, v.y);
    }

    public Vec2D set(Vec2D v) {
        x = v.x;
        y = v.y;
        return this;
    }

    public Vec2D addSelf(Vec2D v) {
        x += v.x;
        y += v.y;
        return this;
    }

    public Vec2D subSelf(Vec2D v) {
        x -= v.x;
        y -= v.y;
        return this;
    }

    public Vec2D sub(Vec2D v) {
        return new Vec2D(x - v.x, y - v.y);
    }

    public Vec2D scaleSelf(float s) {
        x *= s;
        y *= s;
        return this;
    }

    // Scales this vector to length 1; a zero vector stays zero.
    public Vec2D normalize() {
        float mag = (float) Math.sqrt(x * x + y * y);
        if (mag > 0) {
            scaleSelf(1 / mag);
        }
        return this;
    }

    public boolean isInCircle(Vec2D center, float radius) {
        float dx = x - center.x, dy = y - center.y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
