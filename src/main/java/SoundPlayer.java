/*
 * Plays MIDI tracks from /data/sound through one shared Player, and vibrates through the MIDlet's
 * Display. setMidlet must be called first, since track loading and vibrate both use it. Starting a
 * track stops the previous one first.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer
{
	public static Player player = null;
	public static VolumeControl volume;
	
	public static MIDlet midlet;
	
	public static void setMidlet(MIDlet mids)
	{
		midlet = mids;
	}
	
	public static InputStream musicStream;

	public static void playTrack(int id)
	{
		stopTrack();
		
		// Only ids 1 to 8 play; any other id just stops the current track.
		if(id <= 0 || id > 8)
			return;
			
		try 
		{
			musicStream = midlet.getClass().getResourceAsStream("/data/sound/" + id + ".mid");
			
			player = Manager.createPlayer(musicStream, "audio/midi");
			
			player.realize();
			
			player.prefetch();
			
			volume = (VolumeControl)player.getControl("VolumeControl");
			
			// The level is on VolumeControl's 0 to 100 scale. The control may be absent, hence the
			// null check.
			if(volume != null)
				volume.setLevel(70);
			
			// Track 3 repeats without end; the others play once.
			if(id == 3)
				player.setLoopCount(-1);
				
			player.start();
			
 		} 
 		
 		catch (Exception e) 
 		{ 
 			System.out.println(e.getMessage()); 
		} 
	}
	
	public static void stopTrack()
	{
		try 
		{
			if(player != null)
			{
				// deallocate and close release the player's resources, and clearing player makes a
				// second stopTrack call do nothing.
				player.stop();
				player.deallocate();
				player.close();
				
				player = null;
			}
 		} 
 		
 		catch (Exception e) 
 		{ 
 			System.out.println(e.getMessage()); 
		} 
	}
	
	public static void vibrate(int ms)
	{
		Display.getDisplay(midlet).vibrate(ms);
	}
}
