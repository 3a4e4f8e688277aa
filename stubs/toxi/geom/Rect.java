// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.geom;

/** An axis-aligned rectangle given by its top-left corner, width and height. */
public class Rect {
    public float x, y, width, height;

    public Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
