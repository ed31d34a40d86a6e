/**
 * A 3D point in fixed point with a velocity, where y is height and x and z lie on the field. move
 * adds a tenth of each velocity per call. moveToward and setVel set the velocity from whole-unit
 * values. applyDrag and snapSmallVel slow the field-plane velocity and zero it once it is tiny.
 * Distances and speeds are taken from whole-unit components.
 */
public class Particle implements GameConstants {
    public static final int FALL_LIMIT = JugglingScene.fromScreenY(110);
    public static final int FRICTION_STEP = GameCanvas.toFixed(45) / 50;
    public static final int FLOOR_FRICTION = GameCanvas.toFixed(45) / 50;
    public static final int STOP_EPSILON = GameCanvas.toFixed(10) / 10;
    public int x;
    public int y;
    public int z;
    public int velX;
    public int velY;
    public int velZ;
    public boolean landed;

    public Particle(int startX, int startY, int startZ) {
        x = GameCanvas.toFixed(startX);
        y = GameCanvas.toFixed(startY);
        z = GameCanvas.toFixed(startZ);
        velX = 0;
        velY = 0;
        velZ = 0;
    }

    /**
     * Keeps the fixed-point coordinates exactly, unlike copy, which passes them through toInt.
     */
    public Particle(Particle src) {
        x = src.x;
        y = src.y;
        z = src.z;
        velX = 0;
        velY = 0;
        velZ = 0;
    }

    public Particle copy() {
        return new Particle(GameCanvas.toInt(x), GameCanvas.toInt(y), GameCanvas.toInt(z));
    }

    public void copyVelTo(Particle dst) {
        dst.velX = velX;
        dst.velY = velY;
        dst.velZ = velZ;
    }

    public void move() {
        x += velX / 10;
        y += velY / 10;
        z += velZ / 10;
    }

    /**
     * Works on whole-unit differences, so a target whose differences are all 0 gives distance 0
     * and leaves the velocity as it was.
     */
    public void moveToward(Particle v, int speed) {
        int dirX = GameCanvas.toInt(v.x - x);
        int dirY = GameCanvas.toInt(v.y - y);
        int dirZ = GameCanvas.toInt(v.z - z);
        int distance = GameCanvas.fixedSqrt((dirX * dirX) + (dirY * dirY) + (dirZ * dirZ));
        if (distance <= 0) {
            return;
        }
        int unit = GameCanvas.fixedDiv(GameCanvas.toFixed(speed), distance);
        setVel(
            GameCanvas.fixedMul(dirX, unit),
            GameCanvas.fixedMul(dirY, unit),
            GameCanvas.fixedMul(dirZ, unit)
        );
    }

    public void nudge(int pushX, int pushY, int pushZ, int magnitude) {
        moveToward(new Particle(pushX, pushY, pushZ), magnitude);
    }

    public int speed() {
        int worldX = GameCanvas.toInt(velX);
        int worldY = GameCanvas.toInt(velY);
        int worldZ = GameCanvas.toInt(velZ);
        return GameCanvas.fixedSqrt((worldX * worldX) + (worldY * worldY) + (worldZ * worldZ));
    }

    public void setVel(int vx, int vy, int vz) {
        velX = GameCanvas.toFixed(vx);
        velY = GameCanvas.toFixed(vy);
        velZ = GameCanvas.toFixed(vz);
    }

    public void setVelY(int vy) {
        velY = GameCanvas.toFixed(vy);
    }

    /**
     * Only velX and velZ shrink, and velY stays for gravity and bounces. keep is a fixed-point
     * factor; FRICTION_STEP, for example, is 45 over 50, which is 0.9.
     */
    public void applyDrag(int keep) {
        velX = GameCanvas.fixedMul(velX, keep);
        velZ = GameCanvas.fixedMul(velZ, keep);
        snapSmallVel();
    }

    public void dampen() {
        applyDrag(FRICTION_STEP);
    }

    public void stop() {
        velX = 0;
        velY = 0;
        velZ = 0;
    }

    public void snapSmallVel() {
        if (Math.abs(velX) < STOP_EPSILON) {
            velX = 0;
        }
        if (Math.abs(velZ) < STOP_EPSILON) {
            velZ = 0;
        }
    }

    /**
     * velY is ignored, so a ball moving only up or down counts as still.
     */
    public boolean isMoving() {
        return !(velX == 0 && velZ == 0);
    }

    public int distanceTo(Particle v) {
        int dx = GameCanvas.toInt(v.x - x);
        int dy = GameCanvas.toInt(v.y - y);
        int dz = GameCanvas.toInt(v.z - z);
        return GameCanvas.fixedSqrt((dx * dx) + (dy * dy) + (dz * dz));
    }
}
