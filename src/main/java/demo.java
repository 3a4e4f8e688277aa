/*
 * Runs a timed, three-phase audiovisual sketch on a P3D canvas. Phase one shows textured spheres
 * that rotate and sink under a black fade, then a Verlet-held white circle that shatters into
 * Voronoi shards. Phase two shows a lookup-table tunnel that reacts to FFT bins, with fireballs
 * flying toward its centre and text scrolling over it. Phase three shows rotating credit cards and
 * then quits. draw() picks the phase each frame from the phase1, phase2 and phase3 flags and
 * millis() stamps, so nearly all state sits in fields shared between methods. setup() must build
 * the physics world, the meshes, the tunnel tables and Minim before the first frame.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;
import ddf.minim.analysis.FFT;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PShape;
import processing.core.PVector;
import processing.opengl.PShader;

import toxi.geom.Polygon2D;
import toxi.geom.PolygonClipper2D;
import toxi.geom.Rect;
import toxi.geom.SutherlandHodgemanClipper;
import toxi.geom.Vec2D;
import toxi.geom.mesh2d.Voronoi;
import toxi.physics2d.VerletParticle2D;
import toxi.physics2d.VerletPhysics2D;
import toxi.physics2d.behaviors.AttractionBehavior;
import toxi.processing.ToxiclibsSupport;
import toxi.util.datatypes.BiasedFloatRange;
import toxi.util.datatypes.FloatRange;

/**
 * Processing calls setup once and then draw every frame; the inner classes Ball and BreakCircle
 * read outer fields such as width, physics, gfx and numPoints directly.
 */
public class demo extends PApplet {

/*****************************************/
/* Variables for third part or thankyou. */
/*****************************************/
PImage credit_image;
/**
 * Credits backdrop, resized to 1800 by 1800 in setup_credit and rotated about the window centre.
 */
PImage bg;
/**
 * Right and left x edges of each credit quad; credit_x2 is the left edge at -100.
 */
int credit_x = 100;
int credit_x2 = -100;
/**
 * Rotation in radians of the credits backdrop, raised by 0.001 each frame.
 */
float credit_counter = 0.0f;
/**
 * Y rotation of the credit quads; rotatee adds 0.001 per call and resets it to 0 when it moves to
 * the next card.
 */
float kulma = 0.0f;
/**
 * Index of the credit card on screen; rotatee stops advancing it at 2.
 */
int imagecounter = 0;
/**
 * Card images in show order; updateImage loads texts[imagecounter].
 */
String texts[] = {"thank.png", "musicaut.png", "info.png"};
/**
 * True until the first phase-three frame, which loads the credit assets and the end track once.
 */
boolean initiate = true;
/***************************************/
/* Variables for VerletPhysics circles */
/***************************************/
ArrayList<BreakCircle> circles = new ArrayList<BreakCircle>();                  // Array for circles

/**
 * One shared world: each BreakCircle constructor adds its particle and repulsion behaviour here,
 * and Break or reset removes them.
 */
VerletPhysics2D physics;                                                            // Physics object

/**
 * Draws toxiclibs shapes (circles, polygons) through this sketch's renderer.
 */
ToxiclibsSupport gfx;
/**
 * Set in setup to a biased range from 30 to 100 centred on 30; removeAddCircles picks new radii
 * from it.
 */
FloatRange sade;                                                                    // Radius range

Vec2D origin;                                                                       // Center of the circle and where it shatters from
Vec2D mouse;

int maxCircles = 1;                                                                 // Option for having multiple circles
int numPoints = 70;                                                                // Number of Voronoi points
int minSpeed = 2, maxSpeed = 20;                                                    // Setting the speed range of the falling shards

/**
 * Turns true when the sphere's x rotation reaches -22; from then on yks_part may draw and break
 * the circle, and start holds that moment.
 */
boolean display_sphere = false;

/****************************/
/* Variables for 3D phase 1 */
/****************************/

PShape moon;                        // Moon
PShape earth;                       // Earth
PShape icyearth;

/**
 * At 6, each of the 20 faces is split five times, giving 20 × 4^5 = 20,480 triangles per sphere.
 */
int subdivisionLevel = 6;           // Level of subdivision of icosahedron
/**
 * Uniform scale applied in phaseOne to the unit-radius spheres.
 */
float moonZoom = 500;               // Zooming into the moon
/**
 * Cleared for good when the shards break, after which phaseOne calls resetShader.
 */
boolean useShader = true;           // Shader effect used or? Turn this off when necessary
/**
 * draw tests phase3 first, so it overrides the other two flags; phase1 runs yks_part and phase2
 * runs the tunnel.
 */
boolean phase1 = true;
boolean phase2 = false;
boolean phase3 = false;
/**
 * 0 until the shards fade; after that it holds the last millis() stamp set by removeAddCircles,
 * and draw starts phase two 5000 ms later.
 */
int phase1end = 0;

/**
 * Only x changes; phaseOne multiplies it by moonRotationSpeed to get radians, so -22 means -0.44
 * rad.
 */
PVector moonRotation = new PVector();
/**
 * Step added to moonRotation; phaseOne sets x to -0.04 or -0.1 per frame.
 */
PVector moonVelocity = new PVector();
float moonRotationSpeed = 0.02f;

/**********************************/
/* Vairables for fade out effect */
/********************************/

PImage space;
/**
 * Alpha of the black overlay drawn by fadeIn: it rises 2 per frame until above 250, then falls 1
 * per frame and stops at 150.
 */
int opacity = 0;
/**
 * Set once opacity passes 220; after that the icy sphere is hidden as soon as moonRotation.x
 * reaches -40.
 */
boolean changeTexture = false;

/**
 * op drives the rising part of the opacity ramp and opback the falling part; they swap once, when
 * opacity passes 250.
 */
boolean op = true, opback = false;

/**
 * millis() when display_sphere first turned true; the circle breaks 5000 ms later.
 */
int start = 0;
/**
 * Alpha for fade() at the end of phase one: held at 100 while a shard fades, then raised by 2 each
 * frame.
 */
int op2 = 0;
PShader shader;
/**
 * Translation of the sphere centre in phaseOne, first (640, 820) in a 1280 by 720 window; korkeus
 * grows to height + 600 as the sphere sinks, and fade and fadeIn size their covering rectangle
 * from both.
 */
int leveys;
int korkeus = 0;

/*****************************/
/* Variables for music track */
/*****************************/

String windsound =  "wind.mp3";
/**
 * Audio files: windsound plays from setup, shatter when the circle breaks, music during the tunnel
 * and endmusic with the credits.
 */
String shatter = "shatter.mp3";
String music = "cosmoride.mp3";
String endmusic = "endmusic.mp3";
/**
 * File now playing; switchSong compares against it to avoid reloading the same track.
 */
String cursound = "";
boolean shatterPlayed = false;

/***********************************************/
/* Texts, graphics and their movement etc etc. */
/***********************************************/

PFont ff;
PImage ww;
/**
 * PVector pixel positions filled by scan; yks_part draws a small box at each one.
 */
ArrayList positions = new ArrayList();


/*************************************/
/* TUNNEL EFFECT */
/***********************************/

// the sound

Minim minim;
/**
 * Player for the current track; setupFFT sizes fft from it, so a new player needs a new FFT.
 */
AudioPlayer song;
/**
 * Created in setupFFT; draw feeds it the mix every tunnel frame.
 */
BeatDetect beat;
FFT fft;

int x, y, radius;

// the tunnel
// each tunnel effect has its own graphics object to draw on
PGraphics[] tunnelEffects;
// tunnel textures
PImage[] tunnelTextures;
// precalculated values
int[][][] distanceTables;
/**
 * One distance table and one angle table per tunnel texture, built by loadTexture and indexed by
 * texture number.
 */
int[][][] angleTables;
int[][][] shadeTables;
/**
 * Tables, texture and buffer of the texture chosen by selectTexture; drawTunnelEffect reads only
 * these.
 */
int[][] distanceTable, angleTable, shadeTable;
PImage textureImg;
PGraphics tunnelEffect;
/**
 * Size of the tunnel buffer: 600 by 450 at the default effect resolution.
 */
int twidth, theight;

//tunnel time control
int startTime;
/**
 * Tunnel stage, 0 to 7; it picks the colouring branch and whether fireballs are shot.
 */
int effectStatus;
/**
 * Raised by one at each stage change and reset to 0 at stage 7.
 */
int tunnelTextureIndex;

// ball shoot timers
int shootTimer1;
int shootTimer2;
// the balls
ArrayList<Ball> balls;
/**
 * Both images are drawn over each other for every Ball.
 */
PImage fireballTexture;
PImage fireballTextureBlur;

//effect resolution (must be smaller than of size sketch) 
int effectResolutionX = 600;
/**
 * In a 1280 by 720 window these give the buffer-to-window ratios 1280/600 ≈ 2.13 and 720/450 =
 * 1.6.
 */
int effectResolutionY = 450;

/**
 * millis() when the current tunnel stage began; intensityMul, holefactor, ball shooting and the
 * end of stage 6 are timed from it.
 */
int effectStartTime = 0;

/*************************************************/
/*************************************************/
// LOAD TUNNEL TEXTURES AND CREATE THE LOOK UP TABLES
public void loadTexture(String filename, int index) {
    // load the texture
    tunnelTextures[index] = loadImage(filename);
    // create new graphics object
    tunnelEffects[index] = createGraphics(effectResolutionX, effectResolutionY);

    // get width and height
    twidth = tunnelEffects[index].width;
    // Each texture gets its own buffer at the effect resolution, and twidth and theight are read
    // back from that buffer; at 600 by 450 the tables are 1201 by 901, so drawTunnelEffect can
    // slide a 600 by 450 window over them.
    theight = tunnelEffects[index].height;
    // calculate texture size multiplier
    float texSizeMul = 32;

    // create tables of calculated UV coordinates
    distanceTables[index] = new int[2*twidth+1][2*theight+1];
    angleTables[index]    = new int[2*twidth+1][2*theight+1];
    // The loops cover a grid twice the buffer size, centred on (twidth, theight), so each stored
    // value describes a cell's offset from that centre; the extra last row and column keep their
    // default 0.
    for (int x=0; x<twidth*2; x++) {
        for (int y=0; y<theight*2; y++) {
            // The distance term is 32 times the texture height divided by the cell's radius from
            // the centre, so it grows toward the centre. For a 256 px tall texture, a cell 64 px
            // out gets 32 × 256 / 64 = 128 and one 8 px out gets 1024. At the exact centre the
            // float division gives infinity, which the int cast turns into Integer.MAX_VALUE.
            int distance = (int)(texSizeMul * tunnelTextures[index].height/sqrt((x-  twidth) * (x-  twidth) + (y-  theight) * (y-  theight)));
            // atan2 gives -PI..PI, so the direction around the centre maps to -width/2..width/2 of
            // the texture: -256..256 for a 512 px wide image. drawTunnelEffect adds a spin offset
            // and wraps the result with %.
            int angle = (int)(0.5f * tunnelTextures[index].width * atan2(y-theight, x-twidth)/PI);

            // store this value
            distanceTables[index][x][y] = distance;
            angleTables[index][x][y] = angle;
        }
    }
}

// Select a tunnel texture to be displayed
public void selectTexture(int index) {
    // get the graphics references
    textureImg      = tunnelTextures[index];
    // Switches buffer, texture and tables together; index must be one that loadTexture has filled,
    // 0 to 6 here.
    tunnelEffect    = tunnelEffects[index];

    // get the table references
    distanceTable   = distanceTables[index];
    angleTable      = angleTables[index];

    // get width and height
    twidth = tunnelEffects[index].width;
    theight = tunnelEffects[index].height;
}

// SETUP TUNNEL
public void setUpTunnel() {


    // setup new tables
    tunnelTextures = new PImage[8];
    // Eight slots are allocated and indices 0 to 6 are filled below; drawTunnelEffect steps
    // through 0 to 6 and then returns to 0.
    tunnelEffects = new PGraphics[8];

    // setup calculation tables (for faster execution)
    distanceTables      = new int[tunnelEffects.length][][];
    angleTables         = new int[tunnelEffects.length][][];
    shadeTables         = new int[tunnelEffects.length][][];
    // load textures
    loadTexture("demo3.jpg", 0);
    // The load order fixes which image each stage uses: index n is shown during stage n, and stage
    // 7 reuses index 0. Each call computes two full tables, about a million cells each at 1201 ×
    // 901.
    loadTexture("test51.jpg", 1);
    loadTexture("test23.png", 2);
    loadTexture("test37.jpg", 3);
    loadTexture("test63.jpg", 4);
    loadTexture("test33.jpg", 5);
    loadTexture("test81.jpg", 6);
}





/*************************************************************/
/* Texts, graphics and their movement etc etc etc etc etc etc.
/************************************************************/
String headlines[] = {
    "Studies show that the best time to code is 4 am.",
    "Everyone should watch Future Crew's Unreal.",
    "Is someone even reading these?",
    "HELP. I'm trapped in North Korea!"
};

/**
 * displayRoll draws these one below another, each 100 px right and 70 px down from the previous
 * one.
 */
String thanks[] = {
    "Greetings to ZENITH!",
    "Greetings to quasar",
    "Greetings to marble",
    "Greetings to everyone else!",
};

/**
 * displayIntro slides each word in from the left, then leaves it at x 640, one line lower per
 * word.
 */
String intro[] = {
    "ROCKET",
    "INTO",
    "DANGER",
    "AWESOME POWAH!",
    "KESTREL & ORBIT"
};


PFont arial;
/**
 * X of the current headline; it starts at the right edge and moves 15 px left per frame.
 */
float head_x;
/**
 * Headline being scrolled; it wraps to 0 after the last one.
 */
int index = 0;

/**
 * Rotation in radians of the thanks block; it wraps to 0 once above 6.1.
 */
float theta;

int rollindex = 0;

/**
 * millis() when phase two began; draw's text schedule is measured from it.
 */
int zero = 0;

/**
 * Current x of the sliding intro word, and the index of that word.
 */
int intro_x = 0;
int intro_index = 0;

/**
 * True until the break; it flips once, so the shatter sound and break happen a single time, and
 * removeAddCircles reads it to know the break has happened.
 */
boolean shat_sound = true;

/**
 * millis() at the first credits frame.
 */
int exittimer = 0;



/**
 * Builds everything the three phases need before the first draw: fonts, the physics world and
 * first circle, three textured spheres, the shader, Minim with the wind track, all tunnel tables
 * and the fireball textures. reset needs physics, sade and origin already set, and switchSong
 * needs minim.
 */
public void setup() {

    /**********************/
    /* Start of 3D phase. */
    /**********************/
    size(1280, 720, P3D);
    smooth();
    noStroke();
    // Font for Rolling text


    arial = createFont("Arial", 16, true);
    // Headlines start just past the right edge.
    head_x = width;





    /*********************/
    /* Setup for VerletPhysics */
    /**************************/
    ff = loadFont("font.vlw");
    gfx = new ToxiclibsSupport(this);

    // instantiate new verlet physics world
    physics = new VerletPhysics2D();

    // Drag damps particle velocity on each physics update.
    physics.setDrag(0.05f);
    // hus physics bounds to sketch size
    physics.setWorldBounds(new Rect(0, 0, width, height));

    // range settings for random vertex positions in a unit circle
    // sade means Radius in finnish.
    sade = new BiasedFloatRange(30, 100, 30, 0.6f);
    // start circles center point
    origin = new Vec2D(width / 2 + 4, height / 2 - 200);
    // Fill the ArrayList with circles and add circles to physics as particles.
    reset();




    /*************************/
    /* Setup for 3D phase 1  */
    /************************/

    moon = createIcosahedron(subdivisionLevel, "moonmap.jpg" );
    // Each sphere is a separate subdivided icosahedron of 61,440 vertices with its own texture.
    // textureMode(NORMAL), set inside createIcosahedron, stays in force for the credit quads
    // later.
    earth = createIcosahedron( subdivisionLevel, "world32k.jpg");
    icyearth = createIcosahedron( subdivisionLevel, "icy_planet.jpg");

    space = loadImage("space.jpg");
    // background(space) needs an image of exactly the window size.
    space.resize(width, height);
    // Fragment and vertex shaders bound in phaseOne while useShader is true.
    shader = loadShader("shaderFrag.glsl", "shaderVert.glsl");
    translate(width / 2, height + 100);
    // Sphere centre: horizontally centred and 100 px below the bottom edge.
    leveys = width / 2;
    korkeus = height + 100;
    phase1 = true;
    phase2 = false;

    /*************************/
    /* Setup for Sound    */
    /************************/
    setupAudio();
    // Starts the wind track; this only works because setupAudio has created minim just before.
    switchSong(windsound);




    /*************************/
    /* Setup for TUNNEL EFFECT    */
    /************************/
    setUpTunnel();

    // The tunnel opens on texture 0 as stage 0, so effectStatus and tunnelTextureIndex start
    // equal.
    tunnelTextureIndex = 0;
    selectTexture(tunnelTextureIndex);
    effectStatus = tunnelTextureIndex;

    // Balls
    fireballTexture = loadImage("fireball.png");
    fireballTextureBlur = loadImage("fireballblurr.png");
    // Ball.display draws both fireball images at one size, so the blurred image is matched to the
    // plain one here.
    fireballTextureBlur.resize(fireballTexture.width, fireballTexture.height);

    balls = new ArrayList<Ball>();
    shootTimer2 = 0;
    shootTimer1 = 0;
}
/**************************************************/
/* FUNCTIONS OF COOL MUSICAL FUNCTIONALITY        */
/************************************************/


// Setup for AudioPlayer
public void setupAudio() {
    // Every later load and stop goes through this one Minim object, which is given the sketch so
    // it can find the audio files.
    minim = new Minim(this);
}

public void setupFFT() {

    // The FFT size must match the player's buffer size, so this runs again after each track that
    // is analysed.
    fft = new FFT(song.bufferSize(), song.sampleRate());
    // Sets up log-spaced averages (lowest octave 22 Hz, 3 bands per octave); drawTunnelEffect
    // reads raw bins with getBand, which this setting does not change.
    fft.logAverages(22, 3);
    beat = new BeatDetect();
    // For BeatDetect, the sensitivity is the shortest gap in milliseconds between reported beats.
    beat.setSensitivity(13);
}

/**
 * Closes the old player, then loads and plays the new file, and builds the FFT when the tunnel
 * track arrives; if the file is already current it does nothing.
 */
public void switchSong(String s) {

    // This compares by reference, so callers must pass the String fields themselves (windsound,
    // shatter, music, endmusic). An equal string built elsewhere counts as different. Once shatter
    // has played, shatterPlayed blocks every later switch.
    if (s != cursound && !shatterPlayed) {
        // song is null on the first call, so there is nothing to close.
        if (song != null) song.close();
        song = minim.loadFile(s);

        song.play();
        print("soundi luotu   " + s +"\n");
        cursound = s;
        // After this, every switchSong call returns unchanged; draw loads the tunnel and end
        // tracks through minim directly.
        if (s == shatter) {
            shatterPlayed = true;
        }
        if (s == music) {
            setupFFT();
            print("FFT luotu\n");
        }
    }
}

// Function for creating text images for scanning them.
public PImage crImage(String text) {

    // Renders one line of text, centred, in a 400 by 20 offscreen buffer using the ff font, with
    // fill 250 on a 255 background.
    PGraphics g = createGraphics(400, 20, JAVA2D);

    g.beginDraw();

    g.background(255);

    g.fill(250);

    g.textAlign(CENTER);

    g.textFont(ff, 16);
    g.text(text, 0, 0, 400, 20);
    g.endDraw();

    PImage i = createImage(400, 20, RGB);
    // copy() moves the pixels into a standalone RGB image, so the result no longer depends on g.
    i.copy(g, 0, 0, 400, 20, 0, 0, 400, 20);
    return i;
}


/**
 * Clears positions, then walks a grid the size of ww over the sketch canvas with get(x, y),
 * storing each pixel whose colour differs from 0xFFFEFEFE.
 */
public void scan() {
    positions.clear();
    for (int x = 0; x < ww.width; x++) {
        for (int y = 0; y < ww.height; y++) {
            int c = get(x, y);
            if (c != 0xFFFEFEFE) {

                positions.add( new PVector(x, y, 0));
            }
        }
    }
}

/**
 * Draws a fixed red string at the window centre, inside its own push and pop.
 */
public void intro() {

    pushMatrix();

    fill(255, 0, 0);
    textSize(50);

    text("HIHIHII", width / 2, height / 2);


    popMatrix();








}



/*****************/
/* Scrolling text*/
/*****************/
public void displayRoll() {

    // Draws the thanks lines as a diagonal block around the window centre, rotated by theta. The
    // translate and rotate are not wrapped in pushMatrix, so anything drawn after this in the same
    // frame inherits them.
    textFont(arial, 40);

    translate(width / 2, height / 2);

    rotate(theta);      // Rotate scroll

    textAlign(CENTER);

    for (int i = 0; i < thanks.length; i++) {


        text(thanks[i], -200 + i * 100, -100 + i * 70);
    }

    // 6.1 is just below 2 × PI (about 6.283); at 0.05 per frame the block wraps after about 123
    // frames, slightly short of a full turn.
    if (theta > 6.1f) {
        theta = 0;
        scale(2);
    }

    theta += 0.05f;







}


/*****************/
/* Intro text*/
/*****************/
public void displayIntro() {

    pushMatrix();
    textFont(arial, 50);
    fill(255, 255, 50);
    rotate(-0.3316f);
    for (int i = 0; i < intro_index +1; i++) {
        if (i == intro_index)
            text(intro[intro_index], intro_x, 350 + i *40);

        if (i < intro_index)
            text(intro[i], 640, 350 + i *40);

    }
    // At 15 px per frame a word passes 640 after 43 frames (43 × 15 = 645); the next word then
    // starts, and after the fifth the list restarts with one word.
    intro_x += 15;

    if (intro_x > 640) {
        intro_x = 0;
        intro_index = (intro_index +1)%intro.length;
    }

    popMatrix();
}


/*****************/
/* Head lines    */
/*****************/
public void displayHeadlines() {
    // Scrolls one headline along y 700 from the right edge to the left. It is replaced only once
    // its full textWidth in the current font has left the screen.
    textFont(arial, 36);
    textAlign(LEFT);

    // Putting some yellow on the screen
    fill(255, 255, 0);
    // Display headlines
    text(headlines[index], head_x, 700 );
    // Here is movement
    head_x -= 15;
    // Get text width
    float w = textWidth(headlines[index]);
    // If x coordinate is less than negative text width, then push it out to the right
    if (head_x < -w) {
        head_x = width;
        index++;
        // If all headlines have been shown,
        // start again from the beginning.
        if (index >= headlines.length) {
            index = 0;
        }
    }
}

/**
 * Picks the phase for this frame. The phase-one exit check runs before phase two draws, so the
 * tunnel appears on the same frame that phase1 is cleared.
 */
public void draw() {

    if (phase3) {
        if (initiate) {
            // First credits frame: loads the cards and the end track once and starts the exit
            // timer; the track goes through minim directly because switchSong stays locked after
            // the shatter sound.
            setup_credit(); initiate = false;

            song = minim.loadFile(endmusic);                       //End music
            song.play();
            exittimer = millis();
        }
        // Quits 32 s after the credits start.
        if (millis() - exittimer > 32000) {
            exit();
        }
        drawCredit();
    }


    else {

        // Leaves phase one 5 s after phase1end last changed. phase1end is 0 until a shard fades,
        // and removeAddCircles refreshes it every frame while a fading shard exists, so the delay
        // counts from when the last one is removed; !phase2 makes this run once.
        if (phase1end > 0 && (millis() - (phase1end + 5000)) > 0 && !phase2) {
            phase1 = false;
            phase2 = true;
            zero = millis();
            // The text schedule (zero) and the tunnel stage clocks (startTime, effectStartTime)
            // all restart here.
            startTime = zero;
            effectStartTime = millis();

            // Closes the current player and loads the tunnel track directly, bypassing switchSong,
            // then builds an FFT for the new buffer size.
            song.close();
            song = minim.loadFile(music);                       //Tunnel music
            song.play();
            setupFFT();
        }
        if (phase2) {
            // Analysis runs on this frame's output buffer before drawing, so every getBand call in
            // drawTunnelEffect sees the current spectrum.
            fft.forward(song.mix);
            beat.detect(song.mix);
            drawTunnelEffect();
            // Scrolling text 1
            if (millis() - zero < 13200) {
                // Relative to zero: intro words for the first 13.2 s, headlines from 13.2 s to 42
                // s, the rotating thanks from 42 s to 50 s, nothing after that.
                displayIntro();
            }

            if (millis() - zero > 13200 && millis() - zero < 42000)
                displayHeadlines();

            // Scrolling text2
            if (millis() - zero > 42000 && millis() - zero < 50000) {
                displayRoll();
            }
        }


        if (phase1) {

            yks_part();

            // removeAddCircles resets op2 to 100 each frame while a shard fades, so the overlay
            // holds at 102 until the last shard is gone, then climbs 2 per frame toward opaque.
            if (phase1end > 0) {
                op2 += 2;
                fade(op2);
            }
        }
    }
}






/************************/
/* Fade to black        */
/**********************/
public void fade(int opper) {

    // Covers the view with black at alpha opper, using a rectangle from (-leveys, -korkeus) five
    // times their size, e.g. from (-640, -1320) to 3200 by 6600 once the sphere has sunk.
    fill(0, 0, 0, opper);
    rect(-leveys, -korkeus, leveys * 5, korkeus * 5);
}






/****************************************************/
/* FIRST PART 3D PART ONE AND PHYSICS MAGIC UNFOLDS */
/*****************************************************/
public void yks_part() {

    // Draws one frame of phase one: it updates the fade ramp, draws the space backdrop, the
    // spheres and the black overlay, then the breakable circle once the rotation is far enough,
    // and finally any scanned points.
    if (op) opacity += 2;

    if (opback) {
        opacity--;
        if (opacity < 150) {
            opacity = 150;
        }
    }
    if (opacity > 220) {
        changeTexture = true;
    }
    if (opacity > 250) {
        op = false;
        opback = true;
    }
    background(space);
    // 60° vertical field of view at the window aspect ratio; the far plane at 1,000,000 lies far
    // beyond the 500-unit sphere radius.
    perspective(60 * DEG_TO_RAD, (float)width / height, .1f, 1000000);
    pushMatrix();

    // phaseOne leaves the sphere transform (translation, scale 500 and rotation) on the stack, so
    // the shapes below are drawn in that space until the outer popMatrix.
    phaseOne();                 // First 3D part
    pushMatrix();
    // Moves 5 units along the rotated z axis, which is 2500 px after the scale of 500.
    translate(0, 0, -5);
    if (!changeTexture) {

        shape(icyearth);
    }
    else {

        // After changeTexture, the icy sphere vanishes once moonRotation.x reaches -40, the same
        // point at which the circle starts to be drawn.
        if (moonRotation.x > -40)

            shape(icyearth);
    }
    popMatrix();

    // The window title shows the frame rate, the current x rotation and the start stamp.
    frame.setTitle(" " + (int)frameRate + " " + moonRotation.x + " " + start);
    // The moon disappears once korkeus reaches its cap of height + 600, that is, once phaseOne has
    // finished sinking it.
    if (korkeus < height + 600) shape(moon);                  // Showing moon here

    /********************************************/
    /* Drawing fade to black over the moon.     */
    /******************************************/
    pushMatrix();
    translate(0, 0, 1);
    // The overlay sits at z +1 inside the sphere transform, so its rectangle is also scaled by
    // 500.
    fadeIn();

    popMatrix();

    popMatrix();




    /********************************************/
    /* Physics particles for moon breaking.     */
    /******************************************/
    if (display_sphere && (moonRotation.x < -40)) {              // When to start drawing circles?

        // Each frame: prune faded circles, step the physics, then run each circle.
        pushMatrix();
        translate(0, 0, -1);
        removeAddCircles();
        physics.update();                   // update physics
        for (BreakCircle c : circles) {      // loop through circles
            // break the shards once, 5 seconds after the sphere appears

            if (millis() - start > 5000 && shat_sound) {
                // Fires on the first frame at least 5000 ms after start. It plays the shatter
                // sound, switches the shader off for good and breaks the circle being visited;
                // continue skips that circle's normal run, and shat_sound stops any repeat.
                shat_sound = false;
                switchSong(shatter);
                useShader = false;
                c.run(true);
                continue;
            }
            c.run(false);               // draw circle
        }
        popMatrix();
    }




    // Cycle through set of positions and draw the boxes
    for (int i = 0; i <positions.size() -1; i++) {
        // Each scanned point becomes a 1 by 1 by 5 box, shifted 100 px right and down and tilted
        // -1.5 rad about X.
        PVector v = (PVector)positions.get(i);
        pushMatrix();
        translate(v.x + 100, v.y + 100, 0);
        rotateX(-1.5f);

        noStroke();
        fill(200);
        box(1, 1, 5);
        popMatrix();
    }
}


public void keyPressed() {

}

/*************************************************/
/* Let amount of shards to accumulate       */
/********************************************/
public void removeAddCircles() {

    // Walks backwards, so removing index i does not skip the next circle. After the break, a
    // circle whose alpha is below 200 stamps phase1end and sets op2 each frame, and one whose
    // alpha is negative is removed. With maxCircles at 1 the refill test is size < 0, so no circle
    // replaces it and the list ends up empty.
    for (int i = circles.size() - 1; i >= 0; i--) {

        if (circles.get(i).alpha < 200 && !shat_sound) {
            phase1end = millis();
            op2 = 100;

        }
        if (circles.get(i).alpha < 0) {
            circles.remove(i);
            if (circles.size() < maxCircles - 1) {
                circles.add(new BreakCircle(origin, sade.pickRandom()));
                circles.add(new BreakCircle(origin, sade.pickRandom()));
            }
        }
    }
}
// Create into the sphere wc.radius sized breakable shapes.

public void reset() {
    // remove all particles/behaviors from physics
    for (BreakCircle c : circles) {
        // Unregisters each old circle's particle and behaviour before clearing the list, then adds
        // one circle of radius 110 at origin.
        physics.removeParticle(c.vp);
        physics.removeBehavior(c.abh);
    }
    circles.clear();

    circles.add(new BreakCircle(origin, 110));
}







// function for drawing the white circle
public void drawEllipse() {

    // Draws a white 100 px circle, centred 400 px above the bottom edge.
    fill(255);
    ellipse(width / 2, height - 400, 100, 100);
}

// TRansparent rectangle which fills the whole screen
public void fadeIn() {

    // The same black cover as fade, but drawn inside the sphere transform at the opacity ramp kept
    // by yks_part.
    fill(0, 0, 0, opacity);
    rect(-leveys, -korkeus, leveys * 5, korkeus * 5);
}


/** Function: Drawing moon **/
public void phaseOne() {

    // Sets up the sphere transform and advances its rotation. x moves -0.04 per frame until -10
    // (250 frames), then -0.1. Below -10 the sphere also sinks 5 px per frame until korkeus
    // reaches height + 600 (100 frames from 820 to 1320), and after that the rotation keeps
    // advancing even past -22.
    if (phase1) {

        if (moonRotation.x < -10) {
            korkeus += 5;
            if (korkeus >= height + 600) {
                korkeus = height + 600;
                moonVelocity.x = -0.1f;
                moonRotation.add(moonVelocity);
            }
        }
        translate(leveys, korkeus);
        scale(moonZoom);

        // While the shader is on, a white point light is set before the shader is bound; after the
        // break, resetShader restores the default each frame.
        if (useShader) {

            pointLight(255, 255, 255, width / 2, -height / 2, 10);

            shader(shader);
        }
        else
            resetShader();

        if (moonRotation.x > -10) {
            moonVelocity.x = -0.04f;
        }
        else
            moonVelocity.x = -0.1f;
        // The normal step stops at -22; reaching it turns display_sphere on and records start only
        // on the first such frame.
        if (moonRotation.x > -22) {
            moonRotation.add(moonVelocity);
        }
        else {
            if (!display_sphere)
                start = millis();
            display_sphere = true;
        }
        // -22 × 0.02 = -0.44 rad; -40 × 0.02 = -0.8 rad.
        rotateX(moonRotation.x * moonRotationSpeed);
        rotateY(moonRotation.y * moonRotationSpeed);
    }
}



//****************************************//
/** Function: Zooming in                 **/
/*****************************************/

public void zoomIn() {

    // Enlarges the sphere scale by 10 per call.
    moonZoom += 10;
}


// =================================================================================
// SIZE UP / SCALE THE TEXTURE
// =================================================================================

public int getZoomSpeed(int elapsed, float sec) {
    // Offset along the distance axis: 100 plus a fifth of the texture width per second since the
    // sketch started. For a 512 px wide texture at 10 s: 100 + 102.4 × 10 = 1124.
    int minZoomSpeed = 100;
    float maxZoomSpeed = textureImg.width*0.2f;
    return (int)(minZoomSpeed + maxZoomSpeed *sec);
}


public int getSpinSpeed(int elapsed, float sec) {

    // Offset along the angle axis: 300 plus 0.15 of the texture height per second, e.g. 300 + 76.8
    // × 10 = 1068 for a 512 px tall texture at 10 s.
    int minSpinSpeed = 300;
    float maxSpinSpeed = textureImg.height*0.15f;
    return (int)(minSpinSpeed + maxSpinSpeed *sec);
}

/**
 * Set when the final gain fade starts, so shiftGain is called only once.
 */
boolean fademusic = false;
/**
 * Radius of the dark hole in stage 6, in the same half-scale units as difx and dify.
 */
float holeRad = 10.0f;


/**
 * Renders the tunnel pixel by pixel from the lookup tables, stretches it over the window and draws
 * the fireballs on top. First it advances the stage: stages 1 to 6 start 30, 40, 60, 90, 100 and
 * 120 s after startTime, stage 7 at 140 s and phase three at 160 s. The else-if chain allows one
 * change per frame.
 */
public void drawTunnelEffect() {

    // pass time
    int elapsed = millis()-startTime;

    // switch between effects/textures at fixed times
    if ((millis()-startTime > 30000) && effectStatus == 0) {
        selectTexture(++tunnelTextureIndex);
        effectStatus = 1;
        effectStartTime = millis();
    }
    else if ((millis()-startTime > 40000) && effectStatus == 1) {
        selectTexture(++tunnelTextureIndex);
        effectStatus = 2;
        effectStartTime = millis();
    }
    else if ((millis()-startTime > 60000) && effectStatus == 2) {
        selectTexture(++tunnelTextureIndex);
        effectStatus = 3;
        effectStartTime = millis();
    }
    else if ((millis()-startTime > 90000) && effectStatus == 3) {
        selectTexture(++tunnelTextureIndex);
        effectStatus = 4;
        effectStartTime = millis();
    }
    else if ((millis()-startTime > 100000) && effectStatus == 4) {
        selectTexture(++tunnelTextureIndex);
        effectStatus = 5;
        effectStartTime = millis();
    }
    else if ((millis()-startTime > 120000) && effectStatus == 5) {
        selectTexture(++tunnelTextureIndex);
        effectStatus = 6;
        effectStartTime = millis();
    }
    else if ((millis()-startTime > 140000) && effectStatus == 6) {
        selectTexture(0);
        effectStatus = 7;
        tunnelTextureIndex = 0;
        effectStartTime = millis();
    }
    else if ((millis()-startTime > 160000) && effectStatus == 7) {
        phase2 = false;
        minim.stop();
        phase3 = true;
        print("phase 3");
    }

    // enable drawing to the tunnel effect graphics object
    tunnelEffect.beginDraw();
    // loadPixels makes pixels usable; every buffer pixel is written below, then pushed back by
    // updatePixels before endDraw.
    tunnelEffect.loadPixels();

    // get seconds since application started
    float sec = millis()/1000.0f;

    // calculate zooming
    int xofs = getZoomSpeed(elapsed,sec);
    int yofs = getSpinSpeed(elapsed,sec);

    // The window over the tables is offset by (xc, yc), so the tunnel centre, table cell (twidth,
    // theight), lands at buffer pixel (twidth - xc, theight - yc).
    int xa = twidth/2;
    int ya = theight/2;

    // For a 600 by 450 buffer, xc swings over 150..450 and yc over 113..337. So x + xc stays at
    // most 1049 and y + yc at most 786, both inside the 1201 by 901 tables.
    int xc = xa+(int)((twidth/4)*sin(1*sec));
    int yc = ya+(int)((theight/4)*sin(0.5f*sec));


    // Grows linearly with time in the stage: it reaches 1.0 after 17 s, or after 10 s from stage 4
    // on. color() clamps channels above 255, so colours saturate rather than wrap.
    float intensityMul = (millis() - effectStartTime) / 17000.0f;
    if (effectStatus > 3) intensityMul = (millis() - effectStartTime) / 10000.0f;

    if (effectStatus == 6) {
        //Full opaque in ten seconds
        intensityMul = (millis() - effectStartTime) / 10000.0f;

        // after over 15 seconds now - hole rad raises
        if (millis() - effectStartTime > 15000) {
            // Doubling every frame, holeRad goes 10, 20, 40, 80, 160, 320; by then it exceeds the
            // largest distance in the buffer, about 281.
            holeRad *= 2.0f;
        }
    }

    // Logs the stage timing to the console every frame.
    print(effectStartTime + " " + intensityMul + " " + effectStatus + "\n");

    // change gain when we are almost in the end
    if ((effectStatus == 6) && (millis() - effectStartTime > 18000) && !fademusic) {
        // Minim shiftGain(from, to, millis) ramps the gain from where it is down to -80 dB over
        // 2000 ms. fademusic makes this fire once.
        song.shiftGain(song.getGain(), -80.0f, 2000);
        fademusic = true;
    }


    // after hole is filled, go to next phase
    if ((effectStatus >= 6) && (millis() - effectStartTime > 19900)) {
        // Ends the tunnel 19.9 s into stage 6; minim.stop() is called, and draw takes the credits
        // branch from the next frame.
        phase2 = false;
        minim.stop();
        phase3 = true;
        print("phase 3");
    }

    // shoot balls from loud frequency bands
    if (((effectStatus == 6) && ((millis() - effectStartTime) < 13000) || (effectStatus != 6) )
            && (effectStatus > 2) && (millis() - effectStartTime > 2500) && (effectStatus != 4) && (!phase3)) {

        // Fireballs fly in stages 3, 5 and 7 and in the first 13 s of stage 6, only from 2.5 s
        // into the stage. A bin 0 to 4 above 70 spawns a ball at (50, 700) with radius twice the
        // bin value; bins 5 to 9 spawn at (750, 700) at 2.5 times. A bin of 80 gives 160 or 200.
        for (int i = 0; i < 5; i++) {
            if ((int) fft.getBand(i) > 70) {

                int r = (int) fft.getBand(i)*2;
                balls.add(new Ball(r, 50, 700, 45.0f));
            }
        }
        for (int i = 5; i < 10; i++) {
            if ((int) fft.getBand(i) > 70) {


                float r = (int) fft.getBand(i)*2.5f;
                balls.add(new Ball(r, 750, 700, 45.0f));
            }
        }
    }


    // In stage 0 after 10 s, texture columns where tx is divisible by holefactor pulse bright:
    // every 100th column at first, every 10th after 20 s and every 5th after 25 s in the stage.
    int holefactor = 100;
    if (millis() - effectStartTime > 20000) holefactor = 10;
    if (millis() - effectStartTime > 25000) holefactor = 5;

    // impX and impY end up at the buffer pixel closest to the tunnel centre, in window
    // coordinates; every ball is steered there.
    float impX = 0;
    float impY = 0;
    float minDistance = 999999.0f;

    // Draw effect to other graphics object
    float widthRatio = width / (float) effectResolutionX;
    // The buffer is stretched to the full window, so these ratios turn buffer pixels into window
    // pixels.
    float heightRatio = height / (float) effectResolutionY;

    // loop through all the pixels and assign the pixel colors
    for (int y=0; y < theight; y++) {
        for (int x=0; x < twidth; x++) {
            // get texture coordinates (tx,ty) from lookup tables
            int tx = (distanceTable[x+xc][y+yc] + xofs) % textureImg.width;
            tx = constrain(tx, 0, textureImg.width);

            // Angle plus spin, wrapped by the texture height; with tx this indexes
            // textureImg.pixels as ty × width + tx.
            int ty = (angleTable[x+xc][y+yc] + yofs)    % textureImg.height;

            // Half this cell's offset from the tunnel centre, by integer division, so distSq is
            // about a quarter of the squared pixel distance: distSq < 1000 means within about 63
            // px. Over this buffer distSq stays below about 79,000.
            int difx = twidth/2-(x + xc)/2;
            int dify = theight/2-(y + yc)/2;

            float distSq = difx*difx + dify*dify;
            if (distSq < minDistance) {
                minDistance = distSq;
                impX = (difx+x) * widthRatio;
                impY = (dify+y) * heightRatio;
            }

            // r/255 × 255 gives back r, so each stage's factor scales the texture channel
            // directly.
            float r = red(textureImg.pixels[(ty)*textureImg.width + tx]);
            float g = green(textureImg.pixels[(ty)*textureImg.width + tx]);
            float b = blue(textureImg.pixels[(ty)*textureImg.width + tx]);

            if (distSq < minDistance) {
                minDistance = distSq;
                impX = (difx+x) * widthRatio;
                impY = (dify+y) * heightRatio;
            }

            // Stage 0: for the first 10 s, the image brightens with intensityMul and the centre is
            // darkened by distSq/1000 (0 at the centre, 1 at about 63 px). After that, the columns
            // picked by holefactor pulse with the bass and the rest brighten as before.
            if (effectStatus == 0) {
                if (elapsed < 10000) {
                    if (distSq < 1000) {
                        tunnelEffect.pixels[x+y*twidth] = color(
                                                              intensityMul * (distSq / 1000.0f) * r/255.0f*255,
                                                              intensityMul * (distSq / 1000.0f) * g/255.0f*255,
                                                              intensityMul * (distSq / 1000.0f) * b/255.0f*255);
                    }
                    else {
                        tunnelEffect.pixels[x+y*twidth] = color(
                                                              intensityMul * r/255.0f*255,
                                                              intensityMul * g/255.0f*255,
                                                              intensityMul * b/255.0f*255);
                    }
                }
                else {
                    // distSq stays below 400,000, so the band index works out to 0 and bin 0 sets
                    // the gain, held between 1 and 2.5: a bin value of 30 gives 30/20 = 1.5.
                    float mul = min(max(fft.getBand((int)(distSq / 400000.0f) % 5) / 20.0f,1.0f),2.5f);
                    if (tx % holefactor == 0) {
                        tunnelEffect.pixels[x+y*twidth] = color(
                                                              mul * r/255.0f*255,
                                                              mul * g/255.0f*255,
                                                              mul * b/255.0f*255);
                    }
                    else {
                        if (distSq < 1000) {
                            tunnelEffect.pixels[x+y*twidth] = color(
                                                                  (distSq / 1000.0f) * r/255.0f*255,
                                                                  (distSq / 1000.0f) * g/255.0f*255,
                                                                  (distSq / 1000.0f) * b/255.0f*255);
                        }
                        else {
                            tunnelEffect.pixels[x+y*twidth] = color(
                                                                  intensityMul * r/255.0f*255,
                                                                  intensityMul * g/255.0f*255,
                                                                  intensityMul * b/255.0f*255);
                        }
                    }
                }
            }
            // Spotlighter and sound reactive
            else if (effectStatus == 1) {
                //                    get color value
                float rr = fft.getBand((int)(distSq / 400000.0f) % 5) / 3.0f;
                // Stage 1: each channel is scaled by bin 0 divided by 3, since all three indices
                // come out as 0 here. A bin value of 3 leaves colours unchanged; larger values
                // brighten them up to the clamp.
                float gg = fft.getBand((int)(distSq / 400000.0f) % 10) / 3.0f;
                float bb = fft.getBand((int)(distSq / 400000.0f) % 20) / 3.0f;
                tunnelEffect.pixels[x+y*twidth] = color(
                                                      rr * r/255.0f*255,
                                                      gg * g/255.0f*255,
                                                      bb * b/255.0f*255);
            }
            // INSIDE A PERSON AND SOUND REACTIVE
            else if (effectStatus == 2) {
                // after long time sound react
                if (elapsed > 57000) {
                    // Stage 2 turns sound-reactive 57 s after startTime, which is 17 s into the
                    // stage (it begins at 40 s); before that it uses the dark-centre brightening.
                    float rr = fft.getBand((int)(distSq / 400000.0f) % 5) / 3.0f;
                    float gg = fft.getBand((int)(distSq / 400000.0f) % 10) / 3.0f;
                    float bb = fft.getBand((int)(distSq / 400000.0f) % 20) / 3.0f;
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          rr *r/255.0f*255,
                                                          gg *g/255.0f*255,
                                                          bb *b/255.0f*255);
                }
                else {
                    if (distSq < 1000) {
                        tunnelEffect.pixels[x+y*twidth] = color(
                                                              intensityMul * (distSq / 1000.0f) * r/255.0f*255,
                                                              intensityMul * (distSq / 1000.0f) * g/255.0f*255,
                                                              intensityMul * (distSq / 1000.0f) * b/255.0f*255);
                    }
                    else {
                        tunnelEffect.pixels[x+y*twidth] = color(
                                                              intensityMul * r/255.0f*255,
                                                              intensityMul * g/255.0f*255,
                                                              intensityMul * b/255.0f*255);
                    }
                }
            }
            // INSIDE AIR BUBBLES
            else if (effectStatus == 3) {
                // after long time sound react
                if (distSq < 1000) {
                    // Stage 3 keeps the dark centre throughout; outside it, the image reacts to
                    // sound from 87 s after startTime (27 s into the stage) and brightens with
                    // intensityMul before that.
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          intensityMul * (distSq / 1000.0f) * r/255.0f*255,
                                                          intensityMul * (distSq / 1000.0f) * g/255.0f*255,
                                                          intensityMul * (distSq / 1000.0f) * b/255.0f*255);
                }
                else if (elapsed > 87000) {
                    float rr = fft.getBand((int)(distSq / 400000.0f) % 5) / 3.0f;
                    float gg = fft.getBand((int)(distSq / 400000.0f) % 10) / 3.0f;
                    float bb = fft.getBand((int)(distSq / 400000.0f) % 20) / 3.0f;
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          rr *r/255.0f*255,
                                                          gg *g/255.0f*255,
                                                          bb *b/255.0f*255);
                }
                else {
                    if (distSq < 1000) {
                        tunnelEffect.pixels[x+y*twidth] = color(
                                                              intensityMul * (distSq / 1000.0f) * r/255.0f*255,
                                                              intensityMul * (distSq / 1000.0f) * g/255.0f*255,
                                                              intensityMul * (distSq / 1000.0f) * b/255.0f*255);
                    }
                    else {
                        tunnelEffect.pixels[x+y*twidth] = color(
                                                              intensityMul * r/255.0f*255,
                                                              intensityMul * g/255.0f*255,
                                                              intensityMul * b/255.0f*255);
                    }
                }
            }

            // INSIDE CELL AND SOUND REACTIVE
            else if (effectStatus == 4) {

                // Stage 4: dark centre within distSq 1000. Texture columns 201 to 249 are tinted
                // by bin 0 / 100 times (tx - 50)/40, which is 4.0 for tx 210. Every other pixel
                // copies the texture unchanged.
                float l = 1000.0f;

                if (distSq < l) {
                    // middle
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          intensityMul * (distSq / l) * r/255.0f*255,
                                                          intensityMul * (distSq / l) * g/255.0f*255,
                                                          intensityMul * (distSq / l) * b/255.0f*255);
                }
                else if ((tx < 250) && (tx > 200)) {
                    float mul = fft.getBand((int)(distSq / 400000.0f) % 5) / 100.0f;
                    float a = max((tx-50.0f) / 40.0f,0.1f);
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          mul * a * r/255.0f*255,
                                                          mul * a * g/255.0f*255,
                                                          mul * a * b/255.0f*255);
                }
                else {
                    tunnelEffect.pixels[x+y*twidth] = textureImg.pixels[(ty)*textureImg.width + tx];
                }
            }

            // INFLUENCE / FINAL LIGHT
            else if (effectStatus == 5) {
                // Stage 5 shows the texture unchanged, apart from the darkened centre.
                if (distSq < 1000) {
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          intensityMul * (distSq / 1000.0f) * r/255.0f*255,
                                                          intensityMul * (distSq / 1000.0f) * g/255.0f*255,
                                                          intensityMul * (distSq / 1000.0f) * b/255.0f*255);
                }
                else {
                    tunnelEffect.pixels[x+y*twidth] = textureImg.pixels[(ty)*textureImg.width + tx];
                }
            }

            // HOLE
            else if (effectStatus == 6) {
                // Stage 6: pixels inside holeRad are dimmed by distSq / holeRad², 0 at the centre.
                // As holeRad doubles, the dim area covers the whole buffer, while intensityMul
                // restarts at 0 for the stage.
                if (distSq < holeRad*holeRad) {
                    float f = distSq / (holeRad*holeRad);
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          intensityMul * f * r/255.0f*255,
                                                          intensityMul * f * g/255.0f*255,
                                                          intensityMul * f * b/255.0f*255);
                }
                else {
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          intensityMul * r/255.0f*255,
                                                          intensityMul * g/255.0f*255,
                                                          intensityMul * b/255.0f*255);
                }
            }

            // BACK TO INFLUENCE
            else if (effectStatus == 7) {
                // Stage 7 uses the same dark-centre brightening as stage 0's first 10 s.
                if (distSq < 1000) {
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          intensityMul * (distSq / 1000.0f) * r/255.0f*255,
                                                          intensityMul * (distSq / 1000.0f) * g/255.0f*255,
                                                          intensityMul * (distSq / 1000.0f) * b/255.0f*255);
                }
                else {
                    tunnelEffect.pixels[x+y*twidth] = color(
                                                          intensityMul * r/255.0f*255,
                                                          intensityMul * g/255.0f*255,
                                                          intensityMul * b/255.0f*255);
                }
            }
        }
    }

    // update the changed texture to the canvas
    tunnelEffect.updatePixels();
    // stop drawing to the tunnel effect graphics object
    tunnelEffect.endDraw();

    // draw the tunnel effect graphics object to the canvas

    image(tunnelEffect, 0, 0, width, height);


    // Walking backwards keeps indices valid when a finished ball is removed; each ball is re-aimed
    // at this frame's tunnel centre before it moves.
    for (int i = balls.size()-1; i >= 0; i--) {
        Ball ball = balls.get(i);
        ball.updateTarget(impX, impY);
        ball.move();
        ball.display(fireballTexture, fireballTextureBlur);
        if (ball.finished() > 0) {
            balls.remove(i);
        }
    }
}



/**
 * A fireball that flies toward a moving target at a fixed speed and shrinks as it closes in, until
 * finished reports a radius below 1.
 */
class Ball {
    /**
     * r is the drawn radius, capped at r_max; angle is recomputed from the target on every move.
     */
    float x, y, r, r_max, speed, angle, targetX, targetY;


    Ball(float r_, int x_, int y_, float speed_) {

        r_max = r_;
        r = r_max;
        x = x_;
        y = y_;
        speed = speed_;
        targetX = 0.0f;
        targetY = 0.0f;
    }

    public void move() {
        // Steps speed pixels along the straight line to the target, 45 px per frame for the tunnel
        // balls.
        angle = atan2(targetY-y, targetX-x);
        x += speed * cos(angle);
        y += speed * sin(angle);

        float distSq = ((targetY-y) * (targetY-y)) + ((targetX-x) * (targetX-x));
        // The radius scales with the squared distance left over (width/2)², which is 409,600 for a
        // 1280-wide sketch: at 320 px away r is a quarter of r_max, and at 640 px or more it is
        // r_max.
        r = r_max * distSq / ((width/2) * (width/2));
        if (r > r_max) r = r_max;
    }

    public void updateTarget(float targetX_, float targetY_) {
        targetX = targetX_;
        targetY = targetY_;
    }

    /**
     * For r_max 160, r drops below 1 within about 51 px of the target (409,600/160 = 2560 ≈
     * 50.6²).
     */
    public int finished() {
        if (r < 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Both images go at the same place and size 2r; in the default image mode, (x, y) is the
     * top-left corner.
     */
    public void display(PImage texture, PImage textureBlur) {

        noStroke();
        image(texture,x,y,r*2,r*2);
        image(textureBlur,x,y,r*2,r*2);
    }
}




/*************************/
/* Third part / Credits */
/***********************/

public void setup_credit() {

    // Loads the first card and the galaxy backdrop; draw calls this once, on the first credits
    // frame.
    credit_image = loadImage("thank.png");


    bg = loadImage("galaxy.jpg");

    bg.resize(1800, 1800);
    credit_image.resize(640, 480);
}

/**
 * Applies kulma as a Y rotation, then adds 0.001. drawCredit calls it six times a frame, so kulma
 * gains 0.006 per frame and passes 3.3 after about 550 frames. The next card then loads and kulma
 * restarts at 0, until imagecounter reaches 2; after that kulma keeps growing.
 */
public void rotatee() {

    rotateY(kulma);
    kulma += 0.001f;

    if (kulma > 3.3f && imagecounter < 2) {

        imagecounter++;
        kulma = 0.0f;

        // Bounds check before updateImage reads texts[imagecounter].
        if (imagecounter < texts.length) updateImage();
    }
}

public void updateImage() {

    credit_image = loadImage(texts[imagecounter]);
}

public void drawCredit() {


    // Each frame: a black clear, the backdrop rotated about the window centre and set 100 units
    // back, then five textured quads 200 units forward.
    background(0);
    //Background
    pushMatrix();
    translate(width / 2, height / 2);

    rotate(credit_counter);
    // Shifts by half the 1800 px image, so its centre sits on the rotation point.
    translate(-bg.width / 2, -bg.height / 2);
    translate(0, 0, -100);

    credit_counter += 0.001f;

    image(bg, 0, 0);
    popMatrix();

    pushMatrix();

    translate(width / 2, height / 2);


    translate(0, 0, 200);

    rotatee();
    // Tilts the whole card stack 30 degrees about Z.
    rotateZ(PI / 6);

    int max = 5;


    for (int i = 0; i < max; i++) {

        pushMatrix();

        // One more nested rotatee call per quad; since rotatee adds 0.001 after each use, each
        // quad turns slightly further than the one before.
        rotatee();

        beginShape();
        texture(credit_image);
        // (max + i) / 5 is integer division: 5/5 through 9/5 all give 1, so all five quads share
        // coordinates. The top edge at y -100, z 0 and the bottom edge at y 100, z 200 tilt the
        // card; the 0..1 UVs rely on textureMode(NORMAL) from createIcosahedron.
        vertex(credit_x2 - (max + i) / 5, -100, 0, 0, 0);
        vertex(credit_x - (max + i) / 5, -100, 0, 1, 0);
        vertex(credit_x - (max + i) / 5, 100, 200, 1, 1);
        vertex(credit_x2 - (max + i) / 5, 100, 200, 0, 1);
        endShape();


        popMatrix();
    }


    popMatrix();
}

  /**
   * A white circle held by a Verlet particle with a repulsion field. When told to break, it leaves
   * physics and becomes Voronoi shards that fly out from the impact point and fade. run must be
   * called every frame; kill marks the switch from the physics view to the shard view.
   */
  class BreakCircle {
    /**
     * Shards, in the same order as speeds; initiateBreak fills both once.
     */
    ArrayList<Polygon2D> polys = new ArrayList<Polygon2D>();

    Voronoi voronoi;                            // Voronoi diagram for the shards
    FloatRange xpos, ypos;                      // Ranges for where the Voronoi points are
    PolygonClipper2D clip;                      // Clipping the Points within the unit circle
    float[] speeds;                             // Speeds for the shards
    Vec2D pos, impact;                          // variables
    float radius;
    /**
     * alpha starts at 255 at the break; offset holds frameCount at that moment.
     */
    int alpha, offset;                          // Alpha for removing shards
    // Frame when breaking started, delays the fade of the shards
    VerletParticle2D vp;                        // VerletParticle2D object
    AttractionBehavior abh;                     // Verlet particles attraction and repulsioon behavior
    boolean kill = false;                       // Breaking flag

    BreakCircle(Vec2D pos_, float radius_) {


        pos = pos_;
        radius = radius_;
        vp = new VerletParticle2D(pos_);       
        // Repulsion (strength -1.2, jitter 0.01) reaches 2.5 radii plus 50 - radius for radii
        // below 50: radius 110 gives 275, radius 30 gives 75 + 20 = 95.
        abh = new AttractionBehavior(vp, radius * 2.5f + max(0, 50 - radius_), -1.2f, 0.01f);

        // Registers with the shared world; Break and reset remove both again.
        physics.addParticle(vp);
        physics.addBehavior(abh);
    }



    public void run(boolean breaking) {

        if (!kill) {

            moveVerlet();
            displayVerlet();

            if (breaking)
                Break();
        }
        else {
            moveBreak();
            displayBreak();
        }
    }

    public void moveVerlet() {

        // A VerletParticle2D is a Vec2D, so pos becomes the particle itself and follows the
        // simulation without copying.
        pos = vp;
    }

    // method to display circle
    public void displayVerlet() {

        fill(255);       
        gfx.circle(pos, radius * 2);
    }


    public void Break() {

        // Once the particle is out of physics it stops moving, so impact, which refers to the same
        // object, keeps the spot where the circle broke.
        physics.removeParticle(vp);
        physics.removeBehavior(abh);

        impact = pos;

        initiateBreak();
    }

    public void initiateBreak() {

        kill = true;     
        alpha = 255;

        // frame when breaking started
        offset = frameCount;

        voronoi = new Voronoi();

        // Voronoi seeds are drawn over the circle's bounding square, biased toward the impact
        // point; x is pulled in more tightly (0.333) than y (0.5).
        xpos = new BiasedFloatRange(pos.x - radius, pos.x + radius, impact.x, 0.333f);
        ypos = new BiasedFloatRange(pos.y - radius, pos.y + radius, impact.y, 0.5f);       
        // Regions are first cut to the bounding square; addPolygons then pulls any corner outside
        // the circle onto its rim.
        clip = new SutherlandHodgemanClipper(new Rect(pos.x - radius, pos.y - radius, radius * 2, radius * 2));

        addPolygons();
        addSpeeds();
    }

    public void addPolygons() {


        // numPoints (70) random seeds are added, and each resulting region becomes one shard after
        // clipping.
        for (int i = 0; i < numPoints; i++) {

            voronoi.addPoint(new Vec2D(xpos.pickRandom(), ypos.pickRandom()));
        }

        List<Polygon2D> reg = voronoi.getRegions();

        for (Polygon2D t : reg) {

            Polygon2D limit = clip.clipPolygon(t);

            for (Vec2D pv : limit.vertices) {
                // Corners outside the circle are moved radially onto it, which rounds off the
                // square's corners.
                if (!pv.isInCircle( pos, radius)) {
                    clipPoint(pv);
                }
            }

            // The clipped vertices, already moved in place by clipPoint, form the stored shard.
            polys.add(new Polygon2D(limit.vertices));
        }
    }

    public void addSpeeds() {

        speeds = new float[polys.size()];

        for (int i = 0; i < speeds.length; i++) {
            // Each shard gets a constant speed from minSpeed up to maxSpeed, 2 to 20 px per frame.
            speeds[i] = random(minSpeed, maxSpeed);
        }
    }

    public void moveBreak() {

        for (int i = 0, num = polys.size(); i < num; i++) {
            Polygon2D t = polys.get(i);
            // Unit direction from the impact point to the shard's centroid, scaled to that shard's
            // speed, so each shard flies straight out from the impact.
            Vec2D c = t.getCentroid().sub(impact).normalize();
            c.scaleSelf(speeds[i]);

            for (Vec2D pv : t.vertices) {
                // addSelf moves the vertex in place; all vertices of a shard get the same step, so
                // its shape is kept.
                pv.set(pv.addSelf(c));
            }
        }
    }

    public void displayBreak() {

        // Shards stay fully opaque for 12 frames after the break, then lose 1 alpha per frame:
        // below 200 at frame 68 and below 0 at frame 268, when removeAddCircles drops the circle.
        if (frameCount - offset > 12) {
            alpha--;
        }

        fill(100, alpha);

        for (Polygon2D t : polys) {
            gfx.polygon2D(t);
        }
    }

    // helper method to clip a point


    public void clipPoint(Vec2D p) {
        // Moves p in place onto this circle around pos: with pos (644, 160) and radius 110, a
        // point at (844, 160) becomes (754, 160).
        p.subSelf(pos);
        p.normalize();
        p.scaleSelf(radius);
        p.addSelf(pos);
    }
  }


  /**
   * Builds an icosphere as a flat list of triangle vertices, with a normal and a spherical UV for
   * each. positions, normals and texCoords grow together, three entries per triangle, and
   * createIcosahedron reads them by the same index.
   */
  class Icosahedron {

    ArrayList<PVector> positions = new ArrayList<PVector>();
    ArrayList<PVector> normals   = new ArrayList<PVector>();
    ArrayList<PVector> texCoords = new ArrayList<PVector>();

    Icosahedron(int subdivisionLevel) {

        // Create initial icosahedron consisting of 12 points, 
        // with each point lying on the unit sphere.

        float s = sqrt(5);
        float t = (1 + s) / 2; // golden ratio
        // With a and b below, a² + b² = 0.7236 + 0.2764 = 1, so each point of the form (0, ±b,
        // ±a), (±b, ±a, 0) or (±a, 0, ±b) lies on the unit sphere.
        float scale = sqrt(10 + 2 * s) / (4 * t); // normalization factor

        // half golden ratio times edge-length
        float a = (1 / scale) * 0.5f;      // = 0.850650809 for unit radius

        // half edge-length
        float b = (1 / scale) * 1 / (2 * t); // = 0.525731 for unit radius

        // Store the points of the unit icosahedron
        PVector[] positions = { 
        new PVector( 0, b, -a), new PVector(b, a, 0 ), new PVector( -b, a, 0 ), 
        new PVector( 0, b, a ), new PVector( 0, -b, a), new PVector( -a, 0, b ), 
        new PVector( 0, -b, -a), new PVector(a, 0, -b), new PVector( a, 0, b ), 
        new PVector(-a, 0, -b), new PVector(b, -a, 0 ), new PVector( -b, -a, 0 ) 
      };


        // 60 indices, three per face, make the 20 triangles of the icosahedron.
        int[] indices ={
        0, 1, 2, 3, 2, 1, 
        3, 4, 5, 3, 8, 4, 
        0, 6, 7, 0, 9, 6, 
        4, 10, 11, 6, 11, 10, 
        2, 5, 9, 11, 9, 5, 
        1, 7, 8, 10, 8, 7, 
        3, 5, 2, 3, 1, 8, 
        0, 2, 9, 0, 7, 1, 
        6, 9, 11, 6, 10, 7, 
        4, 11, 5, 4, 8, 10 
            };


        // Level 6 splits each face five times (levels 6 down to 2), giving 4^5 = 1024 triangles
        // per face and 20,480 in all.
        for (int i=0; i<indices.length ; i+=3) {
            makeIcosphereFace(
                positions[indices[i]  ], 
                positions[indices[i+1]], 
                positions[indices[i+2]], 
                subdivisionLevel);
        }
    }

    /**
     * Splits a spherical triangle into four, using edge midpoints pushed back onto the sphere,
     * until recursionLevel reaches 1; it then emits the triangle with texture coordinates.
     */
    public void makeIcosphereFace(PVector p1, PVector p2, PVector p3, int recursionLevel) {

        if (recursionLevel <= 1) {
            // u is the longitude atan2(z, x) mapped to 0..1, and v is the polar angle from +y
            // mapped to 0..1; the points must be unit vectors for acos to be defined.
            PVector s1 = new PVector(atan2( p1.z, p1.x )/(2*PI) + 0.5f, acos( p1.y )/PI);
            PVector s2 = new PVector(atan2( p2.z, p2.x )/(2*PI) + 0.5f, acos( p2.y )/PI);
            PVector s3 = new PVector(atan2( p3.z, p3.x )/(2*PI) + 0.5f, acos( p3.y )/PI);


            float lowBound = .25f;
            float highBound = 1.0f - lowBound;

            // Fix texture sphere poles

            if (p1.x == 0 && (p1.y == 1 || p1.y == -1)) { // i.e. if p1 is a pole
                // Longitude is undefined at a pole, so the pole vertex takes the average u of the
                // other two. Poles appear after subdivision: the midpoint of (b, a, 0) and (-b, a,
                // 0) lies on the +y axis. If the other two sit on opposite sides of the seam, the
                // average lands halfway round, so 0.5 is added.
                s1.x = (s2.x + s3.x) / 2;                   // set s1.x to average of s2.x and s3.x
                if ((s3.x < lowBound && s2.x > highBound) ||
                        (s2.x < lowBound && s3.x > highBound)) { // if s1 s2 and s3 span over 180 degrees in longitude
                    s1.x += .5f;                                // add 0.5 to the longitude ...
                }
            }
            else if (p2.x == 0 && (p2.y == 1 || p2.y == -1)) { // i.e. if p2 is a pole
                s2.x = (s1.x + s3.x) / 2;                   // set s2.x to average of s1.x and s3.x
                if ((s1.x < lowBound && s3.x > highBound) ||
                        (s3.x < lowBound && s1.x > highBound)) { // if s1 s2 and s3 span over 180 degrees in longitude
                    s2.x += .5f;                                // add 0.5 to the longitude ...
                }
            }
            else if (p3.x == 0 && (p3.y == 1 || p3.y == -1)) { // i.e. if p3 is a pole
                s3.x = (s1.x + s2.x) / 2;                   // set s3.x to average of s1.x and s2.x
                if ((s1.x < lowBound && s2.x > highBound) ||
                        (s2.x < lowBound && s1.x > highBound)) { // if s1 s2 and s3 span over 180 degrees in longitude
                    s3.x += .5f;                                // add 0.5 to the longitude ...
                }
            }

            // Fix texture sphere longitude crossings (going around <0 to 360>)

            if (s1.x < lowBound && s3.x > highBound) {
                // A triangle that crosses the u = 0/1 seam has one u below 0.25 and another above
                // 0.75, so one value is shifted by ±1 to put all three on one side. For example,
                // u1 0.1, u2 0.05 and u3 0.95 becomes u3 -0.05, spanning -0.05..0.1 instead of
                // 0.05..0.95.
                if (s2.x < lowBound) {
                    s3.x -= 1;
                }
                else {
                    s1.x += 1;
                }
            }
            else if (s1.x < lowBound && s2.x > highBound) {
                if (s3.x < lowBound) {
                    s2.x -= 1;
                }
                else {
                    s1.x += 1;
                }
            }
            else if (s3.x < lowBound && s2.x > highBound) {
                if (s1.x < lowBound) {
                    s2.x -= 1;
                }
                else {
                    s3.x += 1;
                }
            }
            else if (s1.x > highBound && s3.x < lowBound) {
                if (s2.x < lowBound) {
                    s1.x -= 1;
                }
                else {
                    s3.x += 1;
                }
            }
            else if (s1.x > highBound && s2.x < lowBound) {
                if (s3.x < lowBound) {
                    s1.x -= 1;
                }
                else {
                    s2.x += 1;
                }
            }
            else if (s3.x > highBound && s2.x < lowBound) {
                if (s1.x < lowBound) {
                    s3.x -= 1;
                }
                else {
                    s2.x += 1;
                }
            }

            // Stored in the order p1, p3, p2; the position doubles as the normal because every
            // point is on the unit sphere.
            addVertex(p1, p1, s1);
            addVertex(p3, p3, s3);
            addVertex(p2, p2, s2);
        }
        else {
            PVector a = midpointOnSphere(p1, p2);
            PVector b = midpointOnSphere(p2, p3);
            PVector c = midpointOnSphere(p3, p1);
            recursionLevel--;
            makeIcosphereFace(p1, a, c, recursionLevel);
            makeIcosphereFace(a, p2, b, recursionLevel);
            makeIcosphereFace(c, b, p3, recursionLevel);
            makeIcosphereFace(a, b, c, recursionLevel);
        }
    }

    public void addVertex(PVector coord, PVector normal, PVector texCoord) {
        positions.add(  coord     );
        normals.add(    normal    );
        // Flips both coordinates in place (u to 1 - u, v to 1 - v), so the caller's vector changes
        // as well.
        texCoord.set(1-texCoord.x, 1-texCoord.y, texCoord.z);
        texCoords.add(  texCoord  );
    }

    public PVector midpointOnSphere(PVector a, PVector b) {
        // Returns a new vector that is half the distance between <a,b> and normalized so it resides on the unit sphere.
        PVector midp = PVector.add(a, b);
        // Halving does not change the direction; normalize puts the midpoint back on the unit
        // sphere.
        midp.mult(0.5f);
        midp.normalize();
        return midp;
    }
}

/**
 * Turns an Icosahedron's vertex lists into a textured TRIANGLES PShape with one normal and one UV
 * per vertex. textureMode(NORMAL) makes the 0..1 UVs span the whole image and stays set for the
 * rest of the sketch. Each call builds a new mesh and loads its image.
 */
public PShape createIcosahedron(int subdivisionLevel, String shapeName) {

    Icosahedron icosahedron = new Icosahedron(subdivisionLevel);

    textureMode(NORMAL);
    PImage img = loadImage(shapeName);
    PShape ret = createShape(); //home made PShape to be returned
    ret.beginShape(TRIANGLES);
    ret.noStroke();
    ret.texture(img);


    for (int i=0; i<icosahedron.positions.size (); i++) {
        PVector c  = icosahedron.positions.get(i);
        PVector uv = icosahedron.texCoords.get(i);
        PVector n  = icosahedron.normals.get(i);

        ret.normal(n.x, n.y, n.z);
        ret.vertex(c.x, c.y, c.z, uv.x, uv.y);
    }

    ret.endShape();

    return ret;
}



public static void main(String _args[]) {


    // Launch options for full-screen presentation; the last entry is the sketch class that
    // PApplet.main starts, and any command-line arguments are appended after it.
    String[] args = {"--full-screen", "--bgcolor=#666666", "--hide-stop", "demo" };
    if (_args != null) {
        PApplet.main(concat(args, _args));
    } else {
        PApplet.main(args);
    }

}
}
