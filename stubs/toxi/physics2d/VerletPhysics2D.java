// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.physics2d;

import java.util.ArrayList;
import java.util.List;

import toxi.geom.Rect;
import toxi.geom.Vec2D;
import toxi.physics2d.behaviors.AttractionBehavior;

/** A world of Verlet particles moved by behaviours, slowed by drag and kept inside its bounds. */
public class VerletPhysics2D {
    List<VerletParticle2D> particles = new ArrayList<VerletParticle2D>();
    List<AttractionBehavior> behaviors = new ArrayList<AttractionBehavior>();
    float drag;
    Rect worldBounds;

    public void setDrag(float drag) {
        this.drag = drag;
    }

    public void setWorldBounds(Rect worldBounds) {
        this.worldBounds = worldBounds;
    }

    public void addParticle(VerletParticle2D p) {
        particles.add(p);
    }

    public void removeParticle(VerletParticle2D p) {
        particles.remove(p);
    }

    public void addBehavior(AttractionBehavior b) {
        behaviors.add(b);
    }

    public void removeBehavior(AttractionBehavior b) {
        behaviors.remove(b);
    }

    // One time step: behaviours add forces, then each particle keeps its velocity less the drag.
    public void update() {
        for (AttractionBehavior b : behaviors) {
            for (VerletParticle2D p : particles) {
                b.apply(p);
            }
        }
        for (VerletParticle2D p : particles) {
            Vec2D velocity = p.sub(p.prev).scaleSelf(1 - drag);
            p.prev.set(p);
            p.addSelf(velocity).addSelf(p.force);
            p.force.scaleSelf(0);
            if (worldBounds != null) {
                p.x = Math.max(worldBounds.x, Math.min(p.x, worldBounds.x + worldBounds.width));
                p.y = Math.max(worldBounds.y, Math.min(p.y, worldBounds.y + worldBounds.height));
            }
        }
    }
}
