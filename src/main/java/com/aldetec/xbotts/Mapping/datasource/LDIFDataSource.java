/*
 * Converts between LDIF text and DSML-shaped DOM documents. marshall hands the input stream to an
 * LDIFParserConfig built from this data source's properties and returns the Document it produces.
 * unmarshall walks the children of the DSML document element, DSML2LDIF sends each child to a
 * handler chosen by its tag name and the "Request" property, and it writes the resulting single
 * string to the stream. Each handler takes the LDIF built so far, appends its own record and
 * returns the longer string. Every attribute value is formatted the same way: isToBeEncoded,
 * isUnsafeValue and prefixValue together decide between ":" and "::" and what goes in front of the
 * value.
 */
package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.bie.commons.logging.SM;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The following class converts Directory Service Markup Language into LDIF 
 * and back.  This class is designed to return and accept w3c Document objects.
 * This means that consuming objects should not be concerned with the underlying
 * LDIF structure.
 * 
 * @see	AbstractDataSource
 */
public class LDIFDataSource extends AbstractDataSource {

	/**
	 * Property key that DSML2LDIF reads back as "Request" to choose between writing request
	 * records and writing searchResponse entries.
	 */
	public static final String PROP_BATCH_REQUEST = "Request";
	/**
	 * Property keys with no reader among the methods here; they reach LDIFParserConfig through
	 * getProperties() in marshall.
	 */
	public static final String PROP_SKIP_INVALID_LINES = "skip";
	public static final String PROP_QUOTE = "quote";
	public static final String PROP_ROOT_TAG = "ldifRoot";

	/**
	 * This is the default constructor of this class, which specifies default
	 * property values for this dataSource to configure itself with when used.
	 */
	public LDIFDataSource() {
		
        // Registers each of the three switches as a Boolean property whose default is the string
        // "true", so requests are converted unless the property is set otherwise.
        addPropertyDefault(PROP_BATCH_REQUEST, "true", Boolean.class, false, "required", 
                " Selecting OFF will process Responses.", "Process Request Entries?");


        addPropertyDefault(PROP_SKIP_INVALID_LINES, "true", Boolean.class, false, "required", 
                " Selecting OFF will error on invalid lines.", "Skip invalid lines?");


        addPropertyDefault(PROP_QUOTE, "true", Boolean.class, false, "required", 
                " Selecting OFF will take quotes as data even if its a field name.", "Process Quotes");
		
	}

	/**
	 * method to marshall InputStream of data to w3c Document
	 * 
	 * @throws DataSourceException
	 */
	public Document marshall(InputStream data) throws DataSourceException {
		
		
		// Any failure while building or running the parser, checked or unchecked, is wrapped in a
		// DataSourceException.
		try {
						
			LDIFParserConfig parserConfig = new LDIFParserConfig(super.getProperties());
			return parserConfig.parse(data);
			
		} catch (Exception e) {
			throw new DataSourceException(e);
		}

	}	
	
	/**
	 * method to unmarshall w3c Document to OutputStream of data
	 * 
	 */
	public void unmarshall(Document doc, OutputStream out)
				throws DataSourceException {
		try{ 
		
			Element docElement = doc.getDocumentElement();
			// The indentation is removed before the children are read, so the walk in DSML2LDIF
			// sees the element structure of the document.
			removeIndentation(docElement);
			NodeList root = docElement.getChildNodes();
			
        	
			// The whole LDIF is built in memory as one String before anything is written; the
			// stream argument is passed along but only used here.
			String output = DSML2LDIF(out, root, 1);
        	// getBytes() with no argument encodes with the platform default charset, so non-ASCII
        	// text in plain values depends on the JVM settings.
        	out.write(output.getBytes());

           	out.flush();
		}catch(Exception ex){
        	throw new DataSourceException(ex);
        }
        		
	}

	
	/**
	 * This method builds the ldif by traversing the dsml document. The method
	 * handles searchResponse entries when requests are switched off, and
	 * delRequest, addRequest, modifyRequest and modDNRequest entries otherwise,
	 * throwing any others onto the floor.
	 * 
	 * @param	out       	An instance of OutputStream.
	 * @param 	root		The child nodes of the dsml document element.
	 * @param 	level		An int representing the level of dsml document.
	 */
	private String DSML2LDIF(OutputStream out, NodeList root, int level)
	{
		SM.debug("Starting DSML to LDIF");
		String toReturn = "";
		String requestType = "";
		Element tempElement;
        String dnValue = "";
        NodeList level3 = null;

        // Each direct child of the document element becomes at most one group of records. A
        // batchRequest wrapper with a delRequest child, for example, results in a "dn:" line and a
        // "changetype: delete" line followed by a blank line.
        for(int i=0;i<root.getLength(); i++)
		{
            Element level2 = null;
            if(root.item(i) instanceof Element)
            {
                level2 = (Element) root.item(i);
                requestType = level2.getTagName();
                level3 = level2.getChildNodes();
                SM.debug("Current request tag name is: " + requestType);
                if (level2.hasChildNodes())
                {  
                    level3 = level2.getChildNodes();
                }
            }

            // The property is compared with the string "false". Only that exact value switches to
            // response mode, where every child except searchResponse is skipped; any other value
            // takes the request branch.
            if (properties.get("Request").equals("false"))
            {
            	if (requestType.equals("searchResponse"))
            	{
            		SM.debug("Performing DSML2LDIF for searchReponse.");
            		toReturn = doSearchResponse(toReturn, level2);
            	}
            }
            else
            {
                // Request mode casts the child to Element without the instanceof test used above,
                // so it expects every child to be an element.
                tempElement = (Element) root.item(i);
                dnValue = tempElement.getAttribute("dn");
                String recordStart = toReturn;
                // The dn line is written before the type is checked and is taken back again
                // for an unsupported element such as a compare request.
                toReturn = toReturn.concat("dn: " + dnValue + "\n");

                // A delete record needs only the dn and changetype lines plus the blank separator,
                // so no child nodes are read.
                if (requestType.equals("delRequest"))
                {
                    SM.debug("delRequest Element detected.");
                    toReturn = toReturn.concat("changetype: delete\n\n");
                }
                else
                {
                    if (requestType.equals("addRequest"))
                    {
                        SM.debug("addRequest Element detected.");
                        toReturn = doAddRequest(toReturn, level3);
                    }
                    else
                    {
                        if (requestType.equals("modifyRequest"))
                        {
                            SM.debug("modifyRequest Element detected.");
                            toReturn = doModifyRequest(toReturn, level3);
                        }
                        else
                        {  
                            if (requestType.equals("modDNRequest"))
                            {
                                SM.debug("modDNRequest Element detected.");
                                toReturn = doModDNRequest(toReturn, level3, tempElement);
                            }
                            else
                            {
                                // Resetting to the saved length removes the dn line appended
                                // above, so an unsupported request leaves no partial record in the
                                // output.
                                toReturn = recordStart;
                                SM.debug("WARNING: DSML to LDIf conversion does not support converting COMPARE entries.\n AND");
                                SM.debug("WARNING: DSML document structure should not have more than 4 levels or less than 1 level.");
                            }
                        }
                    }
                }
            }		
        }//end for loop 

        SM.debug(toReturn);
		return toReturn;
	}
   
        
    /**
     * Writes one LDIF record per child of the searchResponse, with no changetype line, and returns
     * the accumulated string.
     */
    private String doSearchResponse(String toReturn, Element level2)
    {
    	Node nlevel2 = level2;
    	
    	NodeList nl_level3 = nlevel2.getChildNodes(); // searchResultEntry
    	
    	for (int rr = 0; rr < nl_level3.getLength(); rr++)
    	{
    		// Every child is cast to Element, so text or comment nodes among the entries would
    		// cause a ClassCastException, which unmarshall wraps.
    		Element nlevel3 = (Element)nl_level3.item(rr) ; // searchResultEntry
    		String dnValue = nlevel3.getAttribute("dn");
    		// getAttribute returns an empty string when dn is missing, so such entries and entries
    		// whose dn is a single space get attribute lines without a dn line.
    		if (dnValue!=null && !dnValue.equals("") && !dnValue.equals(" "))
    			toReturn = toReturn.concat("dn: " + dnValue + "\n");
    		String tagName = nlevel3.getTagName(); // tagName= searchResultEntry
           
    		SM.debug("Current request tag name is: " + tagName);
    		
			NodeList level4 = nlevel3.getChildNodes();
    		if(nlevel3.hasChildNodes())
    		{
    			level4 = nlevel3.getChildNodes();
    		}

    		// Within an entry, each child is an attribute whose name attribute labels all the
    		// value lines written for its children, one line for each value.
    		for(int j=0;j<level4.getLength();j++)
    		{
    			Element attr = (Element)level4.item(j);
    			SM.debug("attr Element tag name is: " + attr.getTagName());
    			
    		
    			NodeList values = attr.getChildNodes();
    			String nameValue = attr.getAttribute("name");
    			SM.debug("Name Value is: " + nameValue);
    			for(int k=0; k<values.getLength();k++)
    			{
    				Element level5 = (Element)values.item(k);
    				Node valueNode = level5.getFirstChild();
    				SM.debug("value Element tag name is: " + level5.getTagName());
					// Only the first child of a value element is read, so a value stored as
					// several text or CDATA nodes is cut to its first piece, and an empty value
					// element is skipped with a warning.
					if (valueNode instanceof CharacterData)
					{
						SM.debug("Within instanceof");
						String data =((CharacterData)valueNode).getData();
						// A value that the DSML already marks as base64 is never checked or
						// encoded again. Only plain values can be found unsafe.
						boolean unsafe = !isToBeEncoded(level5) && isUnsafeValue(data);
						// Unsafe values are base64-encoded from their UTF-8 bytes. For example,
						// ":abc" becomes " OmFiYw==", and the line "cn:: OmFiYw==" follows. Other
						// values go through prefixValue, so "John" becomes " John" and the line is
						// "cn: John".
						data = unsafe ? " " + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)) : prefixValue(data);
						if (unsafe || isToBeEncoded(level5))
   						{
   							SM.debug(nameValue + "::" + data + "\n");
							toReturn = toReturn.concat(nameValue + "::" + data + "\n");
   						}
   						else
   						{
   							SM.debug(nameValue + ":" + data + "\n");
							toReturn = toReturn.concat(nameValue + ":" + data + "\n");
						}
					}
					else
					{
						SM.debug("WARNING: There seem to be a value node that is not a CharacterData.");
					}
				}
			}
    		// One blank line follows each entry of the searchResponse.
    		toReturn = toReturn.concat("\n");
    	}
    	
    	return toReturn;
    }
        
    /**
     * Writes the add record's changetype line, then one "name: value" line for each value of each
     * attribute child, then the blank line that ends the record.
     */
    private String doAddRequest(String toReturn, NodeList level3)
    {
        toReturn = toReturn.concat("changetype: add\n");
        for(int j=0;j<level3.getLength();j++)
        {
            Element attr = (Element)level3.item(j);
            SM.debug("attr Element tag name is: " + attr.getTagName());
            NodeList values = attr.getChildNodes();
            String nameValue = attr.getAttribute("name");
            SM.debug("Name Value is: " + nameValue);
            for(int k=0; k<values.getLength();k++)
            {
                Element level4 = (Element)values.item(k);
                Node valueNode = level4.getFirstChild();
       			SM.debug("value Element tag name is: " + level4.getTagName());
                if (valueNode instanceof CharacterData)
                {
                    SM.debug("Within instanceof");
                    String data =((CharacterData)valueNode).getData();
                    boolean unsafe = !isToBeEncoded(level4) && isUnsafeValue(data);
                    data = unsafe ? " " + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)) : prefixValue(data);
                    if (unsafe || isToBeEncoded(level4))
                    {
                        SM.debug(nameValue + "::" + data + "\n");
                        toReturn = toReturn.concat(nameValue + "::" + data + "\n");
                    }
                    else
                    {
                        SM.debug(nameValue + ":" + data + "\n");
                        toReturn = toReturn.concat(nameValue + ":" + data + "\n");
                    }
                }
                else
                {
                    SM.debug("WARNING: There seem to be a value node that is not a CharacterData.");
                }
            }
        }
        toReturn = toReturn.concat("\n");
        return toReturn;
    }
        
    /**
     * Each modification child writes a header line of the form "operation: name", then its value
     * lines, then a "-" separator line. For example, replace on mail with the value a@b produces
     * "replace: mail", "mail: a@b" and "-".
     */
    private String doModifyRequest(String toReturn, NodeList level3)
    {
        toReturn = toReturn.concat("changetype: modify\n");
        for(int j=0;j<level3.getLength();j++)
        {
            Element modification = (Element)level3.item(j);
            SM.debug("modification Element tag name is: " + modification.getTagName());
            NodeList values = modification.getChildNodes();
            String nameValue = modification.getAttribute("name");
            String operation = modification.getAttribute("operation");

            SM.debug("Operation on nameValue is: " + operation + ": " + nameValue + "\n");
            // The operation attribute is copied as given, so it must already be an LDIF keyword
            // such as add, delete or replace; an empty attribute produces a line that starts with
            // ": ".
            toReturn = toReturn.concat(operation + ": " + nameValue + "\n");

            for(int k=0; k<values.getLength();k++)
            {   
                Element level4 = (Element)values.item(k);
                Node valueNode = level4.getFirstChild();
                SM.debug("value Element tag name is: " + level4.getTagName());
                if (valueNode instanceof CharacterData)
                {
                    SM.debug("Within instanceof");
                    String data =((CharacterData)valueNode).getData();
                    boolean unsafe = !isToBeEncoded(level4) && isUnsafeValue(data);
                    data = unsafe ? " " + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)) : prefixValue(data);
                    if (unsafe || isToBeEncoded(level4))
                    {
                        SM.debug(nameValue + "::" + data + "\n");
                        toReturn = toReturn.concat(nameValue + "::" + data + "\n");
					}
                    else
                    {
                        SM.debug(nameValue + ":" + data + "\n");
                        toReturn = toReturn.concat(nameValue + ":" + data + "\n");
					}
                }
                else
                {
                    SM.debug("WARNING: There seem to be a value node that is not a CharacterData.");
                }
            }
			toReturn = toReturn + "-\n";
        }
        toReturn = toReturn.concat("\n");
        return toReturn;
    }

    /**
     * Builds a modrdn record from the XML attributes of the modDNRequest element itself rather
     * than from its children. Every attribute except dn is written as a "name: value" line.
     */
    private String doModDNRequest(String toReturn, NodeList level3, Element tempElement)
    {
        String attrName = "";
        String attrValue = "";
        toReturn = toReturn.concat("changetype: modrdn\n");

        // The lines follow the attribute order of the DOM's NamedNodeMap, not any fixed LDIF
        // order.
        NamedNodeMap nnm = tempElement.getAttributes();

        for(int j=0;j<nnm.getLength();j++)
        {
            Node anAttr = nnm.item(j);

            attrName = anAttr.getNodeName();
            SM.debug("attrName is " + attrName);
            attrValue = anAttr.getNodeValue();
            SM.debug("attrValue is " + attrValue);
            // For example, deleteoldrdn="true" is written as "deleteoldrdn: 1", and
            // deleteoldrdn="false" is written as "deleteoldrdn: 0".
            if(attrName.equals("deleteoldrdn"))
            {
                // deleteoldrdn is written as 0 for the values "false" and "0". Any other value
                // becomes 1.
                if (attrValue.equals("false") || attrValue.equals("0"))
                {
                    attrValue = "0";
                }
                else
                {
                    attrValue = "1";
                }
            }
            // The dn was already written by DSML2LDIF before this method was called, so writing it
            // here would produce a second dn line.
            if(!attrName.equals("dn"))
            {
                toReturn = toReturn.concat(attrName + ": " + attrValue + "\n");
            }
        }
        toReturn = toReturn.concat("\n");
     	return toReturn;
    }
        
    /**
     * Checks if the value is to be encoded.
     */
    private boolean isToBeEncoded(Element level4)
    {
		try
		{
			String type = level4.getAttribute("type");
			String encoding = level4.getAttribute("encoding");
		

			SM.debug("DSML2LDIF: Testing if encoding is required.");
			// A value counts as already encoded when it has either the xsd:base64Binary type or
			// the base64 encoding attribute; such values are written after "::" without being
			// re-encoded.
			if(type.equals("xsd:base64Binary") || encoding.equals("base64"))
			{
				SM.debug("to encode.....");
				return true;
			}
			else
			{
				SM.debug("no encoding.....");
				return false;
			}
		}
		catch(Exception e)
		{
			// Any DOM failure while the attributes are read makes the value count as plain text.
			return false;
		}
    }

	/**
	 * This method checks whether the value is an external reference (http, ftp
	 * or file URL). References are prefixed with "< ", other values with " ".
	 */
	private String  prefixValue(String toCheck)
	{
		String temp = toCheck.toLowerCase();
		String findThis = "^((http)|(ftp)|(file))://";
		
		Pattern pattern = Pattern.compile(findThis);
		
		Matcher matcher = pattern.matcher(temp);
		
		if (matcher.find())
		{
			return("< ".concat(toCheck));
		}
		else
		{
			return(" ".concat(toCheck));
		}
	}
    
	/**
	 * Checks whether a plain value holds a line break or starts with a colon or less-than sign.
	 */
	private boolean isUnsafeValue(String value)
	{
		// For values that start this way or contain a line break, DSML2LDIF's helpers use base64
		// instead of prefixValue.
		return value.startsWith(":") || value.startsWith("<")
				|| value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0;
	}

	/**
	 * Puts a backslash in front of every tilde, caret, ampersand or backslash; for example,
	 * "a^b&c" becomes "a\^b\&c".
	 */
	private String manageEscChar(String incoming)
    {
        String delim = "([\\~\\^\\&\\\\])";
		String replaceWith = "";
 		
		Pattern pattern = Pattern.compile(delim);
			
		// Create matcher object.
		Matcher matcher = pattern.matcher(incoming);
			
		// In the replacement, the doubled backslash is a literal backslash, and $1 puts back the
		// character that was matched.
		return matcher.replaceAll("\\\\$1");
	}
	
}
