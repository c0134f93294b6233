/*
 * Process-wide singleton for the client runtime. It holds a static registry of objects keyed by
 * Class or String, the version numbers, the paths derived from xbotts.home, and a shared map from
 * username to password. init runs the startup sequence, and shutdown asks JBoss to stop through
 * JMX; ShutDownHook reads the STOPPING flag kept here.
 */
package com.aldetec.xbotts.client.runtime;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.listeners.ListenerRegistry;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.plugin.PluginManager;
import com.aldetec.toolkit.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

public class ClientRuntime
{

	/**
	 * Created eagerly at class load; its constructor also creates the registry table, so the table
	 * exists before any static method touches it.
	 */
	private static ClientRuntime clientRuntime = new ClientRuntime();

	/**
	 * A Hashtable rejects null keys and values, so registering a null object throws
	 * NullPointerException.
	 */
	private static Hashtable runtime;

	private static int majorVersion = 6;

	private static int minorVersion = 0;

	private static int incremental = 3;

	private String xbottsHome; // The xbotts home directory
	private String webappRoot;

	// Configurations
	private static int maxMessageSize = Integer.MAX_VALUE;

	/**
	 * Set by ShutDownHook so that its body runs only once.
	 */
	static boolean STOPPING = false;

	/**
	 * ServerRequest.send writes username to password here on every call; the synchronized wrapper
	 * allows puts from concurrent senders.
	 */
	public static Map userMap = Collections.synchronizedMap(new HashMap());

	/**
	 * xbotts.home is read once, at class load. If it is unset, concatenation makes webappRoot
	 * begin with "null".
	 */
	private ClientRuntime()
	{
		runtime = new Hashtable();
		xbottsHome = System.getProperty("xbotts.home");
		webappRoot = xbottsHome + "/deploy/jboss/bie.sar/dashboard.war/";

	}

	public static boolean isStopping()
	{
		return STOPPING;
	}

	public static int getMaxMessageSize()
	{
		return maxMessageSize;
	}

	/**
	 * Class keys and String keys share one table, and a second registration under the same key
	 * replaces the first.
	 */
	public static void registerObject(Object obj, Class clazz)
	{
		getRuntime();
		runtime.put(clazz, obj);
	}

	public static void registerObject(Object obj, String key)
	{
		getRuntime();
		runtime.put(key, obj);
	}

	public static Object getRegisteredObject(Class clazz)
	{
		getRuntime();
		return runtime.get(clazz);
	}

	public static Object getRegisteredObject(String key)
	{
		getRuntime();
		return runtime.get(key);
	}

	public static String getVersion()
	{
		// Joins the three numbers with dots, for example 6, 0 and 3 give "6.0.3".
		return majorVersion + "." + minorVersion + "." + incremental;
	}

	public static int getMajorVersion()
	{
		return majorVersion;
	}

	public static int getMinorVersion()
	{
		return minorVersion;
	}

	public static int getIncrementalVersion()
	{
		return incremental;
	}

	public static ClientRuntime getRuntime()
	{
		return clientRuntime;
	}

	/**
	 * Sends a shutdown command to the JBoss server.
	 */
	public synchronized void shutdown()
	{
		SM.info("BIE is shutting down...");

		// stop jboss
		SM.out("BIE is exiting...");
		List servers = MBeanServerFactory.findMBeanServer(null);
		// Uses the first MBean server found; if none exists, get(0) throws
		// IndexOutOfBoundsException before the try block.
		MBeanServer server = (MBeanServer) servers.get(0);
		try
		{
			server.invoke(new ObjectName("jboss.system:type=Server"),
					"shutdown", new Object[] {}, new String[] {});
			SM.info("Shutdown command has been sent to JBoss.");
		}
		catch (Exception e)
		{
			SM.warning("Failed to shut down BIE", e);
			// The failure is logged and rethrown unchecked, so the caller or the delayed-shutdown
			// thread sees it.
			throw new RuntimeException(e);
		}

	}

	public void shutdownSometime(long millisecond)
	{
		final long sleepsTime = millisecond;
		// Returns at once; the new thread sleeps for the given time and then calls shutdown, even
		// if its sleep is interrupted.
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.currentThread();
					Thread.sleep(sleepsTime);
				}
				catch (Exception e)
				{
					SM.debug(e);
				}
				shutdown();
			}
		});

		t.start();

	}

	public static File getHomeDir()
	{
		// If xbotts.home was unset, new File(null) throws NullPointerException.
		return new File(ClientRuntime.getRuntime().xbottsHome);
	}

	public static File getWebAppDir()
	{
		return new File(ClientRuntime.getRuntime().webappRoot);
	}

	public static Properties getBIEDatabaseProperties() throws IOException
	{
		// The file is looked up through the system class loader, and the stream is closed even
		// when load fails.
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		InputStream is = cl.getResourceAsStream("conf/BIE_DB.properties");
		if (is == null)
		{
			throw new IOException("Resource conf/BIE_DB.properties not found");
		}
		Properties props = new Properties();
		try
		{
			props.load(is);
		}
		finally
		{
			is.close();
		}
		return props;
	}

	/**
	 * Only an invalid home directory aborts start-up; later failures are logged and the next step
	 * still runs. Each call registers another shutdown hook.
	 */
	public void init()
	{
		SM.out("Initializing BIE...");
		// Make sure xbotts.home property is OK
		if (!isXbottsHomeOK(xbottsHome))
		{
			SM.severe("xbotts.home is invalid + xbotts.home =" + xbottsHome, null);
			return;
		}

		// Connect to the database
		SM.out("Initializing Database Connection Properties");
		// Set before the profile lookup and every later step, so they see the conf directory under
		// xbotts.home.
		System.setProperty("com.aldetec.datasource.PropertiesDir", xbottsHome
				+ "/conf");
		SystemProfile sp = null;
		try
		{
			sp = SystemProfile.findByName("Production");
		}
		catch (Exception e)
		{
			SM.severe("Profile Production not found", e);
		}

		// Register the shutdown hook
		Runtime.getRuntime().addShutdownHook(new ShutDownHook());

		// Initialize plugins
		SM.out("Initializing plugin manager... ");

		try
		{
			PluginManager.initialize();
		}
		catch (Exception e)
		{
			SM.severe("Failed to initialize plugin system", e);
		}

		// Start the listeners
		boolean listenersStarted = true;
		try
		{
			ListenerRegistry.getRegistry().startListeners();
		}
		catch (Exception e)
		{
			listenersStarted = false;
			SM.warning("Failed to start listeners", e);
		}

		// Failures while loading workflow resources are dropped without logging.
		try
		{
			// Load the workflow resources
			ResourceFactory.findAll(ResourceDescriptor.WORKFLOW);
		}
		catch (Exception e)
		{
		}
		// Release the controller
		try
		{
			// The controller is released after the database work above; a failure here is logged
			// only at debug level.
			Controller.getInstance().release();
		}
		catch (Exception e)
		{
			SM.debug(e);
		}

		if (listenersStarted)
		{
			SM.out("BIE has started");
		}
		else
		{
			SM.warning("BIE has started without working listeners");
		}

	}

	/**
	 * Returns false for a null or empty path, and for a path that is missing or is a plain file.
	 */
	private boolean isXbottsHomeOK(String xbottsHome)
	{
		if (StringTools.isNullOrEmpty(xbottsHome))
		{
			return false;
		}
		File f = new File(xbottsHome);
		return f.isDirectory();
	}

}
