package com.aldetec.bie.plugin;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A wrapper interface for a Node interface
 * (actually, an Element) that is intended
 * to be used for passing descriptive
 * information to plugins.
 *
 * <p>The additional methods provided here make
 * it easier to pick through an XML DOM configuration
 * structure if you are using Xpath or semantics - like
 * methods in more prescriptive DTDs.</p>
 */
public interface PluginConfig
{
	public String getName();
	/**
	 * In ConfigSection, XPath arguments are evaluated relative to getConfigurationElement(). Text
	 * results are trimmed, and null means no matching node.
	 */
	public String getTextFor(String xpath) throws PluginException;
	public List getTextForElements(String xpath) throws PluginException;
	public Element getConfigurationElement();
	public PluginConfig getSubSection(String xpath) throws PluginException;
	public List getSubSections(String xpath) throws PluginException;
}
