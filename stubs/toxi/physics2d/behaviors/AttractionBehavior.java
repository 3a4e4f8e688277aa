// Stand-in for toxiclibs, which no registry reached here serves: written from demo.java's calls.
package toxi.physics2d.behaviors;

import java.util.Random;

import toxi.geom.Vec2D;
import toxi.physics2d.VerletParticle2D;

/**
 * Pulls the other particles within the radius toward the attractor, harder the nearer they are;
 * a negative strength pushes them away. Jitter adds a random nudge of up to that size.
 */
public class AttractionBehavior {
    VerletParticle2D attractor;
    float radius, strength, jitter;
    Random random = new Random();

    public AttractionBehavior(VerletParticle2D attractor, float radius, float strength, float jitter) {
        this.attractor = attractor;
        this.radius = radius;
        this.strength = strength;
        this.jitter = jitter;
    }

    public void apply(VerletParticle2D p) {
        if (p == attractor) {
            return;
        }
        Vec2D delta = attractor.sub(p);
        float dist = (float) Math.sqrt(delta.x * delta.x + delta.y * delta.y);
        if (dist < radius) {
            delta.normalize().scaleSelf((1 - dist / radius) * strength);
            delta.addSelf(new Vec2D((random.nextFloat() * 2 - 1) * jitter, (random.nextFloat() * 2 - 1) * jitter));
            p.addForce(delta);
        }
    }
}
