// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.geom.mesh2d;

import java.util.ArrayList;
import java.util.List;

import toxi.geom.Polygon2D;
import toxi.geom.Vec2D;

/**
 * The Voronoi diagram of the added points. Each cell starts as a square far outside all points
 * and is cut by the bisector of its point and every other point.
 */
public class Voronoi {
    List<Vec2D> points = new ArrayList<Vec2D>();

    public void addPoint(Vec2D p) {
        points.add(p);
    }

    // One cell a point, in the order the points were added.
    public List<Polygon2D> getRegions() {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Vec2D p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        float margin = 10 * Math.max(maxX - minX, maxY - minY) + 1000;

        List<Polygon2D> regions = new ArrayList<Polygon2D>();
        for (Vec2D p : points) {
            Polygon2D cell = new Polygon2D();
            cell.vertices.add(new Vec2D(minX - margin, minY - margin));
            cell.vertices.add(new Vec2D(maxX + margin, minY - margin));
            cell.vertices.add(new Vec2D(maxX + margin, maxY + margin));
            cell.vertices.add(new Vec2D(minX - margin, maxY + margin));
            for (Vec2D q : points) {
                if (q.x != p.x || q.y != p.y) {
                    cell = cutToNearSide(cell, p, q);
                }
            }
            regions.add(cell);
        }
        return regions;
    }

    // Keeps the part of the cell that is nearer to p than to q.
    Polygon2D cutToNearSide(Polygon2D cell, Vec2D p, Vec2D q) {
        float nx = q.x - p.x, ny = q.y - p.y;
        float mx = (p.x + q.x) / 2, my = (p.y + q.y) / 2;
        Polygon2D result = new Polygon2D();
        List<Vec2D> in = cell.vertices;
        for (int i = 0, num = in.size(); i < num; i++) {
            Vec2D a = in.get(i);
            Vec2D b = in.get((i + 1) % num);
            float da = (a.x - mx) * nx + (a.y - my) * ny;
            float db = (b.x - mx) * nx + (b.y - my) * ny;
            if (da <= 0) {
                result.vertices.add(a);
            }
            if ((da <= 0) != (db <= 0)) {
                float t = da / (da - db);
                result.vertices.add(new Vec2D(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y)));
            }
        }
        return result;
    }
}
