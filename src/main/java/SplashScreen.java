/*
 * Paints a timed splash animation, a logo screen that turns music on or off, and two exit screens,
 * each called once per frame with that frame's Graphics. paintSplash moves a stage counter forward
 * whenever hasElapsed reports that the stage's delay has passed since markTime last stamped
 * timestamps[0]. Key presses on the other screens switch the canvas state through MainCanvas. A
 * single shared instance comes from getInstance.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SplashScreen
{
	/**
	 * Slot 0 is the full-screen background; slots 1 to 4 are the centred overlay frames.
	 */
	private Image[] splashImages = new Image[5];
	private byte unusedByte = 0;
	private Image mainLogo;
	private Image exitImage;
	/**
	 * Splash stage, 0 to 9; it advances by one only when the current stage's delay has passed.
	 */
	private int stage = 0;
	private static Player sound;
	/**
	 * Only slot 0 is used: it holds the time the current splash stage began, or 0 after hasElapsed
	 * succeeds.
	 */
	private long[] timestamps = new long[1];
	/**
	 * Incremented on each logo frame and reset to 0 once it passes 100, so it stays within byte
	 * range.
	 */
	private static byte frameCounter = 0;
	private static SplashScreen instance = null;

	public final void paintSplash(Graphics graphics)
	{
		// Any slot still null is loaded on each call, so images load lazily on the first frame.
		for(int index = 0; index < 5; index++)
		{
			if(splashImages[index] == null)
			{
				splashImages[index] = DrawUtil.loadImage("/splashImage" + index + ".png");
			}
		}

		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		switch(stage)
		{
			case 0:
				// Stage 0 draws only the white background and, with music on, plays the sound
				// once; the player is created on first use.
				if(MainCanvas.musicOn)
				{
					if(sound == null)
					{
						sound = MidiPlayer.getInstance().createPlayer(1, "/sound1.mid");
					}

					try
					{
						// A sound that is already playing is not restarted on every frame.
						if(sound != null && sound.getState() != Player.STARTED)
						{
							sound.setLoopCount(1);
							sound.start();
						}
					}
					catch(MediaException e)
					{
						e.printStackTrace();
					}
				}

				// timestamps[0] starts at zero, so this first check succeeds on the first frame.
				// Each later stage's delay is counted from the markTime call that ended the stage
				// before.
				if(hasElapsed(3000, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			case 1:
				graphics.drawImage(splashImages[0], 0, 0, 0);

				if(hasElapsed(1000, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			// Stages 2 to 7 show overlay frames 1, 2, 3, 1, 2, 3 over the background for 80 ms
			// each, then stage 8 holds frame 4 for 2000 ms.
			case 2:
				graphics.drawImage(splashImages[0], 0, 0, 0);
				// The frame is centred one pixel left and six pixels above the middle of the screen.
				graphics.drawImage(splashImages[1], (MainCanvas.screenWidth >> 1) - 1, (MainCanvas.screenHeight >> 1) - 6, Graphics.HCENTER | Graphics.VCENTER);

				if(hasElapsed(80, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			case 3:
				graphics.drawImage(splashImages[0], 0, 0, 0);
				graphics.drawImage(splashImages[2], (MainCanvas.screenWidth >> 1) - 1, (MainCanvas.screenHeight >> 1) - 6, Graphics.HCENTER | Graphics.VCENTER);

				if(hasElapsed(80, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			case 4:
				graphics.drawImage(splashImages[0], 0, 0, 0);
				graphics.drawImage(splashImages[3], (MainCanvas.screenWidth >> 1) - 1, (MainCanvas.screenHeight >> 1) - 6, Graphics.HCENTER | Graphics.VCENTER);

				if(hasElapsed(80, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			case 5:
				graphics.drawImage(splashImages[0], 0, 0, 0);
				graphics.drawImage(splashImages[1], (MainCanvas.screenWidth >> 1) - 1, (MainCanvas.screenHeight >> 1) - 6, Graphics.HCENTER | Graphics.VCENTER);

				if(hasElapsed(80, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			case 6:
				graphics.drawImage(splashImages[0], 0, 0, 0);
				graphics.drawImage(splashImages[2], (MainCanvas.screenWidth >> 1) - 1, (MainCanvas.screenHeight >> 1) - 6, Graphics.HCENTER | Graphics.VCENTER);

				if(hasElapsed(80, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			case 7:
				graphics.drawImage(splashImages[0], 0, 0, 0);
				graphics.drawImage(splashImages[3], (MainCanvas.screenWidth >> 1) - 1, (MainCanvas.screenHeight >> 1) - 6, Graphics.HCENTER | Graphics.VCENTER);

				if(hasElapsed(80, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			case 8:
				graphics.drawImage(splashImages[0], 0, 0, 0);
				graphics.drawImage(splashImages[4], (MainCanvas.screenWidth >> 1) - 1, (MainCanvas.screenHeight >> 1) - 6, Graphics.HCENTER | Graphics.VCENTER);
				graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

				if(hasElapsed(2000, (byte)0))
				{
					markTime((byte)0);
					stage++;
				}
				break;

			case 9:
				graphics.drawImage(splashImages[0], 0, 0, 0);
				graphics.drawImage(splashImages[4], (MainCanvas.screenWidth >> 1) - 1, (MainCanvas.screenHeight >> 1) - 6, Graphics.HCENTER | Graphics.VCENTER);
				graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				// Stage 9 switches to state 15 and drops the images and the sound player.
				MainCanvas.changeState((byte)15);
				splashImages = null;
				mainLogo = null;
				sound = null;
				MainCanvas.clearKeys();
		}
	}

	private boolean hasElapsed(int duration, byte index)
	{
		// Resetting the slot to 0 on success is overwritten by the markTime call each caller makes
		// right after.
		if(timestamps[index] + duration > System.currentTimeMillis())
		{
			return false;
		}
		else
		{
			timestamps[index] = 0L;
			return true;
		}
	}

	private final void markTime(byte index)
	{
		timestamps[index] = System.currentTimeMillis();
	}

	public final void paintLogo(Graphics graphics)
	{
		if(mainLogo == null)
		{
			mainLogo = DrawUtil.loadImage("/mainlogo.png");
		}

		frameCounter++;
		graphics.drawImage(mainLogo, 0, 0, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(0);

		// Key 18 or confirm turns music on at volume 3; key 17 turns it off with volume 0; both go
		// to state 50.
		if(MainCanvas.consumeKey(18) || MainCanvas.confirmPressed())
		{
			MidiPlayer.volume = 3;
			MainCanvas.musicOn = true;
			MainCanvas.changeState((byte)50);
			MainCanvas.clearKeys();
		}

		if(MainCanvas.consumeKey(17))
		{
			MidiPlayer.volume = 0;
			MainCanvas.musicOn = false;
			MainCanvas.changeState((byte)50);
			MainCanvas.clearKeys();
		}

		if(frameCounter > 100)
		{
			frameCounter = 0;
		}
	}

	public static SplashScreen getInstance()
	{
		if(instance == null)
		{
			instance = new SplashScreen();
		}

		return instance;
	}

	public static void paintExitConfirm(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		graphics.drawImage(MainCanvas.titleImage, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 55, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(0x339933);
		// Rounded buttons of 46 by 22 pixels, green on the left and red on the right.
		graphics.fillRoundRect(18, MainCanvas.screenHeight - 30, 46, 22, 10, 10);
		graphics.setColor(0xcc0000);
		graphics.fillRoundRect(MainCanvas.screenWidth - 46 - 17 - 2, MainCanvas.screenHeight - 30, 46, 22, 10, 10);
		graphics.setColor(0xffffff);
		graphics.drawString("\u786e\u8ba4\u9000\u51fa", MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
		MainCanvas.initFont(1);
		graphics.drawString("\u5426", 33, MainCanvas.screenHeight - 10, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("\u662f", MainCanvas.screenWidth - 20 - 13, MainCanvas.screenHeight - 10, Graphics.RIGHT | Graphics.BOTTOM);

		// Key 17 goes to state 6; key 18 requests garbage collection before changing to state 53.
		// Key 17 is checked first.
		if(MainCanvas.consumeKey(17))
		{
			MainCanvas.changeState((byte)6);
			MainCanvas.clearKeys();
		}
		else if(MainCanvas.consumeKey(18))
		{
			System.gc();
			MainCanvas.changeState((byte)53);
			MainCanvas.clearKeys();
		}
	}

	public final void paintExit(Graphics graphics)
	{
		exitImage = DrawUtil.loadImage("/exit2.png");
		graphics.setColor(0);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		graphics.setColor(0xcc0000);
		graphics.fillRoundRect(18, MainCanvas.screenHeight - 30, 46, 22, 10, 10);
		graphics.setColor(0x339933);
		graphics.fillRoundRect(MainCanvas.screenWidth - 46 - 16 - 3, MainCanvas.screenHeight - 30, 46, 22, 10, 10);
		graphics.setColor(0xffffff);
		graphics.drawString("\u786e\u8ba4", 25, MainCanvas.screenHeight - 10, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("\u9000\u51fa", MainCanvas.screenWidth - 20 - 5, MainCanvas.screenHeight - 10, Graphics.RIGHT | Graphics.BOTTOM);
		graphics.drawImage(MainCanvas.titleImage, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 55, Graphics.HCENTER | Graphics.TOP);
		// The position centres a 191 by 190 pixel area, raised 10 pixels.
		graphics.drawImage(exitImage, (MainCanvas.screenWidth - 191) / 2, (MainCanvas.screenHeight - 190) / 2 - 10, Graphics.LEFT | Graphics.TOP);

		// Key 17 calls openUrl before exiting; key 18 exits directly.
		if(MainCanvas.consumeKey(17))
		{
			openUrl();
			MainCanvas.instance.exitGame();
			MainCanvas.clearKeys();
		}
		else if(MainCanvas.consumeKey(18))
		{
			MainCanvas.instance.exitGame();
			MainCanvas.clearKeys();
		}
	}

	static void openUrl()
	{
		// A ConnectionNotFoundException is swallowed, so the caller goes on to exit the game
		// either way.
		try
		{
			MainCanvas.midlet.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
		}
		catch(ConnectionNotFoundException e)
		{
		}
	}
}
