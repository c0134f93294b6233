package com.aldetec.toolkit.bielite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements a number of utility methods to make
 * using W3C DOM Document objects easier.
 * This class isn't intended to be instantiated.
 * Instead, it contains a set of utility methods.
 */
public class DocumentUtils
{
    /**
     * Test the class.
     */
    public static void main( String[] args )
    throws Exception
    {
	Document doc = makeDocument( "boogers" );
	addText( doc, "chix", "Can I have a taste of your ice cream?" );
	addTextUnder( doc, "foo", "goo", "Thingie Number One" );
	addTextUnder( doc, "foo", "poo", "Stuffas Number Two" );
	addElementUnder( doc, "foo", "milk" );
	addTextUnder( doc, "milk", "bar", "Horrorshow" );
	addTextUnder( doc, "milk", "toast", "Soppy!" );

	Element e = appendElement( doc, "foo" );
	e.setAttribute( "name", "test1" ); // set an attribute
	addText( e, "class", "com.wdi.bie.bielite.service.Test" );
	addText( e, "interval", "-1" );
	
	// addText returns the new "parameter" element, so the attribute goes on it and not on e.
	addText( e, "parameter", "251" ).setAttribute( "name", "id");
	
	// "wobuffet" is never added, so getText returns "" and trim() has a string to work on.
	String t = getText( doc, "wobuffet" ).trim();

	dumpDoc( doc, System.out );
	System.out.println( "Wobuffet = '" + t + "'" );
    }

    /**
     * Dumps the content of the document to the specified
     * OutputStream.
     */
    public static void dumpDoc( Document doc, OutputStream out ) 
    { 
	// The true argument turns on indenting.
	OutputFormat format = new OutputFormat( doc, "utf-8", true );
        format.setOmitXMLDeclaration( true );
	XMLSerializer serializer = new XMLSerializer( out, format );
	try {
	    serializer.serialize( doc );
	} catch (java.io.IOException e ) {
	    System.out.println( "***Can't serialize doc: " + e );
	}
    }

    /**
     * Dumps the content of the document into a String, which is returned.
     */
    public static String dumpDoc( Document doc )
    {
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	dumpDoc( doc, stream );
	return new String( stream.toByteArray(), StandardCharsets.UTF_8 );
    }

    /**
     * Creates a Document with a given root element name.
     */
    public static Document makeDocument( String rootElementName )
    throws ParserConfigurationException
    {
	// The factory is not namespace-aware, so the elements it creates carry no namespace.
	DocumentBuilderFactory factory =
	    DocumentBuilderFactory.newInstance(); 
	DocumentBuilder builder = factory.newDocumentBuilder();
	Document newdoc = builder.newDocument();

	Element root = newdoc.createElement( rootElementName );
	newdoc.appendChild( root );
	return newdoc;
    }

    /**
     * Parses an InputStream into a Document.
     */
    public static Document parseInputStream( InputStream is )
        throws ParserConfigurationException, IOException, SAXException
    {
        // Uses the same entity settings as XMLTools, but here parser exceptions reach the caller
        // unchanged.
        final DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance(); 
        // Do not resolve external entities or DTDs
        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        factory.setExpandEntityReferences( false );
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse( is );
    }

    /**
     * Appends an element with the specified name to the root of
     * the Document.
     */
    public static Element appendElement( Document d, String name )
    {
	// The document must already have a root element.
	return appendElement( d.getDocumentElement(), name );
    }

    /**
     * Appends an element with the specified name to an Element.
     */
    public static Element appendElement( Element e, String name )
    {
	// The element is created by the parent's own document, so it can be appended directly.
	Element newelt = e.getOwnerDocument().createElement( name );
	e.appendChild( newelt );
	return newelt;
    }

    /**
     * Gets an Element with a specified name,
     * If it can't be found, returns null.
     * If more than one element exists with the specified name,
     * then it does the first one.
     */
    public static Element getAnElement( Document d, String name )
    {
	return getAnElement( d.getDocumentElement(), name );
    }

    /**
     * Gets an Element with a specified name under an element.
     * If it can't be found, returns null.
     * If more than one element exists with the specified name,
     * then it does the first one.
     */
    public static Element getAnElement( Element e, String name )
    {
	// getElementsByTagName searches all descendants in document order, not just direct children,
	// and never matches e itself. The first match may therefore be deeply nested.
	NodeList nl = e.getElementsByTagName( name );
	return (Element) nl.item( 0 );
    }

    /**
     * Extracts the text from an element of the specified name
     * having concatenated all the immediate TEXT_NODEs.
     * If more than one element exists with the specified name,
     * then it does the first one.
     * If the element can't be found, then returns the empty string.
     */
    public static String getText( Document d, String elementName )
    {
	Element e = getAnElement( d, elementName );
	if ( e != null )
	    return getTextContent( e );
	else
	    return "";
    }

    /**
     * Extracts the text from an element of a specified name under
     * an element, having concatenated all the immediate TEXT_NODEs.
     * If more than one element exists with the specified name,
     * then it does the first one.
     * If the element can't be found, then returns the empty string.
     */
    public static String getText( Element parentElt, String elementName )
    {
	Element e = getAnElement( parentElt, elementName );
	if ( e != null )
	    return getTextContent( e );
	else
	    return "";
    }


    /**
     * Obtains the TEXT_NODE children of an Element as a concatenated String
     * without trimming.
     */
    public static String getTextContentNoTrim( Element e )
    {
            // Only direct TEXT_NODE children count. CDATA sections and text inside child elements
            // are left out, so <a>x<b>y</b>z</a> gives "xz".
            StringBuffer ret = new StringBuffer();
            NodeList nl = e.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                Node n = nl.item( i );
                if (n.getNodeType() == Node.TEXT_NODE)
                {
                    ret.append( n.getNodeValue() );
                }
            }
            return (ret.toString());
    }

    /**
     * Obtains the TEXT_NODE children of an Element as a concatenated String,
     * trimmed of leading and trailing whitespace.
     */
    public static String getTextContent( Element e )
    {
	String s = getTextContentNoTrim( e );
        if ( s != null ) s = s.trim();
	return s;
    }

    /**
     * Adds a Text block containing the specified 
     * text to an Element with a given name
     * under the root element.
     * If no such element exists, it creates one.
     * We declare that we return an Element, even though
     * we return an Element whose child is a Text node.
     * This is because the value is easier to obtain
     * from an Element-type reference.
     * @return the modified Element
     */
    public static Element addText( Document d, String elementName, String text )
    {
	return addText( d.getDocumentElement(), elementName, text );
    }

    /**
     * Adds a Text block containing the specified 
     * text to an Element with a given name
     * under a specified Element.
     * If no such element exists, it creates one.
     * We declare that we return an Element, even though
     * we return an Element whose child is a Text node.
     * This is because the value is easier to obtain
     * from an Element-type reference.
     * @return the modified Element
     */
    public static Element addText( Element rootElement, String elementName, String text )
    {
	// The lookup matches any descendant, not only direct children. An existing element gets one
	// more text node on each call, so adding "a" and then "b" reads back as "ab".
	Element e = getAnElement( rootElement, elementName );
	if ( e == null )
	{
	    e = rootElement.getOwnerDocument().createElement( elementName );
	    rootElement.appendChild( e );
	}
	e.appendChild( rootElement.getOwnerDocument().createTextNode( text ) );
	return e;
    }

    /**
     * Adds an Element with a given child element name
     * that contains a Text block with the specified text
     * under a specified parent element.
     * If the parent element doesn't exist, it creates one.
     * If the child element doesn't exist, it creates one.
     * @return the modified child Element
     */
    public static Element addTextUnder( Document d, String parentElementName, String childElementName, String text )
    {
	// The parent is looked up anywhere in the document and created under the root if missing. The
	// child is looked up anywhere below that parent.
	Element pe = getAnElement( d, parentElementName );
	if ( pe == null )
	{
	    pe = d.createElement( parentElementName );
	    d.getDocumentElement().appendChild( pe );
	}
	Element ce = getAnElement( pe, childElementName );
	if ( ce == null )
	{
	    ce = d.createElement( childElementName );
	    pe.appendChild( ce );
	}
	ce.appendChild( d.createTextNode( text ) );
	return ce;
    }

    /**
     * Adds an Element with a given child element name
     * under a specified parent element.
     * If the parent element doesn't exist, it creates one.
     * If the child element doesn't exist, it creates one.
     * @return the modified child Element
     */
    public static Element addElementUnder( Document d, String parentElementName, String childElementName )
    {
	// When the child already exists it is returned unchanged, so repeated calls leave a single
	// element.
	Element pe = getAnElement( d, parentElementName );
	if ( pe == null )
	{
	    pe = d.createElement( parentElementName );
	    d.getDocumentElement().appendChild( pe );
	}
	Element ce = getAnElement( pe, childElementName );
	if ( ce == null )
	{
	    ce = d.createElement( childElementName );
	    pe.appendChild( ce );
	}
	return ce;
    }


    /**
     * Generates a Collection of Elements with a specified tag name
     * that are children of a specified parent Element.
     */
    public static Collection getChildElements( Element element, String tagName )
    {
	// Unlike getAnElement, only direct children are checked, and getTagName is compared exactly,
	// including any prefix.
	ArrayList ret = new ArrayList();
	NodeList nl = element.getChildNodes();
	for ( int i = 0; i < nl.getLength(); i++ )
        {
	    Node n = nl.item( i );
	    if ( n.getNodeType() == Node.ELEMENT_NODE )
	    {
		Element e = (Element) n;
		if ( e.getTagName().equals( tagName ) )
		{
		    ret.add( e );
		}
	    }
	}
        return ret;
    }

    /**
     * Adds a Text block containing the specified text
     * to an Element as its child.
     * We declare that we return an Element, even though
     * we return an Element whose child is a Text node.
     * This is because the value is easier to obtain
     * from an Element-type reference.
     * @return the element, with the Text node inside
     */
    public static Element addTextContent( Element e, String text )
    {
	// Each call adds a separate text node. getTextContent reads adjacent text nodes back
	// concatenated.
	e.appendChild( e.getOwnerDocument().createTextNode( text ) );
	return e;
    }

}
