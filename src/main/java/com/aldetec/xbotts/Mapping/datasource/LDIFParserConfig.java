package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.toolkit.xmlsvelte.DOMBuilder;
import com.aldetec.toolkit.xmlsvelte.Element;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XMLAttributes;
import org.w3c.dom.Document;

/**
 * Converts an LDIF stream into a DSML document. The properties map must hold "Request", "quote"
 * and "skip", each compared with the string "true"; a missing key makes the equals call fail.
 */
public class LDIFParserConfig
{
	private static final int EOF = -1;
	private static final char EOL = '\n';
	private Map properties;
    
	private final XMLStringBuffer fStringBuffer = new XMLStringBuffer();
	protected final static XMLAttributes emptyAttrs = new XMLAttributesImpl();
	protected XMLAttributes  currAttrs = new XMLAttributesImpl();
	private Augmentations aug = new AugmentationsImpl();
	
	
	/* Basic Constructor.
	 */
	public LDIFParserConfig(Map properties)
	{
		this.properties = properties;
	}
	
	
	/* This method returns a Document which contains the DSML representation of the LDIF file.
	 * 
	 * @param  source   This is the inputstream of the LDIF file.
	 * @return doc      This is the DSML representation of the LDIF File
	 * @exception Exception  If there is an problem with parsing the LDIF file.
	 * @exception IOException  If there is a problem with the inputstream.
	 */
	public Document parse(java.io.InputStream source)
	throws Exception, java.io.IOException
	{
		ArrayList listOfRequests;  // Contains all the different requests.
        
        
	       
     
        try
		{
            SM.debug("Beginning LDIF to DSML conversion.");
            
			// Each list element is one record: a list of PairObjects in line order, with the
			// attribute name in pair1 and the value string in pair2.
			listOfRequests = loadIntoPairObject(source); // For loading the file into the data structure of the parser.
        
            SM.debug("Going into for loop to generate Document.");
			Element batchRequest = null;
			// Check first to see whether to use batchResponse or batchRequest.

			if(properties.get("Request").equals("true"))
			{
				// "Request" equal to "true" builds a batchRequest from the change records; any
				// other value builds a batchResponse from the non-change records.
				batchRequest = new Element("batchRequest");
				for (int i=0;i<listOfRequests.size();i++)
				{
                    SM.debug("Within loop to generate Document.");
					ArrayList oneRequest = (ArrayList)listOfRequests.get(i);
					// A record without a changetype line gets "", so in request mode it falls into
					// the final branch and is left out.
					String CHANGE_TYPE = getChangeType(oneRequest); // Get the change type of that modification / request.
					Element addRequest;
					HashMap tempMap = new HashMap();
					
                    //
                    SM.debug("ChangeType detected is: " + CHANGE_TYPE);
                    //
					// Check whether the request is a 'delete' or 'modrdn'
					if ( CHANGE_TYPE.equals("delete") )
					{
                        SM.debug("Delete Request Detected.");
						String requestType = "delRequest";
						// Every pair except changetype, including dn, becomes an XML attribute of
						// the request element.
						batchRequest = perform_Delete_ModDN(batchRequest,oneRequest,requestType);
					}
					else
					if ((CHANGE_TYPE.equals("modrdn"))||(CHANGE_TYPE.equals("moddn") ))
					{
						// for "modrdn" requests
                        SM.debug("ModifyDN Request Detected.");
						// Must run before perform_Delete_ModDN so that deleteoldrdn is already
						// "true" or "false" when it is copied into an attribute.
						oneRequest = ChangeDeleteOldRDN(oneRequest);
						String requestType = "modDNRequest";
						batchRequest = perform_Delete_ModDN(batchRequest,oneRequest,requestType);
					}
				    else
					{
						// Pass to next function according to what is the add request type.
						if (CHANGE_TYPE.equals("add"))
						{
                            SM.debug("Add Request Detected.");
							addRequest = null;
							// Load the DN into the document
							String requestType = "addRequest";
							addRequest = loadDN(addRequest,oneRequest,requestType);							
							// Create the rest of the addRequest fileds, etc.
							batchRequest = performAdd(batchRequest,addRequest,oneRequest);
						}
						else
						if (CHANGE_TYPE.equals("modify"))
						{
                            SM.debug("Modify Request Detected.");
							addRequest = null;
							String requestType = "modifyRequest";
							addRequest = loadDN(addRequest,oneRequest,requestType);
							batchRequest = performModify(batchRequest,addRequest,oneRequest);
						
						}
						else
						{
                            SM.debug("One entry has not been processed. This could be because this is a response entry.");
                            SM.debug("OR this could be an invalid entry and the parser does not have to handle it.");
						}
					
					}
				}
			}
			else // Produce a batchResponse
			{		
				// A record counts as a response when its changetype is none of the five request
				// types, "" included; each one gets its own searchResponse wrapper.
				batchRequest = new Element("batchResponse");
				for (int i=0;i<listOfRequests.size();i++)
				{
                    SM.debug("Within loop to generate Response Document.");
					ArrayList oneResponse = (ArrayList)listOfRequests.get(i);
					String CHANGE_TYPE = getChangeType(oneResponse);
					Element addRequest;
					HashMap tempMap = new HashMap();

                    //
                    SM.debug("ChangeType detected is: " + CHANGE_TYPE);
                    //
					// Check to see if the oneRecord is a response or a request.
		            if ( !(CHANGE_TYPE.equals("delete")) 		&& 
						 !(CHANGE_TYPE.equals("add"))			&&
						 !(CHANGE_TYPE.equals("modify"))		&&
						 !(CHANGE_TYPE.equals("modrdn"))		&&
						 !(CHANGE_TYPE.equals("moddn")) )
					{
						addRequest = null;
                        SM.debug("Non-Request Detected.  Please note that if COMPARE exists for whatever reason, it is not handled.");
                        SM.debug("Parser will assume that this entry is not a request.");
                        SM.debug("This entry would be processed as a searchResponse.");
							
						// Load the DN into the document
						String requestType = "searchResultEntry";
						addRequest = loadDN(addRequest,oneResponse,requestType);							
						
						Element searchReponse = new Element("searchResponse");

						// Create the attibuteName, description, etc.
						searchReponse = performDefault(searchReponse,addRequest,oneResponse);
						batchRequest.addChild(searchReponse);
					}
				}
			}
				
			return DOMBuilder.buildDOMDocument(batchRequest);

		} catch (java.io.IOException ex)
	 	{
			// IOException passes through unchanged; any other failure is wrapped so callers see
			// one checked type.
			throw ex;
		} catch (Exception ex)
		{
			throw new Exception(ex);
		}
	}
		
		
	/**
	 * The first changetype pair wins. Returns "" when there is none, never null.
	 */
	private String getChangeType(ArrayList oneRequest)
	{
		for( int j = 0; j < oneRequest.size(); j++)
		{
			PairObject po = (PairObject)oneRequest.get(j);
			if( (((String)po.getPair1()).equals("changetype") ))
			{
				return (String)((PairObject)oneRequest.get(j)).getPair2();
			}
		}
		return "";
	}
	
	/**
	 * Changes the PairObject in place, and only the first deleteoldrdn. "0" becomes "false"; any
	 * other value, such as "1", becomes "true".
	 */
	private ArrayList ChangeDeleteOldRDN(ArrayList oneRequest)
	{
	// Valid values are 1 (true) and 0 (false, default) for
    // xsd:boolean

		for(int m = 0; m < oneRequest.size(); m++)
		{
			PairObject po = (PairObject)oneRequest.get(m);
			String p1 = (String)po.getPair1();
			String p2 = (String)po.getPair2();
			if(p1.equals("deleteoldrdn") )
			{   
				if(p2.equals("0"))	{p2 = "false";} else {p2="true";}
				po.setPair2(p2);
				oneRequest.set(m,po);
				return oneRequest;
			}
		}
		return oneRequest;
	}
	
	/**
	 * Keys go through a HashMap, so a repeated key keeps its last value and attribute order is not
	 * kept.
	 */
	private Element perform_Delete_ModDN(Element batchRequest, ArrayList oneRequest, String requestType)
	{
		HashMap tempMap = new HashMap();

		for(int m = 0; m < oneRequest.size(); m++)
		{
			PairObject po = (PairObject)oneRequest.get(m);
			if( ! (((String)po.getPair1()).equals("changetype") ))
			{
				tempMap.put((String)po.getPair1(),(String)po.getPair2());
			}
		}
		
		batchRequest.addChild(requestType,tempMap);
		return batchRequest;
	}
	
	/**
	 * An add, delete or replace pair opens a modification named by its value. The following value
	 * pairs become value children of it, and a pair whose value starts with '-' attaches it to
	 * addRequest. A value pair must come after an operation pair, every value must be non-empty,
	 * and a modification not closed by '-' is not attached.
	 */
	private Element performModify(Element batchRequest, Element addRequest,ArrayList oneRequest)
	{
		Element addRequestModification = null;
		HashMap tempMap = new HashMap();
		
		// Create the attibuteName, description, etc.
		for (int aa=0;aa<oneRequest.size();aa++)
		{
			PairObject tempPO = (PairObject)oneRequest.get(aa);
			String p2 = (String)tempPO.getPair2();
			String attrNameValue = (String)tempPO.getPair1();

			// Modification node

			if (!(attrNameValue.equals("dn") || attrNameValue.equals("changetype"))
				&& (attrNameValue.equals("add") || attrNameValue.equals("delete") || attrNameValue.equals("replace")))
			{
                SM.debug("Creating modification node");
				tempMap.put("name",p2);
				tempMap.put("operation",attrNameValue);
				addRequestModification = new Element("modification",tempMap);

			}
			else 
			if( isModifySeparator( (int)p2.charAt(0) ) ) // this checks whether there is a '-' for a modifySeparator.
			{
				// Add the attribute type node into the addRequest node
				// then create new addRequestAttr elementnode.
                SM.debug("Found a modify separator.");
				addRequest.addChild(addRequestModification);
				addRequestModification = null;

			}
			else
			if(!(attrNameValue.equals("dn") || attrNameValue.equals("changetype")))
			{
				HashMap myMap = new HashMap();
				if( isToBeEncoded( p2 ) ) // Check for '::'
				{
                    SM.debug("Encoded value under modify.");
					myMap.put("type","xsd:base64Binary");
					// The loader stored "v:: AAAA" as ":AAAA"; dropping the marker leaves "AAAA".
					p2 = p2.substring(1); // Get rid of the ':' because it is not required in Base64 decoding.
				}
				Element valueElement = new Element("value",myMap,p2);
				addRequestModification.addChild(valueElement);
			}
			tempMap = new HashMap();
		}
		batchRequest.addChild(addRequest);
		return batchRequest;
	}
	
	/**
	 * Every pair except dn becomes its own attr element with one value, so a repeated attribute
	 * name yields one attr per line. A changetype pair is copied too.
	 */
	private Element performDefault(Element searchReponse, Element addRequest, ArrayList oneRequest)
	{
		HashMap tempMap = new HashMap();
		// Create the attibuteName, description, etc.
		for (int aa=0;aa<oneRequest.size();aa++)
		{
			PairObject tempPO = (PairObject)oneRequest.get(aa);
			String attrNameValue = (String)tempPO.getPair1();
			
			if(!(attrNameValue.equals("dn")))
			{
				//  "name" atribute that holds the Attribute Name.
				tempMap.put("name",attrNameValue);
			
				// create the attr node in DSML
				Element addRequestAttr = new Element("attr",tempMap);
				
				// Get the value of that line in the LDIF file of the type just specified above.
				// and set the value.
				String value = (String)tempPO.getPair2();
				HashMap myMap = new HashMap();
				if( isToBeEncoded( value ) ) // Check for '::'
				{
                    SM.debug("This line is to be Base6 encoded.");
					myMap.put("type","xsd:base64Binary");
					value = value.substring(1); // Get rid of the ':' because it is not required in Base64 decoding.
				}
				Element valueElement = new Element("value",myMap,value);
				addRequestAttr.addChild(valueElement);
				addRequest.addChild(addRequestAttr);
			}
			tempMap = new HashMap();
		}
		searchReponse.addChild(addRequest);
		return searchReponse;
	}	
	/**
	 * Same layout as performDefault, but changetype is also left out.
	 */
	private Element performAdd(Element batchRequest, Element addRequest, ArrayList oneRequest)
	{
		HashMap tempMap = new HashMap();
		// Create the attibuteName, description, etc.
		for (int aa=0;aa<oneRequest.size();aa++)
		{
			PairObject tempPO = (PairObject)oneRequest.get(aa);
			String attrNameValue = (String)tempPO.getPair1();
			
			if(!(attrNameValue.equals("dn") || attrNameValue.equals("changetype")))
			{
				//  "name" atribute that holds the Attribute Name.
				tempMap.put("name",attrNameValue);
			
				// create the attr node in DSML
				Element addRequestAttr = new Element("attr",tempMap);
				
				// Get the value of that line in the LDIF file of the type just specified above.
				// and set the value.
				String value = (String)tempPO.getPair2();
				HashMap myMap = new HashMap();
				if( isToBeEncoded( value ) ) // Check for '::'
				{
                    SM.debug("This line is to be Base64 encoded.");
					myMap.put("type","xsd:base64Binary");
					value = value.substring(1); // Get rid of the ':' because it is not required in Base64 decoding.
				}
				Element valueElement = new Element("value",myMap,value);

				addRequestAttr.addChild(valueElement);
				addRequest.addChild(addRequestAttr);
			}
			tempMap = new HashMap();
		}		
		batchRequest.addChild(addRequest);
		return batchRequest;
	}
	
	/**
	 * The incoming addRequest is ignored and a new element is returned. The first dn pair wins;
	 * without one the element carries no dn attribute.
	 */
	private Element loadDN(Element addRequest, ArrayList oneRequest, String requestType)
	{
		HashMap tempMap = new HashMap();
		boolean found = false;
        SM.debug("Trying to loadDN.");
		
		// Finding the DN, which is the attribute 'dn'.
		for(int m = 0; m < oneRequest.size(); m++)
		{
            SM.debug("trying........");
			PairObject po = (PairObject)oneRequest.get(m);
			if(!(((String)po.getPair1()).equals("dn") ))
			{
				continue; // Get Next PairObject if it does not contain 'dn'
			}
			found = true;
            SM.debug("DN has been found");
			tempMap.put("dn",(String)po.getPair2() );
			addRequest = new Element(requestType,tempMap); // depending on the requestType to be used.
			tempMap = new HashMap();
			break;
		}
		if(!found)
		{
            SM.debug("WARNING - No DN has been found in this record entry.");
			addRequest = new Element(requestType);
		}
		return addRequest;
	}	
	

	/**
	 * Blank lines (no tokens) end a record; comment lines are skipped.
	 */
	private ArrayList loadIntoPairObject(java.io.InputStream source)
	throws Exception
	{
        SM.debug("Beginning to load LDIF file into PairObjects.");
		ArrayList toReturn = new ArrayList(); // ArrayList of ArrayLists(of PairObjects).
		// Decodes with the platform default charset.
		Reader reader = new InputStreamReader(source);
		BufferedReader buffer = new BufferedReader(reader);

		String tempLine = "";
		try
		{
			StringBuffer toParse = new StringBuffer();
			tempLine = buffer.readLine();
		} catch (Exception start) {
            // Any read failure is reported as a plain Exception with a fixed message.
            throw new Exception("Error: Cannot read message at start.");
		} 
		PairObject requestPair = new PairObject();
		ArrayList oneRequest = new ArrayList();
		String prevKey = "";
		while (tempLine != null)
		{
			//		Dealing with commented lines, check for '#' in the first position of the line.
					if (!isComment(tempLine))
					{
			// 		Next down below, create a tokeniser to contain the key-value pair once processed.
						tempLine = quotesHandler(tempLine);// Check for " ".
						// Line class codes: 0 means blank, 1 means a folded line or a separator, 2
						// means "name: value", 3 means a "::" value, 4 means a "<" reference, and
						// 999 means more than one ':'. The later checks override the earlier ones,
						// so "::" wins over both others. Example: "photo:< pic.jpg" gives 2 ':'
						// tokens and 2 '<' tokens, so it becomes 4 with the value "pic.jpg".
						StringTokenizer st = new StringTokenizer(tempLine,":",false);
						StringTokenizer extFileST = new StringTokenizer(tempLine,"<",false);
						int numTokens = st.countTokens();
						if(numTokens > 2) {numTokens = 999;}
						int countFile = extFileST.countTokens();
						if(countFile == 2 && tempLine.indexOf(':') >= 0 && tempLine.indexOf(":<") == tempLine.indexOf(':')) numTokens = 4;

						/*Use pattern to search for '::'.
						* Use the 'find' method to determine if a line
						* contains a supposed encoded data.
						* */
						String findThis = "::";
						Pattern pattern = Pattern.compile(findThis);
						Matcher matcher = pattern.matcher(tempLine);
						boolean found = matcher.find( ) && matcher.start() == tempLine.indexOf(':');
						// "jpegPhoto:: AAAA" tokenizes to "jpegPhoto" and " AAAA" because adjacent
						// ':' collapse; this flag is the only thing that marks it as encoded.
						if (found) numTokens = 3;
						if (tempLine.startsWith(" ")) numTokens = 1;

						switch(numTokens)
						{
			
							case 0: // new line, which represents one request is complete. so put into array and create new object
                                // Consecutive blank lines do not create empty records.
                                if (oneRequest.size() > 0)
								{	
                                    SM.debug("New line detected, marking the end of one Request.");
									toReturn.add(oneRequest);		
									oneRequest = new ArrayList();	
									requestPair = new PairObject();
								}
								else
								{
                                    SM.debug("oneRequest size is :" + oneRequest.size() );
								}
	
								break;
							
							// "dn:" with an empty value also yields one token and ends up here, in
							// the error branch.
							case 1: // Processing folded lines.
							{
								int space = (int)' ';
								String tempToken = st.nextToken();
								
								// A folded line must follow a pair in the same record; on an empty
								// record the get at index -1 throws.
								if ( space == (int)(tempToken.charAt(0)) )
								{
									// Dealing with a folded line
									// 1st take out pair object and get it's second value (String in this case)
									// and take out last element of the array.
									PairObject tempPair = (PairObject)oneRequest.get(oneRequest.size()-1);
									String frontFoldedPart = (String)tempPair.getPair2();
									// The single leading space is dropped: "abc" plus " def" gives
									// "abcdef".
									frontFoldedPart = frontFoldedPart.concat(tempLine.substring(1));
									// Need to populate this into pair object.
									tempPair.set(prevKey,frontFoldedPart);
									oneRequest.set(oneRequest.size()-1,tempPair);
									requestPair = new PairObject();
								}
								else
								if ( isModifySeparator( (int)tempToken.charAt(0) ) )
								{
									// Processing modify Separator
									// We will just take the tempToken and put it in the PairObject 
									// and put into arraylist.
									// So we know there is a seperator there when we try to convert it into DSML.
									requestPair.set("modify_separator","-");
									oneRequest.add(requestPair);
									requestPair = new PairObject();
								}
								else
								{
									// Check if the lines are supposed to be folded or is a mod seperator.
									// if this part is reached, it means that there is an error.
									if (properties.get("skip").equals("true"))
									{
                                        // With skip "true" the line is logged and dropped;
                                        // otherwise the whole parse stops.
                                        SM.debug("Error - This line is suppose to be folded or a modify seperator: " + tempLine );
									}
									else
									{
										throw new Exception("Invalid Line Encountered: " + tempLine);
									}
								}
							}
								break;
						
							case 2: // Processing normal lines in LDIF.
							{
                                SM.debug("Detected normal LDIF line.");
								prevKey = st.nextToken();
								// Only the value is trimmed; a key written as "cn :" keeps its
								// trailing space.
								String theValue = st.nextToken().trim();	
                                SM.debug("Going to put these into PairObject: " + prevKey + " " + theValue);
								
								requestPair.set(prevKey,theValue);
								oneRequest.add(requestPair);
								requestPair = new PairObject();
							}
								break;

							case 3: // Detected Encoded Data.
							{
                                SM.debug("Detected Encoded data on this line.");
								prevKey = st.nextToken();
                                SM.debug("Going to update PairObject with key: " + prevKey);
								requestPair.set(prevKey,":" + st.nextToken().trim());
								oneRequest.add(requestPair);
								requestPair = new PairObject();
							}
								break;

							case 4: // Detected an external file reference, flag it with 4
							{
								SM.debug("External File reference detected in this line.");
								prevKey = st.nextToken();
								SM.debug("Going to update PairObject with key: " + prevKey);
								String extFile = extFileST.nextToken();
								extFile = extFileST.nextToken();
								requestPair.set(prevKey,extFile.trim());
								oneRequest.add(requestPair);
								requestPair = new PairObject();
								
							}
								break;

							default: // This is for Lines with more than one ':' in them.
							{
								SM.debug("WARNING: This line may or may not be invalid. " + tempLine);
								SM.debug("There are extra colons(:) in them.");
								// It is assumed that the first token is the LDIF field, whereas the rest contains the 
								// "whole" value if it is a value that was supposed to be a folded line.
								prevKey = st.nextToken();
								// Rejoins the value: "description: a:b:c" gives "a:b:c". Runs of
								// ':' inside the value are kept as they are.
								String wholeValue = tempLine.substring(tempLine.indexOf(':')+1).trim();
                                SM.debug("Going to put these into PairObject: " + prevKey + " " + wholeValue);
								
								requestPair.set(prevKey,wholeValue);
								oneRequest.add(requestPair);
								requestPair = new PairObject();
							}	
								break;
						} // end of the switch statement
					} // end of if '#'
			
					tempLine = "";
					try
					{
						tempLine = buffer.readLine();
					} catch (Exception end) {
                        throw new Exception("Error: Cannot read message at end."); 
					}
		} // end of while not end of file or string.
		// Keeps the last record when the input has no trailing blank line.
		if (oneRequest.size()>0) { toReturn.add(oneRequest); }
		return toReturn;
	} // end of function loadIntoPairObject.

	/**
	 * Only '#' in the first column counts; " #x" starts with a space and is treated as a folded
	 * line. An empty line makes charAt throw, returns false, and goes on to close the record.
	 */
	private boolean isComment(String toCheck)
	{
		try { 
			int ch = (int)toCheck.charAt(0); 
			if ((ch == (int)('#'))||(ch == (int)('#'))) return true; 
			return false; 
		} catch (Exception e ) 
		{ return false; }
	}

    /**
     * True when the value starts with ':', the marker the loader adds for "::" lines. An empty
     * value gives false.
     */
    private boolean isToBeEncoded(String value)
	{
		try {
			int character = (int)value.charAt(0);
			if ((character == (int)(':')) ||(character ==(int)(':'))) return true;
			else return false;

			} catch (Exception e) { return false; }
	}

	/**
	 * With "quote" true, removes one pair of surrounding double quotes. A line consisting of a
	 * single '"' makes substring throw and is kept as it is.
	 */
	private String quotesHandler(String theLine)
	{
		String tempLine = "";
		if( properties.get("quote").equals("true"))
		{
			// Going to check for quotes i.e. " ", if yes, take it out.
			try
			{
				if (theLine.charAt(0)=='"' && theLine.charAt(theLine.length()-1) == '"')
				{
					tempLine = theLine.substring(1,theLine.length()-1);
				}
				else
				{ tempLine = theLine; }
			} catch (Exception e)
			{
				tempLine = theLine;
			}
		}
		else
		{
			tempLine = theLine;
		}
		return tempLine;
	}
	
	/**
	 * Takes a char code; only '-' matches.
	 */
	private boolean isModifySeparator( int character )
	{  
		if ((character==(int)('-'))||(character==(int)('-')) ){ return true; }
		else { return false; }
	}
	
}
