import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for all sprites.
 */
public abstract class Sprite {

  // image
  public Image image;

  // size
  public int width, height;
  
  // animation frame counts
  public int frameCols, frameRows;

  // frame pos
  public int frameX, frameY;
  
  // animation sequence X
  public int seqStartX; // sequence start
  public int minX;
  public int maxX;

  // animation sequence Y
  public int seqStartY;
  public int minY;
  public int maxY;

  /**
   * Above 0 it counts the wraps left; 0 or less means no limit.
   */
  public int loopsLeft;
  // 0 stops, 1 and 2 loop, 3 plays back and forth
  public int playMode;  
  public int direction;

  // delay between consecutive frames in milliseconds
  public int delay;
  /**
   * Time of the last frame advance, on the same clock as animate's argument.
   */
  public long lastTime;
    
  public int tag, drawTransform;
  public boolean visible, marked, flagSpare;
    
  public MovingPoint position;
  public  Particle owner;

  // sprite has a known size
  public boolean hasSize;
  
  /**
   * Leaves image null and every other field 0, false or null.
   */
  public Sprite() {
  }

  // creates a new sprite using the image defined by the given name
  public Sprite(String img) {
    // Only these two constructors set visible to true; a sprite made with the empty constructor
    // starts hidden until copyTo or a caller sets it.
    image = GameCanvas.createImage(img);
    visible = true;
  }

  // creates a new sprite that has its palette modified
  public Sprite(String img, int[] palette) {
    image = GameCanvas.createPaletteImage(img, palette);
    visible = true;
  }

  // initialize copy with class specific values
  public Sprite copy() {
    // Subclasses override this to return a separate object; the base version returns the same
    // instance, so changes to the "copy" also change the original.
    return this;
  }
  
  /**
   * drawTransform, flagSpare, owner and hasSize are not copied, so callers that need them must set
   * them on the target.
   */
  public void copyTo(Sprite s) {
    s.width = width;
    s.height = height;
    s.frameCols = frameCols;
    s.frameRows = frameRows;
    // The same Image object, not a copy of it.
    s.image = image;
    
    s.frameX = frameX;
    s.frameY = frameY;
    
    s.seqStartX = seqStartX;
    s.minX = minX;
    s.maxX = maxX;
    
    s.seqStartY = seqStartY;
    s.minY = minY;
    s.maxY = maxY;
    
    s.loopsLeft = loopsLeft;
    s.playMode = playMode;
    s.direction = direction;
    s.delay = delay;
    s.lastTime = lastTime;
    s.tag = tag;
    s.visible = visible;
    s.marked = marked;
    // Shared reference: moving the copy's position moves the original's too.
    s.position = position;
  }
  
  // reset to default values
  public void reset() {
    // Mode 2 loops forever because loopsLeft is not touched here; a positive loopsLeft left from
    // before still counts down and stops the sprite.
    playMode = 2;
    direction = 1;

    minX = 0;
    // With frameCols 0, maxX is -1 and every frame counts as out of range.
    maxX = frameCols - 1;
    // A forward looping sequence restarts at its first column.
    seqStartX = minX;
    
    minY = 0;
    maxY = frameRows - 1;
    seqStartY = minY;
    
    // frameX is left where it was and may lie outside [minX, maxX] until the next nextFrame wraps
    // it.
    frameY = 0;
  }

  public void animate(long currentTime) {
    // A delay of 0 or less advances a frame on every call and never updates lastTime.
    if (delay > 0) {
      // A frame advances only once more than delay milliseconds have passed; with delay 100 and
      // lastTime 1000, time 1100 is skipped and 1101 advances.
      if (currentTime - lastTime <= delay)
        return;
      else
        lastTime = currentTime;
    }

    nextFrame();
  } //animate(long)




  // animates the sprite once
  public void nextFrame() {
    // move one frame forward
    if (playMode != 0) {
      frameX += direction;
    }

    // In mode 0 frameX is not moved, but an out of range frame still goes through this check and
    // counts down loopsLeft.
    if ((frameX < minX) || (frameX > maxX)) {
      switch (playMode) {
        // Modes 1 and 2 wrap the same way here.
        case 1:
        case 2:
          frameX = seqStartX;
          break;
          
        case 3:
          // With direction 1 and maxX 5, frameX becomes 6, then 6 - 2 = 4, so the end frame is not
          // shown twice.
          direction = -direction;
          // move away from boundaries
          frameX += (direction << 1);
          
          // bound to [min,max]
          frameX = Math.max(frameX, minX);
          // If minX equals maxX the sprite stays on that one frame.
          frameX = Math.min(frameX, maxX);          
          break;
      } // end switch

      // check if we have to stop after the last sequence
      if (loopsLeft > 0) {
        // With loopsLeft 2, the second wrap stops the sprite.
        loopsLeft--;
        if (loopsLeft <= 0) {
          playMode = 0;
          // Stopping puts the sprite back on its restart frame rather than leaving it on the
          // boundary frame.
          frameX = seqStartX;
        }
      }
    } // end if
  } //nextFrame()


  public void animateY(long currentTime) {
    if (delay > 0) {
      if (currentTime - lastTime <= delay)
        return;
      else
        lastTime = currentTime;
    }
    nextFrameY();
  } 

  public void nextFrameY() {
    // The same direction field drives both axes, so animating X and Y on one sprite moves both the
    // same way.
    if (playMode != 0)
      frameY += direction;

    if ((frameY < minY) || (frameY > maxY)) {
      switch (playMode) {
        case 1:
        case 2:
          frameY = seqStartY;
          break;
        // Bounces like nextFrame: with maxY 3 and direction 1, frameY 4 becomes 2.
        case 3:
          direction = -direction;
          // move away from boundaries
          frameY += (direction << 1);
          // bound to [min,max]
          frameY = Math.max(frameY, minY);
          frameY = Math.min(frameY, maxY);          
          break;
      } // end switch
      // check if we have to stop after the last sequence
      if (loopsLeft > 0) {
        loopsLeft--;
        if (loopsLeft <= 0) {
          playMode = 0;
          // reset to first frame
          frameY = seqStartY;
        }
      }
    } // end if
  } //nextFrameY()


  public void flip() { 
    // frameX is not changed, so the next step goes from the current frame.
    direction = -direction;          
    // The restart frame swaps to the other end to match the reversed direction; any seqStartX that
    // is neither minX nor maxX becomes minX.
    seqStartX = (seqStartX == minX) ? maxX : minX;
  }


  // defines the range of frames to run
  public void setRangeX(int start, int end) {
    // The restart frame is the range start, as reset sets it.
    this.seqStartX = start;
    this.minX = start;
    this.maxX = end;

    // adjust current frame to fit in the defined range
    if (frameX < start) {
      // There is no check that start <= end; with start above end every frame is out of range.
      frameX = start;
    } else if (frameX > end) {
      frameX = end;
    }
  }
  
  public void setRangeY(int start, int end) {
    this.seqStartY = start;
    this.minY = start;
    this.maxY = end;

    // make sure frameY lies in [start, end]
    if (frameY < start) {
      frameY = start;
    } else if (frameY > end) {
      frameY = end;
    }
  }


  // draw at the defined location
  public abstract void paint(Graphics g, int x, int y, int anchor) ;
  public abstract void paint(Graphics g, int x, int y, int frame, int anchor) ;
  public abstract void paint(Graphics g, int x, int y, int fx, int fy, int anchor);

  public int getHeight() {
    // The stored height, not the image's.
    return this.height;
  }

   
} // end Sprite class
