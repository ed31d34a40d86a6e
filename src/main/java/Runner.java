/*
 * Simulates a ball as a Particle with x and z on the field and y as height. tick runs advance and
 * animate at most once per new timestamp. advance applies gravity, curve acceleration, the move
 * step, the floor bounce, floor friction and the depth-based sprite size in that order, and skips
 * all of it in state 2 while a Creature holds the ball. animate picks one of eight facings from
 * the velocity and speeds up the frames with the ball, and draw paints a floor shadow and the
 * sprite raised by the height.
 */
import javax.microedition.lcdui.Graphics;

public class Runner implements GameConstants {
    public static final int SCALE_ONE = GameCanvas.toFixed(1);
    public static final int BRAKE_FORCE = GameCanvas.toFixed(2) / 5;
    public static final int FRICTION = GameCanvas.toFixed(2) / 5;
    public static final int MIN_STEP = GameCanvas.toFixed(1) / 50;
    /**
     * Bounce values are fixed-point fractions: DEFAULT_BOUNCE keeps 99 percent of the field-plane
     * speed on each floor tick in settle.
     */
    public static final int DEFAULT_BOUNCE = GameCanvas.toFixed(99) / 100;
    public static final int HIGH_BOUNCE = GameCanvas.toFixed(89) / 100;
    public static final int MID_BOUNCE = GameCanvas.toFixed(75) / 100;
    public static final int LOW_BOUNCE = GameCanvas.toFixed(38) / 100;
    public static final int MAX_SPEED = ((GameCanvas.toFixed(1200) * 220) / 320);
    public Sprite restAnim;
    public Sprite runAnim;
    public Sprite currentAnim;
    public long lastTick;
    public Particle pos;
    public int screenX;
    public int screenY;
    public int halfWidth;
    public boolean visible;
    public boolean showShadow;
    public GameCanvas stage;
    public int state;
    public Particle target;
    public int brake;
    public int accelY;
    public int accelX;
    public int bounce;
    public int gravity;
    public boolean damped;
    public boolean locked;
    public int frameIndex;

    public Runner(GameCanvas canvas, Particle start) {
        setup(canvas, start, DEFAULT_BOUNCE, 98);
    }

    public Runner(GameCanvas canvas, int x, int y, int z) {
        setup(canvas, new Particle(x, y, z), DEFAULT_BOUNCE, 98);
    }

    public Runner(GameCanvas canvas, int x, int y, int z, int bounceValue) {
        setup(canvas, new Particle(x, y, z), bounceValue, 98);
    }

    /**
     * The caller's particle is copied, not shared. loadBallSprite must run before ballSprites is
     * read, and setSize must run before halfWidth is read. runAnim starts as the same Sprite as
     * restAnim, and gravity 98 becomes 9.8 units.
     */
    public void setup(GameCanvas canvas, Particle start, int bounceValue, int gravityScale) {
        stage = canvas;
        pos = start.copy();
        damped = true;
        setGravity(gravityScale);
        brake = BRAKE_FORCE;
        bounce = bounceValue;
        state = 0;
        accelX = 0;
        accelY = 0;
        canvas.loadBallSprite();
        restAnim = canvas.ballSprites[0].copy();
        restAnim.setRangeX(0, restAnim.frameCols - 1);
        runAnim = restAnim;
        setSize(1);
        halfWidth = currentAnim.width >> 1;
        showShadow = true;
        visible = true;
        locked = false;
    }

    /**
     * target, locked and frameIndex are not carried over.
     */
    public Runner copy() {
        Runner next = new Runner(stage, pos.copy());
        pos.copyVelTo(next.pos);
        next.bounce = bounce;
        next.damped = damped;
        next.accelX = accelX;
        next.accelY = accelY;
        next.gravity = gravity;
        next.brake = brake;
        next.state = state;
        next.showShadow = showShadow;
        next.visible = visible;
        return next;
    }

    public void setGravity(int value) {
        gravity = GameCanvas.toFixed(value) / 10;
    }

    public void tick(long timeStamp) {
        if (timeStamp > lastTick) {
            lastTick = timeStamp;
            advance();
            animate(timeStamp);
        }
    }

    /**
     * bounceOffGround follows move because the move step is what can push y below the floor.
     */
    public void advance() {
        if (state != 2) {
            applyGravity();
            applyAccel();
            pos.move();
            bounceOffGround();
            settle();
            updateSize();
        }
    }

    /**
     * Beyond FALL_LIMIT in depth, the ball switches to restAnim.
     */
    public void updateSize() {
        if (pos.z > Particle.FALL_LIMIT) {
            setSize(0);
        } else {
            setSize(1);
        }
    }

    public void animate(long timeStamp) {
        if (state == 1) {
            updateAnim();
            currentAnim.animate(timeStamp);
        } else if (pos.isMoving()) {
            // Angles run from 0 to 255, and adding 16 rounds to the nearest of eight 32-wide
            // sectors, so angle 40 gives 1 and angle 250 wraps to 0.
            frameIndex = (0xff & (GameCanvas.angleOfVector(pos.velX, pos.velZ) + 16)) >> 5;
            updateAnim();
            // frame delay shrinks as the ball gets faster
            int targetDelay = 900 - (Math.min(100, (pos.speed() * 100) / MAX_SPEED) * 9);
            // The delay moves a hundredth of the gap per call and stays at least 200; a speed
            // ratio of 50 gives a target of 450.
            if (currentAnim.delay != targetDelay) {
                currentAnim.delay += GameCanvas.toInt((GameCanvas.toFixed(targetDelay - currentAnim.delay) / 100));
            }
            currentAnim.delay = Math.max(currentAnim.delay, 200);
            currentAnim.animate(timeStamp);
        }
    }

    /**
     * Facings 1 to 4 need direction -1, and the rest need direction 1.
     */
    public void updateAnim() {
        if (frameIndex <= 0 || frameIndex > 4) {
            if (currentAnim.direction != 1) {
                currentAnim.flip();
            }
        } else if (currentAnim.direction != -1) {
            currentAnim.flip();
        }
    }

    /**
     * frameX carries across the switch so the animation keeps its place; when locked, only
     * halfWidth is refreshed.
     */
    public void setSize(int value) {
        if (!locked) {
            if (value == 1) {
                if (currentAnim != runAnim) {
                    runAnim.frameX = restAnim.frameX;
                }
            } else if (currentAnim != restAnim) {
                restAnim.frameX = runAnim.frameX;
            }
            currentAnim = value == 1 ? runAnim : restAnim;
        }
        halfWidth = currentAnim.width >> 1;
    }

    public void draw(Graphics g, MovingPoint scroll) {
        if (visible) {
            screenY = JugglingScene.invertY(pos.z) - GameCanvas.toInt(scroll.y);
            screenX = GameCanvas.toInt(pos.x) - GameCanvas.toInt(scroll.x);
            // The shadow shrinks with height: halfWidth 8 at height 40 gives 16 minus 5, which is
            // 11 pixels, and it is never below 3.
            int size = Math.max(3, (halfWidth << 1) - (GameCanvas.toInt(pos.y) >> 3));
            if (showShadow) {
                g.setColor(0);
                g.fillArc(screenX - (size >> 1), screenY - size + (size >> 2), size, size, 0, 360);
            }
            screenY -= GameCanvas.toInt(pos.y);
            currentAnim.paint(g, screenX, screenY, currentAnim.frameX, frameIndex % 4, 33);
        }
    }

    /**
     * Once below the floor, a fall faster than one gravity step reverses velY scaled by brake and
     * ends any curve through kick, while a slower one comes to rest. y is then clamped to 0 either
     * way.
     */
    public void bounceOffGround() {
        if (pos.velY != 0 && pos.y < 0) {
            if (Math.abs(GameCanvas.toInt(pos.velY)) > Math.abs(GameCanvas.toInt(gravity))) {
                kick(1, brake);
            } else {
                pos.y = 0;
                pos.velY = 0;
            }
        }
        pos.y = Math.max(pos.y, 0);
    }

    public boolean collidesWith(Particle other, int otherRadius) {
        return collidesWith(other, otherRadius, false);
    }

    public boolean collidesWith(Particle other, int otherRadius, boolean separate) {
        boolean hit = false;
        if (GameCanvas.checkCollision(pos, other, halfWidth, otherRadius, separate)) {
            if (separate) {
                resetAccel();
            }
            hit = true;
        }
        return hit;
    }

    /**
     * Axes 0, 1 and 2 are x, y and z; any other value only clears the acceleration.
     */
    public void kick(int axis, int restitution) {
        switch (axis) {
            case 0:
                pos.velX = GameCanvas.fixedMul(-pos.velX, restitution);
                break;
            case 1:
                pos.velY = GameCanvas.fixedMul(-pos.velY, restitution);
                break;
            case 2:
                pos.velZ = GameCanvas.fixedMul(-pos.velZ, restitution);
                break;
        }
        resetAccel();
    }

    public void applyGravity() {
        // Vertical pull applies only above the floor.
        if (pos.y > 0) {
            pos.velY -= gravity;
        }
    }

    /**
     * The sideways push grows with the forward speed as a share of MAX_SPEED, and accelY likewise
     * changes velZ in proportion to velX.
     */
    public void applyAccel() {
        if (accelX != 0) {
            pos.velX += GameCanvas.fixedMul(accelX, GameCanvas.fixedDiv(pos.velZ, MAX_SPEED));
        }
        if (accelY != 0) {
            pos.velZ += GameCanvas.fixedMul(accelY, GameCanvas.fixedDiv(pos.velX, MAX_SPEED));
        }
    }

    public void settle() {
        if (damped && pos.y == 0) {
            pos.velX = GameCanvas.fixedMul(pos.velX, bounce);
            pos.velZ = GameCanvas.fixedMul(pos.velZ, bounce);
            pos.snapSmallVel();
        }
    }

    public void stop() {
        pos.stop();
        resetAccel();
    }

    public void resetAccel() {
        accelX = 0;
        accelY = 0;
    }

    /**
     * Sets the vertical speed so the ball rises for time ticks, and the horizontal speed so it
     * covers the gap in 2 * time ticks, up and back down. move divides by 10, hence the factor 10.
     * Nothing changes once the ball is at the height or above it.
     */
    public void chase(Particle goal, int height) {
        if (GameCanvas.toInt(pos.y) < height) {
            // Time to reach a height h under gravity g is sqrt(2h/g); the divisor 15*gravity
            // folds in the tenths step used by move.
            int time = GameCanvas.toInt(GameCanvas.fixedSqrt(GameCanvas.fixedDiv(GameCanvas.toFixed(height) - pos.y, (gravity * 3 * 10) >> 1)));
            pos.velY = gravity * time;
            if (time > 0) {
                int dx = (goal.x - pos.x) * 10;
                int dz = (goal.z - pos.z) * 10;
                pos.velX = dx / (time << 1);
                pos.velZ = dz / (time << 1);
            }
        }
    }

    public void pushToward(Particle goal, int speed, int strength) {
        pos.moveToward(goal, speed);
        // Ticks to cover the remaining depth at the current speed, halved. With no depth speed or
        // less than two ticks to go the ball is not curved and flies straight.
        int step = pos.velZ / 10;
        int time = step != 0 ? ((goal.z - pos.z) / step) >> 1 : 0;
        if (time > 0) {
            // velX is first offset by push times time, against the curve. While velZ holds, time
            // ticks of applyAccel bring the sideways speed back to the straight-line value, and
            // the sideways drift cancels as the ball reaches the goal's depth.
            int acc = (-GameCanvas.toFixed(strength * 10)) / time;
            int push = GameCanvas.fixedMul(acc, GameCanvas.fixedDiv(pos.velZ, MAX_SPEED));
            accelX += acc;
            pos.velX += -push * time;
        }
    }

    /**
     * The bounds are inclusive here, unlike in Creature.isAlignedWithTarget.
     */
    public boolean isAlignedWithTarget() {
        if (target != null) {
            int xPos = GameCanvas.toInt(pos.x);
            int targetX = GameCanvas.toInt(target.x);
            int padding = GameCanvas.toInt(Math.abs(pos.velX) / 10);
            // A ball moving less than a unit sideways a tick is in line with its target from the
            // start, so it counts once it is within a tick of the target's depth.
            if (padding == 0) {
                return Math.abs(GameCanvas.toInt(target.z) - GameCanvas.toInt(pos.z)) <= GameCanvas.toInt(Math.abs(pos.velZ) / 10);
            }
            if (xPos >= targetX - padding && xPos <= targetX + padding) {
                return true;
            }
            return false;
        }
        return false;
    }

    // On the floor: bounceOffGround clamps the height at 0.
    public boolean hasLanded() {
        return pos.y == 0;
    }
}
