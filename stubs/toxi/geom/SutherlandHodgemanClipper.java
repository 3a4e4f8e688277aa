// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.geom;

import java.util.List;

/**
 * Clips a polygon to a rectangle, one rectangle edge at a time (Sutherland-Hodgman). The result
 * has new vertices.
 */
public class SutherlandHodgemanClipper implements PolygonClipper2D {
    Rect bounds;

    public SutherlandHodgemanClipper(Rect bounds) {
        this.bounds = bounds;
    }

    public Polygon2D clipPolygon(Polygon2D poly) {
        Polygon2D result = new Polygon2D(poly.vertices);
        // edges 0..3: left, right, top, bottom
        for (int edge = 0; edge < 4; edge++) {
            List<Vec2D> in = result.vertices;
            result = new Polygon2D();
            for (int i = 0, num = in.size(); i < num; i++) {
                Vec2D p = in.get(i);
                Vec2D q = in.get((i + 1) % num);
                boolean pIn = inside(p, edge), qIn = inside(q, edge);
                if (pIn) {
                    result.vertices.add(p);
                }
                if (pIn != qIn) {
                    result.vertices.add(crossing(p, q, edge));
                }
            }
        }
        return result;
    }

    float limit(int edge) {
        switch (edge) {
            case 0: return bounds.x;
            case 1: return bounds.x + bounds.width;
            case 2: return bounds.y;
            default: return bounds.y + bounds.height;
        }
    }

    boolean inside(Vec2D p, int edge) {
        float v = edge < 2 ? p.x : p.y;
        return edge % 2 == 0 ? v >= limit(edge) : v <= limit(edge);
    }

    Vec2D crossing(Vec2D p, Vec2D q, int edge) {
        float l = limit(edge);
        if (edge < 2) {
            float t = (l - p.x) / (q.x - p.x);
            return new Vec2D(l, p.y + t * (q.y - p.y));
        }
        float t = (l - p.y) / (q.y - p.y);
        return new Vec2D(p.x + t * (q.x - p.x), l);
    }
}
