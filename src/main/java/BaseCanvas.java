import javax.microedition.lcdui.Canvas;

/**
 * The game's canvases run in full-screen mode: the game paints the whole screen and receives the
 * phone's raw soft-key codes (-1 and -4 end a game).
 */
public abstract class BaseCanvas extends Canvas
{
	public BaseCanvas()
	{
		setFullScreenMode(true);
	}
}
