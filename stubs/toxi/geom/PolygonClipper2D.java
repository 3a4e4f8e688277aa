// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.geom;

/** Cuts a polygon down to a clipping region. */
public interface PolygonClipper2D {
    Polygon2D clipPolygon(Polygon2D poly);
}
