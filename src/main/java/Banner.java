import javax.microedition.lcdui.Graphics;

/** Text banner shown as a row of animated letter sprites in stadium mode, or as a balloon otherwise. */
public class Banner {
    public char[] chars;
    public Particle position;
    public Sprite[] sprites;
    public int width;
    public boolean alive;
    public GameCanvas game;
    public boolean dismissRequested;
    public final JugglingScene scene;

    /**
     * Create a banner from a text string. In stadium mode, uses one sprite per character.
     * Otherwise a balloon is created instead.
     */
    public Banner(JugglingScene scene, GameCanvas game, String text, Sprite[] sprites) {
        this.scene = scene;
        this.game = game;
        this.chars = text.toCharArray();
        this.alive = true;
        if (game.scene.isStadiumMode()) {
            this.sprites = sprites;
            // The width assumes every letter sprite is as wide as the first. An empty sprite array
            // would fail here.
            this.width = this.sprites[0].width * this.sprites.length;
        } else {
            game.createBalloonAt(187);
        }
    }

    /**
     * Render the banner: in stadium mode, draw each animated letter sprite;
     * otherwise draw the text balloon.
     */
    public void paint(Graphics g) {
        if (this.alive) {
            if (this.game.scene.isStadiumMode()) {
                int posX = GameCanvas.toInt(this.position.x) - GameCanvas.toInt(this.game.scene.cameraOffset.x);
                int posY = GameCanvas.toInt(this.position.y) - GameCanvas.toInt(this.game.scene.cameraOffset.y);
                int n = this.sprites.length;
                int charW = this.sprites[0].width;
                for (int i = 0; i < n; i++) {
                    if (this.chars[i] != ' ') {
                        this.sprites[i].paint(g, posX, posY, 33);
                        // The letter is drawn only after its sign sprite has reached its last
                        // frame, 8 px above the sprite.
                        if (this.sprites[i].visible && this.sprites[i].frameX > this.sprites[i].maxX - 1) {
                            this.game.smallFont.drawChar(g, this.chars[i], posX, posY - 8, 33);
                        }
                    }
                    posX += charW;
                }
            } else {
                this.game.drawBalloonText(g, new String(this.chars));
            }
        }
    }

    /**
     * Advance banner animation each frame and mark it dead when the last letter
     * is no longer visible or the balloon has disappeared.
     */
    public void update(long now) {
        if (this.alive) {
            if (this.game.scene.isStadiumMode()) {
                this.position.move();
                int n = this.sprites.length;
                // After a dismiss request, animation freezes once the last letter has reached its
                // final frame.
                if (!this.dismissRequested || this.sprites[n - 1].frameX <= this.sprites[n - 1].maxX - 1) {
                    for (int i = 0; i < n; i++) {
                        this.sprites[i].animate(now);
                        // The first time a letter reaches its end frame, it is held for 2 s before
                        // it animates again.
                        if (!this.sprites[i].marked && this.sprites[i].frameX == this.sprites[i].maxX) {
                            this.sprites[i].lastTime = now + 2000;
                            this.sprites[i].marked = true;
                        } else {
                            if (this.sprites[i].playMode == 0)
                                this.sprites[i].visible = false;
                        }
                    }
                }
                // The banner dies when its last letter is hidden, even if earlier letters are
                // still showing.
                if (!this.sprites[n - 1].visible)
                    this.alive = false;
            } else {
                // The alive check comes before updateBalloon, so it reflects the balloon's state
                // from the previous frame.
                if (this.game.isBalloonGone())
                    this.alive = false;
                this.game.updateBalloon(now, 5);
            }
        }
    }
}
