/*
 * JUnit tests that build the demo sketch off-screen through sketch() and drive its parts in the
 * order draw() joins them: loading assets and the wind sound, the moon icosphere, the breaking
 * disc and its shards, the tunnel effects, and the credit pages. Each test starts from a fresh
 * sketch and sets only the fields its part reads. Time-driven steps are reached by moving
 * startTime and effectStartTime back, so one draw() call sees that much time as passed. The
 * distance and area helpers measure the shards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;
import processing.core.PVector;
import toxi.geom.Polygon2D;
import toxi.geom.Rect;
import toxi.geom.Vec2D;
import toxi.physics2d.VerletPhysics2D;
import toxi.processing.ToxiclibsSupport;
import toxi.util.datatypes.BiasedFloatRange;

/**
 * The sketch's parts as draw() joins them. The P3D window can't open here, so each test gives the
 * sketch a Java2D canvas of the window's size, the data folder and what setup() sets for that part.
 */
public class demoTest {

    demo sketch() {
        demo d = new demo();
        // Pointing sketchPath at the working directory lets loadImage, loadStrings and loadFont
        // resolve names against the data folder below it.
        d.sketchPath = System.getProperty("user.dir");
        d.width = 1280;
        d.height = 720;
        d.g = new PGraphicsJava2D();
        d.g.setParent(d);
        d.g.setPrimary(false);
        d.g.setSize(d.width, d.height);
        // beginDraw opens the Java2D canvas so the parts' drawing and pixel reads have a target
        // without a window.
        d.g.beginDraw();
        return d;
    }

    @Test
    public void setupFindsItsFontTexturesShadersAndWind() {
        demo d = sketch();
        assertNotNull(d.loadFont("font.vlw"));
        for (String name : new String[] {"moonmap.jpg", "world32k.jpg", "icy_planet.jpg", "space.jpg"}) {
            assertTrue(name, d.loadImage(name).width > 0);
        }
        assertTrue(PApplet.join(d.loadStrings("shaderVert.glsl"), "\n").contains("PROCESSING_TEXLIGHT_SHADER"));
        assertTrue(PApplet.join(d.loadStrings("shaderFrag.glsl"), "\n").contains("texture2D"));

        d.setupAudio();
        d.switchSong(d.windsound);
        assertNotNull(d.song);
        assertSame(d.windsound, d.cursound);
    }

    @Test
    public void moonIsAUnitIcosphere() {
        demo d = sketch();
        demo.Icosahedron ico = d.new Icosahedron(d.subdivisionLevel);
        // 20 faces, each split in 4 five times, 3 vertices a triangle
        assertEquals(20 * 1024 * 3, ico.positions.size());
        for (PVector p : ico.positions) {
            // Every vertex must lie on the unit sphere, within 1e-4, after subdivision.
            assertEquals(1, p.mag(), 1e-4);
        }
    }

    @Test
    public void discBreaksIntoShardsInsideItThatFlyOutFadeAndEndThePart() {
        demo d = sketch();
        d.gfx = new ToxiclibsSupport(d);
        d.physics = new VerletPhysics2D();
        d.physics.setDrag(0.05f);
        d.physics.setWorldBounds(new Rect(0, 0, d.width, d.height));
        d.sade = new BiasedFloatRange(30, 100, 30, 0.6f);
        d.origin = new Vec2D(d.width / 2 + 4, d.height / 2 - 200);
        d.reset();
        demo.BreakCircle c = d.circles.get(0);

        // alone, the repelling disc stays where it was put
        for (int i = 0; i < 30; i++) {
            d.physics.update();
        }
        c.run(false);
        // The disc's particle must not drift during 30 physics steps with no other particle near
        // it.
        assertEquals(0, distance(c.pos, d.origin), 1e-3);

        d.shat_sound = false;
        c.run(true);
        assertEquals(d.numPoints, c.polys.size());
        double area = 0;
        for (Polygon2D shard : c.polys) {
            for (Vec2D v : shard.vertices) {
                assertTrue(distance(v, d.origin) <= c.radius + 1e-2);
            }
            area += area(shard);
        }
        // the shards cover the disc without overlapping; edges cut across the rim lose a little
        double disc = Math.PI * c.radius * c.radius;
        // The total is summed per shard with the shoelace helper, so it passes only if it stays
        // within 0.1% above the disc's area and no more than 30% below it.
        assertTrue("area " + area, area <= disc * 1.001 && area > disc * 0.7);

        float[] before = new float[c.polys.size()];
        for (int i = 0; i < before.length; i++) {
            before[i] = distance(c.polys.get(i).getCentroid(), c.impact);
        }
        // The check below expects one run to move each shard out from the impact point by exactly
        // its own speed, however far frameCount advanced.
        d.frameCount += 20;
        c.run(false);
        for (int i = 0; i < before.length; i++) {
            assertEquals(before[i] + c.speeds[i], distance(c.polys.get(i).getCentroid(), c.impact), 0.1);
        }
        assertEquals(254, c.alpha);

        // An alpha of 150 must record when the shard phase ends; a negative alpha must then drop
        // the disc from the list.
        c.alpha = 150;
        d.removeAddCircles();
        assertTrue(d.phase1end > 0);
        c.alpha = -1;
        d.removeAddCircles();
        assertTrue(d.circles.isEmpty());
    }

    @Test
    public void tunnelStepsThroughItsEffectsIntoTheCredits() throws InterruptedException {
        demo d = sketch();
        d.arial = d.createFont("Arial", 16, true);
        d.setupAudio();
        d.switchSong(d.windsound);
        d.setUpTunnel();
        d.selectTexture(0);
        d.fireballTexture = d.loadImage("fireball.png");
        d.fireballTextureBlur = d.loadImage("fireballblurr.png");
        d.balls = new ArrayList<demo.Ball>();

        // the shards were gone 1 ms after the start, and 5 s have passed since
        d.phase1end = 1;
        // With phase1end at 1, the sleep lasts until millis() reaches 5002, so draw() sees 5001 ms
        // since the shards were gone.
        Thread.sleep(Math.max(0, 5002 - d.millis()));
        d.draw();
        assertTrue(d.phase2);
        assertFalse(d.phase1);
        assertNotNull(d.fft);

        // at full brightness, away from the centre, the tunnel shows its texture
        d.effectStartTime = d.millis() - 17000;
        d.draw();
        // The texture's first texel and the tunnel's top-left pixel are compared on red and blue,
        // each within 2.
        int texel = d.textureImg.pixels[0];
        int shown = d.tunnelEffect.get(0, 0);
        assertEquals(d.red(texel), d.red(shown), 2);
        assertEquals(d.blue(texel), d.blue(shown), 2);

        int[] switchAt = {30000, 40000, 60000, 90000, 100000, 120000};
        for (int status = 1; status <= 6; status++) {
            // Each startTime lies 1 ms past its switch time, so draw() must select status n and
            // tunnelTextures[n]; for example, status 3 is checked 60001 ms after the start.
            d.startTime = d.millis() - switchAt[status - 1] - 1;
            d.draw();
            assertEquals(status, d.effectStatus);
            assertSame(d.tunnelTextures[status], d.textureImg);
        }
        // the hole has filled
        d.effectStartTime = d.millis() - 20000;
        d.draw();
        assertFalse(d.phase2);
        assertTrue(d.phase3);
    }

    @Test
    public void creditsLoadTheGalaxyAndEveryPage() {
        demo d = sketch();
        d.setup_credit();
        assertEquals(1800, d.bg.width);
        // The loop index is the field imagecounter itself, because updateImage reads it to choose
        // which page to load.
        for (d.imagecounter = 0; d.imagecounter < d.texts.length; d.imagecounter++) {
            d.updateImage();
            assertTrue(d.texts[d.imagecounter], d.credit_image.width > 0);
        }
    }

    static float distance(Vec2D a, Vec2D b) {
        // The distance is computed in double by hypot and then narrowed to float.
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * Shoelace formula: the unit square (0,0),(1,0),(1,1),(0,1) gives cross terms 0+1+1+0=2, so
     * the area is 1; the absolute value makes the winding direction irrelevant.
     */
    static double area(Polygon2D p) {
        double sum = 0;
        for (int i = 0, n = p.vertices.size(); i < n; i++) {
            Vec2D a = p.vertices.get(i), b = p.vertices.get((i + 1) % n);
            sum += a.x * b.y - b.x * a.y;
        }
        return Math.abs(sum) / 2;
    }
}
