/*
 * Parses a bundle descriptor, whose root element must be BIEBundle, into a DOM and wraps each
 * direct child element of the root as a PluginConfig section. One of the init overloads must run
 * before getSections or getAllSections; until then the section list is empty. Each section answers
 * XPath queries through XPathAPI with its own element as context node, returning nested sections
 * or trimmed text. Parsing turns off DTD loading and external entity resolution.
 */
package com.aldetec.bie.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BundleDeploymentInfo
{
	/**
	 * Holds the parsed descriptor and stays null until an init overload parses successfully.
	 */
	protected Document bundleInfo = null;
	/**
	 * Filled by processBundleInfo with ConfigSection objects in document order; a second init call
	 * appends to the existing entries instead of replacing them.
	 */
	protected ArrayList sections = new ArrayList();

	public void init(InputStream is) throws IOException
	{
		init(new InputSource(is));
	}

	/**
	 * Shared by the stream and string overloads. Parser setup and parse errors are rethrown as
	 * IOException with the original as cause, so callers handle one checked type.
	 */
	private void init(InputSource is) throws IOException
	{
		try
		{
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// References to declared entities stay as entity reference nodes, and the text
			// gathering below reads only TEXT_NODE children, so their text is not included.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			bundleInfo = builder.parse(is);
		}
		catch (ParserConfigurationException e)
		{
			IOException ioex = new IOException("Failed to create DOM parser");
			ioex.initCause(e);
			throw ioex;
		}
		catch (SAXException e)
		{
			IOException ioex = new IOException("Error parsing XML file");
			ioex.initCause(e);
			throw ioex;
		}

		// Reached only after a successful parse; it checks the root and builds the sections.
		processBundleInfo();
	}
	
	/**
	 * Repeats the parser setup of the InputSource overload but hands the File straight to the
	 * builder; errors are wrapped the same way.
	 */
	public void init(File f) throws IOException
	{
		try
		{
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			bundleInfo = builder.parse(f);
		}
		catch (ParserConfigurationException e)
		{
			IOException ioex = new IOException("Failed to create DOM parser");
			ioex.initCause(e);
			throw ioex;
		}
		catch (SAXException e)
		{
			IOException ioex = new IOException("Error parsing XML file");
			ioex.initCause(e);
			throw ioex;
		}

		processBundleInfo();
	}

	/**
	 * The argument is the XML text itself, not a path.
	 */
	public void init(String s) throws IOException
	{
		init(new InputSource(new StringReader(s)));
	}	

	private void processBundleInfo() throws IOException
	{
		Element root = bundleInfo.getDocumentElement();
		// getTagName returns the qualified name, so the comparison includes any prefix: a root
		// written as x:BIEBundle is rejected.
		if (!root.getTagName().equals("BIEBundle"))
			throw new IOException("Error parsing bundle descriptor: root element is not BIEBundle");
			
		NodeList nl = root.getChildNodes();
		for (int i = 0 ; i < nl.getLength() ; i++)
		{
			Node n = nl.item(i);
			// Only element children become sections; whitespace text and comments between them are
			// skipped. A section is named by its tag, so repeated tags give several sections
			// sharing one name.
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element e = (Element) n;
				sections.add(new ConfigSection(e.getTagName(), e));
			}
		}
	}
	
	/**
	 * Linear scan returning each section whose name equals the argument, in document order; an
	 * unknown or null name yields an empty list, never null.
	 */
	public List getSections(String name)
	{
		ArrayList ret = new ArrayList();
		
		Iterator it = sections.iterator();
		while (it.hasNext())
		{
			PluginConfig p = (PluginConfig) it.next();
			if (p.getName().equals(name))
				ret.add(p);
		}
		
		return ret;
	}
	
	/**
	 * Returns the internal list itself, so changes made through it alter what getSections sees.
	 */
	public List getAllSections()
	{
		return sections;
	}

	/**
	 * Parses the file named by the first argument and reports a failure only by throwing; nothing
	 * is printed on success.
	 */
	public static void main(String[] args) throws Exception
	{
		String inputFile = args[0];
		
		BundleDeploymentInfo dd = new BundleDeploymentInfo();
		dd.init(new File(inputFile));
	}

	/**
	 * Inner class, so each section keeps a reference to its enclosing BundleDeploymentInfo.
	 */
	class ConfigSection implements PluginConfig
	{
		String name;
		Element element;
		
		public ConfigSection(String name, Element e)
		{
			this.name = name;
			element = e;
		}
		
		public String getName()
		{
			return name;
		}
		
		public Element getConfigurationElement()
		{
			return element;
		}
		
		public PluginConfig getSubSection(String xpath) throws PluginException
		{
			try
			{
				Node n = XPathAPI.selectSingleNode(element, xpath);
				if (n == null)
					return null;
				else if (n.getNodeType() != Node.ELEMENT_NODE)
					throw new PluginException(
								"XPath expression does not select an Element");
				else
				{
					Element e = (Element) n;
					return new ConfigSection(e.getTagName(), e);
				}
			}
			catch (TransformerException e)
			{
				throw new PluginException("Cannot understand that xpath", e);
			}
		}
		
		/**
		 * An empty match gives an empty list; the first non-element node throws and discards the
		 * elements collected so far.
		 */
		public List getSubSections(String xpath) throws PluginException
		{
			try
			{
				ArrayList confs = new ArrayList();
				NodeIterator ni = XPathAPI.selectNodeIterator(element, xpath);
				
				Node node;
				while ( (node = ni.nextNode()) != null )
				{		
					if (node.getNodeType() != Node.ELEMENT_NODE)
						throw new PluginException(
								"XPath expression does not select a nodeset of Elements");
					else
					{
						Element e = (Element) node;
						confs.add(new ConfigSection(e.getTagName(), e));
					}
				}		
	
				return confs;
			}
			catch (TransformerException e)
			{
				throw new PluginException("Cannot understand that xpath", e);
			}
		}
		
		/**
		 * Returns null when nothing matches. For an element, only its direct text children are
		 * joined and then trimmed: for <a> x <b>y</b> z</a> the result is "x  z". An attribute
		 * gives its trimmed value.
		 */
		public String getTextFor(String xpath) throws PluginException
		{
			try
			{
				Node n = XPathAPI.selectSingleNode(element, xpath);
				String t = getTextContents(n);
				
				if (t == null)
					return null;
				else
					return t.trim();
			}
			catch (TransformerException e)
			{
				throw new PluginException("Cannot understand that xpath", e);
			}
		}
		
		/**
		 * Unlike getSubSections, this accepts any node kind. A null text is stored as null, so
		 * positions in the list match the selected nodes.
		 */
		public List getTextForElements(String xpath) throws PluginException
		{
			try
			{
				ArrayList strings = new ArrayList();
				NodeIterator ni = XPathAPI.selectNodeIterator(element, xpath);
				
				Node node;
				while ( (node = ni.nextNode()) != null )
				{		
					String t = getTextContents(node);
					if (t != null)
						strings.add(t.trim());
					else
						strings.add(null);
				}
				
				return strings;
			}
			catch (TransformerException e)
			{
				throw new PluginException("Cannot understand that xpath", e);
			}
		}
	}
	
	/**
	 * Elements yield their direct text children; other nodes yield getNodeValue, which for
	 * attributes and text is their content.
	 */
	private static String getTextContents(Node n)
	{
		if (n == null)
			return null;
		
		if (n.getNodeType() == Node.ELEMENT_NODE)
			return getTextContentNoTrim( (Element) n );
		else
			return n.getNodeValue();
	}

    private static String getTextContentNoTrim(Element e)
    {
        StringBuffer ret = new StringBuffer();
        NodeList nl = e.getChildNodes();

        for (int i = 0 ; i < nl.getLength() ; i++)
        {
            Node n = nl.item(i);

            // CDATA sections and nested elements are skipped. Nothing is trimmed here; callers
            // trim.
            if (n.getNodeType() == Node.TEXT_NODE)
                ret.append(n.getNodeValue());
        }

        return ret.toString();
    }

}
