/**
 * Moves a 2D point toward a target using one of four schemes that share x, y, targetX and targetY:
 * a frame countdown (setTarget, then stepDuration each frame), an easing approach
 * (setTargetFrames, then stepFrames), a clock-driven move (animateTo, then updateAnimation with
 * the current time), and a constant velocity (setVelocity, then applyVelocity). The first three
 * set and clear the moving flag. Whole-unit arguments go in through GameCanvas.toFixed and come
 * out through toInt, so positions are held in the toFixed scale. Each setter fills only the
 * counters its own step method reads, so a move must be driven by the matching step method.
 */
public class MovingPoint implements GameConstants {
    /**
     * Current position in the toFixed scale; targetX and targetY use the same scale.
     */
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    /**
     * Per-millisecond increments, set by animateTo and applied by updateAnimation.
     */
    public int stepX;
    public int stepY;
    /**
     * framesLeft serves setTarget and stepDuration, while totalFrames serves setTargetFrames and
     * stepFrames; the two counters are independent.
     */
    public int framesLeft;
    public int totalFrames;
    public long startTime;
    public long endTime;
    public boolean moving;
    public int velocityX;
    public int velocityY;

    public MovingPoint(int x, int y) {
        // The chained assignment makes the target equal to the start, so a new point is at rest.
        this.targetX = this.x = GameCanvas.toFixed(x);
        this.targetY = this.y = GameCanvas.toFixed(y);
    }

    public MovingPoint copy() {
        // The position is rounded through toInt, so any fraction is dropped, and the copy starts
        // at rest with no target, steps or velocity.
        return new MovingPoint(GameCanvas.toInt(this.x), GameCanvas.toInt(this.y));
    }

    public void moveTo(MovingPoint other, int frames) {
        this.setTarget(GameCanvas.toInt(other.x), GameCanvas.toInt(other.y), frames);
    }

    public void setTarget(int tx, int ty, int frames) {
        this.targetX = GameCanvas.toFixed(tx);
        this.targetY = GameCanvas.toFixed(ty);
        this.framesLeft = frames;
        this.moving = true;
        if (frames == 0) {
            this.x = this.targetX;
            this.y = this.targetY;
            this.moving = false;
        }

    }

    public void setTargetFrames(int tx, int ty, int frames) {
        this.targetX = GameCanvas.toFixed(tx);
        this.targetY = GameCanvas.toFixed(ty);
        this.totalFrames = frames;
        this.moving = true;
        if (this.totalFrames == 0) {
            this.x = this.targetX;
            this.y = this.targetY;
            this.moving = false;
        }

    }

    public void stepFrames() {
        if (this.totalFrames > 0) {
            // Each call covers 1/totalFrames of the remaining distance, so the steps shrink. For
            // example, 100 remaining with totalFrames 4 gives a step of 25, then 18 from the 75
            // left. Once integer division gives 0 on both axes, the point snaps to the target.
            int distX = (this.targetX - this.x) / this.totalFrames;
            int distY = (this.targetY - this.y) / this.totalFrames;
            if (distX == 0 && distY == 0) {
                this.x = this.targetX;
                this.y = this.targetY;
                this.totalFrames = 0;
                this.moving = false;
            } else {
                this.x += distX;
                this.y += distY;
            }

            // Within one whole unit of the target, totalFrames is halved each call, which speeds
            // the final approach; when it reaches 0, the next call clears moving.
            if (Math.abs(GameCanvas.toInt(this.targetX) - GameCanvas.toInt(this.x)) <= 1 &&
                    Math.abs(GameCanvas.toInt(this.targetY) - GameCanvas.toInt(this.y)) <= 1) this.totalFrames >>= 1;

        } else {
            this.moving = false;
        }
    }

    public void stepDuration() {
        if (this.framesLeft > 0) {
            --this.framesLeft;
            if (this.framesLeft > 0) {
                // The remaining distance is split over the remaining frames. With frames 4 and
                // distance 100, the moves are 33, 33 and 34, and the fourth call snaps the point
                // and stops it.
                this.x += (this.targetX - this.x) / this.framesLeft;
                this.y += (this.targetY - this.y) / this.framesLeft;
            } else {
                this.x = this.targetX;
                this.y = this.targetY;
                this.moving = false;
            }
        } else {
            this.moving = false;
        }

    }

    public void animateTo(int tx, int ty, long duration, long now) {
        this.targetX = GameCanvas.toFixed(tx);
        this.targetY = GameCanvas.toFixed(ty);
        if (duration > 0L) {
            // The remainder of the integer division is lost, and a distance shorter than the
            // duration gives a step of 0. updateAnimation covers both cases by snapping at
            // endTime.
            this.stepX = (int) ((this.targetX - this.x) / duration);
            this.stepY = (int) ((this.targetY - this.y) / duration);
            this.moving = true;
        } else {
            this.x = this.targetX;
            this.y = this.targetY;
            this.moving = false;
        }

        this.startTime = now;
        this.endTime = now + duration;
    }

    public void updateAnimation(long now) {
        // This is the time since the previous call, not since the start, because startTime is
        // moved to now at the end of every call.
        int elapsed = (int) (now - this.startTime);
        if (now < this.endTime) {
            this.x += this.stepX * elapsed;
            this.y += this.stepY * elapsed;
        } else {
            this.x = this.targetX;
            this.y = this.targetY;
            this.moving = false;
        }

        this.startTime = now;
    }

    public void setVelocity(int vx, int vy) {
        this.velocityX = GameCanvas.toFixed(vx);
        this.velocityY = GameCanvas.toFixed(vy);
    }

    public void applyVelocity() {
        int timesteps = 10;

        // Each call adds one tenth of the stored velocity.
        this.x += this.velocityX / timesteps;
        this.y += this.velocityY / timesteps;
    }
}
