import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The actors' motion: a Particle moves a tenth of its velocity a tick, and a Runner (the ball)
 * falls, bounces, lands and rolls to a stop.
 */
public class GeometryTest extends GameDriver {

    @Test
    public void particleMovesATenthOfItsVelocityATickTowardItsTarget() throws Exception {
        boot();
        Particle p = new Particle(0, 0, 0);
        p.setVel(0, 0, 20);
        for (int i = 0; i < 5; i++) {
            p.move();
        }
        // A velocity of 20 moves 2 a tick, so five ticks give 10.
        assertEquals(10, GameCanvas.toInt(p.z));
        // toward a point straight ahead: all the speed goes along z
        p.moveToward(new Particle(0, 0, 100), 20);
        assertEquals(0, p.velX);
        // At least 19 of the 20 goes along z, leaving room for rounding.
        assertTrue(p.velZ >= GameCanvas.toFixed(19));
        // height speed alone does not count as moving
        p.setVel(0, 30, 0);
        assertFalse(p.isMoving());
    }

    @Test
    public void droppedBallBouncesLandsAndRollsToAStop() throws Exception {
        boot();
        Runner ball = new Runner(game, 0, 60, 0, Runner.DEFAULT_BOUNCE);
        ball.pos.setVel(10, 0, 0);
        assertFalse(ball.hasLanded());
        boolean bounced = false;
        // Runs until the ball has landed, stopped rolling and has no vertical speed; 3000 ticks at
        // most.
        for (long t = 1; t < 3000 && (!ball.hasLanded() || ball.pos.isMoving() || ball.pos.velY != 0); t++) {
            ball.tick(t);
            assertTrue(ball.pos.y >= 0);
            bounced |= ball.pos.velY > 0;
        }
        assertTrue(bounced);
        assertTrue(ball.hasLanded());
        assertEquals(0, ball.pos.velY);
        assertFalse(ball.pos.isMoving());
        // The ball started with rightward velocity, so it stops right of 0.
        assertTrue(ball.pos.x > 0);
    }
}
