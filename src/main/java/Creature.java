/*
 * A field actor that stands at a Particle position, shows an Animation picked by state, direction
 * and size, and moves a Runner ball. Action methods set a pose at once and queue a follow-up pose.
 * update applies the queued pose when the sprite reaches its last frame, first jumping to goalPos
 * if one is set. The pose setters rebuild the sprite from stage.spriteCache only when something
 * changed, and draw can add an expanding ring.
 */
import javax.microedition.lcdui.Graphics;

public class Creature implements GameConstants {
    public Particle pos;
    public Particle target;
    public int radius;
    public Animation sprite;
    public int dir;
    public boolean attacking;
    public int size;
    public int state;
    public boolean visible;
    public boolean blinking;
    public int flashFrames;
    public int type;
    public int queuedState;
    public int queuedDir;
    public boolean paused;
    public long lastTick;
    public int bobPhase;
    public int bobDir;
    public boolean useAltFrame;
    public boolean carrying;
    public boolean done;
    public GameCanvas stage;
    /**
     * Taken over by update when a queued pose fires; it has no effect while nothing is queued.
     */
    public Particle goalPos;
    public int screenX;
    public int screenY;
    public boolean flashOn;
    public PackedSprite animA;
    public PackedSprite animB;
    public PackedSprite animC;

    public Creature(GameCanvas canvas, Particle start, boolean alt, int sizeIndex, int initialState, int initialDir, int kind) {
        init(canvas, start, alt, sizeIndex, initialState, initialDir, kind);
    }

    /**
     * stage must be set before refreshFrame, which reads stage.spriteCache and stage.scene;
     * calling init again resets the object for reuse.
     */
    public void init(GameCanvas canvas, Particle start, boolean alt, int sizeIndex, int initialState, int initialDir, int kind) {
        stage = canvas;
        pos = start;
        useAltFrame = alt;
        state = initialState;
        dir = initialDir;
        size = sizeIndex;
        type = kind;
        visible = true;
        carrying = false;
        animA = null;
        animB = null;
        animC = null;
        done = false;
        resetQueue();
        refreshFrame();
        computeRadius();
    }

    public void draw(Graphics g, MovingPoint scroll) {
        int effect = 0;
        // Directions 3, 4 and 5 draw with sprite effect 2, mirrored.
        if (dir == 4 || dir == 3 || dir == 5) {
            effect = 2;
        }
        if (visible) {
            int anchor = 33;
            if (state == 2) {
                anchor = 3;
            }
            screenX = GameCanvas.toInt(pos.x) - GameCanvas.toInt(scroll.x);
            screenY = (32 + JugglingScene.invertY(pos.z)) - GameCanvas.toInt(scroll.y);
            // startFlash sets flashFrames to 0 and each update adds one until it passes 6, so the
            // ring's horizontal radius grows from 0 to 60 pixels.
            if (flashOn) {
                int offset = 0;
                // Moves the ring to where the pose is heading: 46 pixels ahead as in passTo, or
                // the TOUCH_SLOTS offset as in catchBall.
                if (state == 3) {
                    if (dir == 0) {
                        offset = 46;
                    } else if (dir == 4) {
                        offset = -46;
                    }
                } else if (state == 2) {
                    offset = GameConstants.TOUCH_SLOTS[dir][0];
                }
                int ringRadius = flashFrames * 10;
                int ring = 220 - JugglingScene.invertY(GameCanvas.toFixed(ringRadius));
                g.setColor(16777215);
                g.drawArc(screenX + offset - ringRadius, (screenY - 32) - ring, ringRadius << 1, ring << 1, 0, 360);
            }
            // Only the sprite is culled; the ring is drawn regardless.
            if (isOnScreen(scroll)) {
                sprite.draw(g, screenX, screenY, anchor, effect);
            }
        }
    }

    /**
     * Acts only for a timestamp newer than the last one handled, so extra calls in one frame
     * change nothing. goalPos is applied before setPose so the queued pose starts at the goal.
     */
    public void update(long timeStamp) {
        if (timeStamp > lastTick) {
            lastTick = timeStamp;
            if (queuedState != -1 && sprite.frameIndex == sprite.lastFrame) {
                if (goalPos != null) {
                    pos = goalPos;
                    goalPos = null;
                }
                setPose(queuedState, queuedDir);
                resetQueue();
            }
            pos.move();
            sprite.update(timeStamp);
            if (flashOn) {
                flashFrames++;
                if (flashFrames > 6) {
                    flashOn = false;
                }
            }
        }
    }

    public void resetQueue() {
        queuedDir = -1;
        queuedState = -1;
    }

    public void queueAction(int newState, int newDir) {
        queuedState = newState;
        queuedDir = newDir;
    }

    public void windUp(Runner ball) {
        attacking = true;
        ball.state = 1;
        ball.pos.velY = 0;
        ball.pos.y = 0;
    }

    public void release(Runner ball) {
        attacking = false;
        ball.state = 0;
        ball.visible = true;
    }

    /**
     * queueAction comes first so that the queued return to state 1 keeps the dir held before the
     * throw. For example, dir 0 throws toward 1 with size 1 and toward 7 with size 0.
     */
    public void launch(Particle goal, Runner ball, int speed) {
        int launchDir;
        release(ball);
        queueAction(1, dir);
        // Directions 0, 1 and 7 use one pair of launch directions, all others the other pair; size
        // picks which of the pair.
        if (dir == 0 || dir == 1 || dir == 7) {
            launchDir = size != 0 ? 1 : 7;
        } else {
            launchDir = size != 0 ? 3 : 5;
        }
        setPose(15, launchDir);
        ball.pos.moveToward(goal, speed);
    }

    public void catchBall(Runner ball, int secondaryState, int secondaryDir) {
        attacking = false;
        // The creature jumps onto the ball, and copy starts it with zero velocity. goalPos is then
        // offset by this direction's TOUCH_SLOTS entry and is reached when the queued pose fires
        // after the catch animation.
        pos = ball.pos.copy();
        goalPos = new Particle(
            GameCanvas.toInt(pos.x) + GameConstants.TOUCH_SLOTS[dir][0],
            GameCanvas.toInt(pos.y),
            GameCanvas.toInt(pos.z + JugglingScene.fromScreenY(220 + GameConstants.TOUCH_SLOTS[dir][1]))
        );
        ball.state = 0;
        ball.visible = true;
        setState(2);
        queueAction(secondaryState, secondaryDir);
        sprite.playMode = 1;
    }

    public void passTo(int newDir) {
        setPose(3, newDir);
        sprite.loopsLeft = 1;
        sprite.playMode = 1;
        goalPos = pos.copy();
        goalPos.x += GameCanvas.toFixed(dir == 0 ? 46 : -46);
    }

    public void kickOff(int newDir) {
        setPose(4, newDir);
        sprite.loopsLeft = 1;
        sprite.playMode = 1;
    }

    public void dropBall(Runner ball, int finalState, int finalDir) {
        setPose(finalState, finalDir);
        sprite.playMode = 1;
        ball.visible = false;
    }

    public void queueTo(int actionDir, int nextState, int nextDir) {
        setPose(14, actionDir);
        queueAction(nextState, nextDir);
        sprite.playMode = 1;
    }

    /**
     * attacking must be set before attachTo, which otherwise does nothing; ball state 2 makes
     * Runner.advance skip its physics while the ball is held.
     */
    public void grab(Runner ball) {
        attacking = true;
        ball.state = 2;
        attachTo(ball);
        setState(7);
        sprite.playMode = 1;
    }

    public void releaseHold(Runner ball) {
        if (attacking) {
            attacking = false;
            ball.state = 0;
            setPose(0, 6);
        }
    }

    public void attachTo(Runner ball) {
        if (attacking) {
            ball.pos.stop();
            ball.pos = pos.copy();
            ball.pos.y += GameCanvas.toFixed(24);
            // The ball's depth is moved by its half width, in fixed point like the height.
            ball.pos.z -= GameCanvas.toFixed(ball.halfWidth);
        }
    }

    /**
     * bobPhase rises by 4 per call up to 8 and falls by 2 per call down to 0, giving 0, 4, 8, 6,
     * 4, 2, 0. The ball sits at radius plus its half width plus bobPhase, at angle dir times 32.
     * Its frame delay is three quarters of the holder's, so 100 gives 75.
     */
    public void followHolder(Runner ball) {
        if (attacking) {
            if (bobDir == 1) {
                bobPhase += 4;
                if (bobPhase >= 8) {
                    bobDir = -1;
                    bobPhase = 8;
                }
            } else {
                bobPhase -= 2;
                if (bobPhase <= 0) {
                    bobDir = 1;
                    bobPhase = 0;
                }
            }
            int angle = dir * 32;
            int dist = radius + ball.halfWidth + bobPhase;
            ball.pos.x = pos.x + (dist * GameCanvas.sinLookup(angle));
            ball.pos.z = pos.z + (dist * GameCanvas.cosLookup(angle));
            ball.frameIndex = dir;
            ball.currentAnim.delay = (sprite.frameDelay >> 2) * 3;
        }
    }

    /**
     * Directions 3, 4 and 5 reuse the frames of 1, 0 and 7 for draw to mirror. States 14 and 16
     * reuse rows 0 and 1, and state 6 builds no sprite. Rows hold 8 facings, so state 3 with dir 4
     * reads slot 24.
     */
    public void refreshFrame() {
        int frameOffset;
        int facing = dir;
        switch (dir) {
            case 3:
                facing = 1;
                break;
            case 4:
                facing = 0;
                break;
            case 5:
                facing = 7;
                break;
        }
        int animState = state;
        switch (state) {
            case 14:
                animState = 0;
                break;
            case 16:
                animState = 1;
                break;
            default:
                break;
        }
        if (state != 6) {
            if (state == 2 && (facing == 1 || facing == 3)) {
                facing = 2;
            }
            frameOffset = (animState * 8) + facing;
            if (useAltFrame) {
                sprite = new Animation(stage.spriteCache[size][frameOffset][7]);
            } else if (type == 2) {
                sprite = new Animation(stage.spriteCache[size][frameOffset][1]);
            } else {
                sprite = new Animation(stage.spriteCache[size][frameOffset][stage.scene.hudCursor]);
            }
            computeRadius();
        }
    }

    /**
     * The check keeps repeated calls from replacing the running Animation.
     */
    public void setPose(int newState, int newDir) {
        if (state != newState || dir != newDir) {
            dir = newDir;
            state = newState;
            refreshFrame();
        }
    }

    public void setState(int newState) {
        setPose(newState, dir);
    }

    public void setDir(int newDir) {
        if (dir != newDir) {
            dir = newDir;
            refreshFrame();
        }
    }

    public void computeRadius() {
        radius = 15;
    }

    public void onEnter() {
    }

    public void onEnd() {
    }

    /**
     * Fires at once, without waiting for the last frame or moving to goalPos; with nothing queued
     * it passes -1 for both state and dir.
     */
    public void flushQueue() {
        setPose(queuedState, queuedDir);
        resetQueue();
    }

    /**
     * Tests a box centred on x and ending at the depth line, 23 by 48 pixels for size 0 and 30 by
     * 50 otherwise, against a 176 by 220 screen.
     */
    public boolean isOnScreen(MovingPoint scroll) {
        int x = GameCanvas.toInt(pos.x) - GameCanvas.toInt(scroll.x);
        int y = JugglingScene.invertY(pos.z) - GameCanvas.toInt(scroll.y);
        int height = size == 0 ? 48 : 50;
        int width = size == 0 ? 23 : 30;
        return x + (width >> 1) > 0 && x - (width >> 1) < 176 && y > 0 && y - height < 220;
    }

    /**
     * The tolerance is the whole-unit x step of one tick, velX divided by 10 as in Particle.move;
     * the bounds are strict, so a tolerance of 0 never matches.
     */
    public boolean isAlignedWithTarget() {
        if (target != null) {
            int xPos = GameCanvas.toInt(pos.x);
            int targetX = GameCanvas.toInt(target.x);
            int padding = GameCanvas.toInt(Math.abs(pos.velX) / 10);
            if (xPos > targetX - padding && xPos < targetX + padding) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isInFlight() {
        return state >= 8 && state <= 11;
    }

    public void startFlash() {
        flashOn = true;
        flashFrames = 0;
    }
}
