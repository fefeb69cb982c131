/*
 * Downloads a text resource over HTTP on a background thread and keeps the body in response. The
 * caller sets url and calls setRunning(true) before startLoading. The thread then calls fetch,
 * waits until waiting is cleared, records in loaded whether a body arrived, and clears running.
 * Other threads poll isRunning, isLoaded and getResponse.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpLoader
{
	private Thread thread;
	
	public  SolitaireMidlet game;
	
	public  String 	response = null, url;
	
	private boolean loaded = false, running = false, waiting = true;
	
	public HttpLoader(SolitaireMidlet game)
	{
		this.game = game;
	}
	
	public void startLoading()
	{
		thread = new Thread()
		{
			// run locks the thread object, while fetch and the accessors lock the loader, so a
			// caller polling an accessor waits while fetch is reading.
			public synchronized void run()
			{
				// Without running already set, the thread ends at once and loaded keeps its old
				// value.
				if( ! isRunning()) return;
  	        	
				setWaiting(true);
				
				// fetch clears waiting on both its success and failure paths before returning, so
				// the spin that follows ends right after fetch returns.
				fetch(url);
				
				while(isWaiting());
				
				setLoaded(response != null);
				
				setRunning(false);
			}
		};
		
		thread.start();
	}
	
	public synchronized boolean isWaiting() 
	{
		return waiting;
	}
	
	public synchronized void setWaiting(boolean waiting)
	{
		this.waiting = waiting;
	}
	
	public synchronized boolean isLoaded() 
	{
		return loaded;
	}
	
	public synchronized void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}
	
	public synchronized boolean isRunning() 
	{
		return running;
	}
	
	public synchronized void setRunning(boolean running)
	{
		this.running = running;
	}
	
	public synchronized void setResponse(String response)
	{
		this.response = response;
	}
	
	public synchronized String getResponse()
	{
		return this.response;
	}
	
	public synchronized void fetch(String url)
	{
	    String resp = null;
	    
		HttpConnection c            = null;
		InputStream    is           = null;
		
		StringBuffer buffer = new StringBuffer();
		
		try
		{
			c = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			
			c.setRequestMethod(HttpConnection.GET);
		    
		    is = c.openInputStream();
	        
		    int ch;
		    // getLength gives -1 when the server sends no length, and then the stream is read to
		    // its end; otherwise at most len bytes are read.
		    int len = (int)c.getLength();
		    
		    if (len != -1)
		    {
		        // Each byte becomes one char, so text in multi-byte encodings is not decoded.
		        for (int i = 0; i < len && (ch = is.read()) != -1; i++)
		        	buffer.append((char)ch);
		    } 
		    
		    else
		    {
		        while ((ch = is.read()) != -1)
		        	buffer.append((char)ch);
		    }
		    
		    if(is != null)
		    	is.close();
		    
		    resp = buffer.toString();
		    
		    response = resp;
		}
	    
		catch (IOException ioe) { }
	    
		catch (SecurityException se) { }
	    
	    finally 
	    {
	        try
	        {
	          if (is != null) is.close();
	          
	          if (c  != null) c.close();
	        }
			
	    	catch (IOException ioe) { }
	    }
	    
	    // After an IOException or SecurityException resp is still null, so response becomes null
	    // and loaded ends false.
	    if (resp != null)
	    {
	  	    setResponse(resp);
	    	setWaiting(false);
	    }
	    
	    else
	    {
	    	setResponse(null);
	    	setWaiting(false);
	    }
	}
	
	public void releaseThread()
	{
		// Only drops the reference; a thread already running carries on.
		thread = null;
	}
}
