/*
 * A URLClassLoader whose search path can grow after construction, given a URL, a File or a path
 * string. The File and String forms convert to a file URL and ignore a MalformedURLException, so a
 * path that fails conversion adds nothing.
 */
package com.aldetec.bie.plugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

class PluginClassLoader extends URLClassLoader
{
	/**
	 * Starts with an empty search path and the default parent loader.
	 */
	public PluginClassLoader()
	{
        super( new URL[0]);
	}
	
	public PluginClassLoader(URL[] urls)
	{
		super(urls);
	}
	
	public PluginClassLoader(URL[] urls, ClassLoader parent)
	{
		super(urls, parent);
	}
	
	public PluginClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory ushf)
	{
		super(urls, parent, ushf);
	}
	
	public PluginClassLoader(ClassLoader parent)
	{
		this(new URL[0], parent);
	}

	public void addSource(URL source)
	{
		addURL(source);
	}
	
	public void addSource(File path)
	{
		try
		{
			addSource(path.toURI().toURL());
		}
		catch (MalformedURLException e) {}
	}

	public void addSource(String filePath)
	{
		try
		{
			addSource(new File(filePath).toURI().toURL());
		}
		catch (MalformedURLException e) {}
	}
	
	/**
	 * Lists the parent, then every search URL on its own line.
	 */
	public String toString()
	{
		StringBuffer s = new StringBuffer(super.toString());
		s.append("\n    parent=");
		s.append(getParent().toString());
		
		URL[] urls = getURLs();
		for (int i = 0 ; i < urls.length ; i++)
			s.append(" ").append(urls[i]).append("\n");
		s.append("\n");
		
		return s.toString();
	}	
}
