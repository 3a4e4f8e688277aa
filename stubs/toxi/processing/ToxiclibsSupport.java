// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.processing;

import processing.core.PApplet;
import toxi.geom.Polygon2D;
import toxi.geom.Vec2D;

/** Draws geometry with the sketch's current fill and stroke. */
public class ToxiclibsSupport {
    PApplet app;

    public ToxiclibsSupport(PApplet app) {
        this.app = app;
    }

    public void circle(Vec2D center, float diameter) {
        app.ellipse(center.x, center.y, diameter, diameter);
    }

    public void polygon2D(Polygon2D poly) {
        app.beginShape();
        for (Vec2D v : poly.vertices) {
            app.vertex(v.x, v.y);
        }
        app.endShape(PApplet.CLOSE);
    }
}
