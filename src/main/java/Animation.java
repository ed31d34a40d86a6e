import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Animation implements GameConstants
{
	public PackedSprite sprite;
	public PackedSprite altSprite;
	public PackedSprite hitSprite;
	// Current frame
	public int frameIndex;
	// Current sequence
	public int sequence;
	// Frame used after a loop or when the loops run out
	public int loopStart;
	// Loop range
	public int firstFrame, lastFrame;
	// Number of frames in the first sequence
	public int frameCount;
	// Number of sequences
	public int sequenceCount;

	// Delay of the current frame
	public int frameDelay;
	// Added to every frame duration
	public int speedOffset;
	// Timestamp of last update iteration
	public long lastTick;
	// Loops left before stopping, 0 for endless
	public int loopsLeft;
	// 0 paused, 1 loop, 2 forward, 3 back and forth
	public int playMode;
	// -1 or +1 (reverse or forward)
	public int direction;
	// Size of the animation frame
	public int pixelHeight, pixelWidth;
	// Set when the frame range was left in the last step
	public boolean finished;

	// Parts [tile, x << 16 | y] per frame per sequence
	public int[][][][] frames;
	// Durations for each frame per sequence
	public int[][] frameDurations;


	public Animation(Animation anim)
	{
		sprite = anim.sprite;
		frameIndex = anim.frameIndex;
		sequence = anim.sequence;
		loopStart = anim.loopStart;
		firstFrame = anim.firstFrame;
		lastFrame = anim.lastFrame;
		frameCount = anim.frameCount;
		sequenceCount = anim.sequenceCount;
		frameDelay = anim.frameDelay;
		lastTick = anim.lastTick;
		loopsLeft = anim.loopsLeft;
		playMode = anim.playMode;
		direction = anim.direction;
		pixelHeight = anim.pixelHeight;
		pixelWidth = anim.pixelWidth;
		finished = anim.finished;
		
		frames = anim.frames;
		frameDurations = anim.frameDurations;
		speedOffset = anim.speedOffset;
		altSprite = anim.altSprite;
		hitSprite = anim.hitSprite;
		// Copies the sprite, frame tables and timing but always starts again from the default full
		// forward range.
		reset();
	}
	
	public Animation(String spriteName)
	{
		sprite = new PackedSprite(spriteName, true);
		load(spriteName);
		ResourceLoader.finishLoad();
	}
	
	// Use specific palette with animation
	public Animation(String spriteName, int[] palette) {
		sprite = new PackedSprite(spriteName, palette, true);
		load(spriteName);
		ResourceLoader.finishLoad();
	}
	
	// Reads frame layout and timing from the anm_ resource
	private void load(String spriteName)
	{
		String resName = "anm_".concat(spriteName);
		resName = resName.toLowerCase();
		int id = 0;
		// The resource name is matched in lower case; with no match, resource id 0 is opened.
		for (int i = 0; i < GameCanvas.resourceNames.length; i++)
		{
			if (GameCanvas.resourceNames[i].equals(resName))
			{
				id = GameCanvas.resourceIds[i];
				break;
			}
		}
		
		
		DataInputStream fileStream = ResourceLoader.openStream(id);
		try
		{

			sprite.height = pixelHeight = fileStream.readUnsignedShort();
			sprite.width = pixelWidth = fileStream.readUnsignedShort();
			sequenceCount = fileStream.readUnsignedByte();
			frames = new int[sequenceCount][][][];
			frameDurations = new int[sequenceCount][];
			for (int sequenceIndex = 0; sequenceIndex < sequenceCount; sequenceIndex++)
			{
				int sequenceSize = fileStream.readUnsignedByte();
				frames[sequenceIndex] = new int[sequenceSize][][];
				frameDurations[sequenceIndex] = new int[sequenceSize];
				// The first frame tells whether all frames share one duration
				boolean atFirstFrame = true;
				boolean useByte = false;
				int durationByte = 100;
				for (int frameIndex = 0; frameIndex < sequenceSize; frameIndex++)
				{
					int partCount = fileStream.readUnsignedByte();
					frames[sequenceIndex][frameIndex] = new int[partCount][];
					if (atFirstFrame)
					{
						if (fileStream.readUnsignedByte() == 1)
						{
							useByte = true;
							// Stored in units of 10 ms
							durationByte = fileStream.readUnsignedByte() * 10;
						}
						else
							useByte = false;
						atFirstFrame = false;
					}
					if (useByte)
					{
						frameDurations[sequenceIndex][frameIndex] = durationByte;
					}
					else
					{
						frameDurations[sequenceIndex][frameIndex] = fileStream.readUnsignedByte() * 10;
					}
					for (int frameParts = 0; frameParts < partCount; frameParts++)
					{
						// tile
						frames[sequenceIndex][frameIndex][frameParts] = new int[2];
						frames[sequenceIndex][frameIndex][frameParts][0] = fileStream.readUnsignedShort();
						// x and y packed into one int
						frames[sequenceIndex][frameIndex][frameParts][1] |= fileStream.readUnsignedShort() << 16;
						frames[sequenceIndex][frameIndex][frameParts][1] |= fileStream.readUnsignedShort();
					}
				}
			}
			// frameCount covers only sequence 0, so reset always uses that sequence's length.
			frameCount = frames[0].length;
			reset();
		}
		catch (Exception e)
		{
		}
	}

	// Default sequence plays forwards over all frames
	public void reset()
	{
		frameIndex = 0;
		firstFrame = 0;
		lastFrame = frameCount-1;
		// Plain playback stops on the last frame when a loop count runs out.
		loopStart = lastFrame;
		playMode = 2;
		direction = 1;
	}

	public void update(long time)
	{
		if (frameDelay > 0) {
			// Wait until the frame delay has passed
			if (time - lastTick > frameDelay)
				lastTick = time;
			else
				return;
		}
		nextFrame();

	}

	public void nextFrame()
	{
		finished = false;
		// Paused mode stays on the same frame
		if (playMode != 0)
			frameIndex += direction;
		
		// Leaving the range in any mode sets finished for this step only; it is cleared again on
		// the next one.
		if (frameIndex < firstFrame || frameIndex > lastFrame)
		{			
			finished = true;

			switch (playMode)
			{
				// Loop
				case 1:
					frameIndex = loopStart;
					break;

					// Start
				case 2:
					frameIndex = firstFrame;
					break;

					// Back and forth
				case 3:
					direction = -direction;
					// Going back two steps turns around at the edge without showing the last frame
					// twice; with a range of 0 to 3 and frameIndex 4, the next frame is 2.
					frameIndex += (direction<<1);
					frameIndex = Math.max(frameIndex, firstFrame);
					frameIndex = Math.min(frameIndex, lastFrame);
					break;
			}
			if (loopsLeft > 0)
			{
				// Until requested loops finished
				loopsLeft--;
				// The mode becomes paused only when a counted loop sequence ends; a loopsLeft of 0
				// keeps playing without end.
				if (loopsLeft <= 0)
				{
					// Finish
					playMode = 0;
					frameIndex = loopStart;
				}
			}
		}
		// Lookup delay time from table
		frameDelay = frameDurations[sequence][frameIndex] + speedOffset;
	}

	public void draw(Graphics g, int x, int y, int align, int spriteEffect)
	{
		// Subtract image anchor
		if ((align & Graphics.HCENTER) != 0)
		{
			x -= pixelWidth>>1;
		}
		else if ((align & Graphics.RIGHT) != 0)
		{
			x -= pixelWidth-1;
		}

		if ((align & Graphics.VCENTER) != 0)
		{
			y -= pixelHeight>>1;
		}
		else if ((align & Graphics.BOTTOM) != 0)
		{
			y -= pixelHeight-1;
		}
		
		// Paint the parts of the frame, last one first
		int[][] parts = frames[sequence][frameIndex];
		// Parts are drawn from the last to the first, so part 0 ends up on top.
		for (int i = parts.length-1; i >= 0; i--)
		{
			int tileIndex = parts[i][0];
			// Offsets are read back as unsigned 16-bit values, 0 to 65535.
			int partX = (parts[i][1] >> 16) & 0xffff;
			int partY = parts[i][1] & 0xffff;
			
			sprite.getValue(2, 0, tileIndex);
						
			// Mirrored drawing flips the part offset
			if (spriteEffect == 2)
				partX = -partX;

			sprite.paintFrame(g, x + (partX),y + (partY), tileIndex, 0, Graphics.TOP|Graphics.LEFT, spriteEffect);
		}
	}

}
