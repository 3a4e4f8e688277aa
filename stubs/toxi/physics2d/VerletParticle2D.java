// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.physics2d;

import toxi.geom.Vec2D;

/** A particle whose velocity is the step from its previous position; it is its own position. */
public class VerletParticle2D extends Vec2D {
    Vec2D prev;
    Vec2D force = new Vec2D(0, 0);

    public VerletParticle2D(Vec2D pos) {
        super(pos);
        prev = new Vec2D(pos);
    }

    public void addForce(Vec2D f) {
        force.addSelf(f);
    }
}
