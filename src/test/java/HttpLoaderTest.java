/*
 * Tests HttpLoader against a local server from the JDK. A page that exists comes back as its body;
 * a 404, or a network refused by a security manager, gives a null response. load starts the
 * loader, polls until it stops running, and checks that isLoaded agrees with whether a response
 * arrived.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketPermission;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpLoaderTest
{
	String load(HttpServer server, String path) throws Exception
	{
		// Built on the running MIDlet, so Phone.fresh must have run before load.
		final HttpLoader loader = new HttpLoader(Phone.midlet);
		loader.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		loader.setRunning(true);
		loader.startLoading();
		Phone.await("the page", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !loader.isRunning();
			}
		});
		assertEquals(loader.getResponse() != null, loader.isLoaded());
		return loader.getResponse();
	}
	
	@Test
	public void loadsAPageInTheBackgroundAndNothingForAMissingOne() throws Exception
	{
		Phone.fresh();
		// Port 0 lets the system pick a free port, which load reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/scores", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				byte[] body = "record 120".getBytes("US-ASCII");
				// Only the exact path /scores gets 200. Other paths under the context get 404 with
				// the same body, which the loader must not return.
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/scores") ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try
		{
			assertEquals("record 120", load(server, "/scores"));
			assertNull(load(server, "/scores/missing"));
			// the phone denies the network
			System.setSecurityManager(new SecurityManager()
			{
				public void checkPermission(Permission permission)
				{
					if(permission instanceof SocketPermission)
						throw new SecurityException("no network");
				}
			});
			try
			{
				assertNull(load(server, "/scores"));
			}
			finally
			{
				System.setSecurityManager(null);
			}
		}
		finally
		{
			server.stop(0);
		}
	}
}
