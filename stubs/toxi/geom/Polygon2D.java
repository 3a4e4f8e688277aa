// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.geom;

import java.util.ArrayList;
import java.util.List;

/** A closed polygon; the last vertex joins the first. */
public class Polygon2D {
    public List<Vec2D> vertices = new ArrayList<Vec2D>();

    public Polygon2D() {
    }

    // The new polygon holds copies, so moving its vertices leaves the given ones alone.
    public Polygon2D(List<Vec2D> points) {
        for (Vec2D p : points) {
            vertices.add(new Vec2D(p));
        }
    }

    // The area centroid; a polygon without area gives the mean of its vertices.
    public Vec2D getCentroid() {
        float area = 0, cx = 0, cy = 0;
        for (int i = 0, num = vertices.size(); i < num; i++) {
            Vec2D a = vertices.get(i);
            Vec2D b = vertices.get((i + 1) % num);
            float cross = a.x * b.y - b.x * a.y;
            area += cross;
            cx += (a.x + b.x) * cross;
            cy += (a.y + b.y) * cross;
        }
        if (area == 0) {
            Vec2D mean = new Vec2D(0, 0);
            for (Vec2D v : vertices) {
                mean.addSelf(v);
            }
            return mean.scaleSelf(1.0f / Math.max(1, vertices.size()));
        }
        return new Vec2D(cx / (3 * area), cy / (3 * area));
    }
}
