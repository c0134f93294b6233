package com.aldetec.xbotts.Mapping.datasource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
* The following class creates a custom parser configuration for HL7 documents.
*
* @see	AbstractParserConfig
*/
public class HL7ParserConfig extends AbstractParserConfig
{

    /**
     * Holds the delimiter settings and "rootTag". Each delimiter test compares only the first
     * character of its value. A missing key throws NullPointerException, which parse reports as an
     * XNIException.
     */
    private static final int EOF = -1;
    
    private static final char     EOL = '\n';
    
    private Map properties;
    
    /**
     * Reused for every text event, so it is cleared before each append.
     */
    private final XMLStringBuffer fStringBuffer = new XMLStringBuffer();
    
    protected static final XMLAttributes emptyAttrs = new XMLAttributesImpl();
    
    private Augmentations aug = new AugmentationsImpl();

    /**
    * Our constructor.
    *
    * @param prop - a map of properties that are passed to the 
    *			    parser configuration for initialization.
    *				
    */  
	public HL7ParserConfig(Map prop)
	{ 
		 properties = prop;
	}
	
	/**
	* This method parses an HL7 document line by line (one segment per line)
	* and reports it as XML events to the document handler.
	*
	* @param source - the input source containing the data to be parsed.
	* @throws	 XNIException, IOException
	*/ 
	public void parse(XMLInputSource source)
	
		throws XNIException, IOException
	{
		int ch = 0;
		// Field number within the current segment. 0 means the segment name has not been read yet.
		// It is reset to 0 at the end of every line.
		int counter = 0;
		int compCounter = 1;
		int subcompCounter = 1;
		
		try
		{
			openInputSourceStream(source);
		
			Reader reader = new InputStreamReader(source.getByteStream()); 
			XMLLocator locator = new SimpleLocator(source);
			
			fDocumentHandler.startDocument(locator, "UTF-8", null, aug);
			
			// The root element name comes from "rootTag", and every segment element is nested
			// under it.
			QName root = new  QName(null, null, 
									properties.get("rootTag").toString(), null);
			fDocumentHandler.startElement(root, emptyAttrs, aug);
			
			//read file into memory by line 
			BufferedReader buffer = new BufferedReader(reader);

			StringBuffer messageBuffer = new StringBuffer();
			
			for (String tempLine= buffer.readLine();  tempLine!=null; 
				 tempLine= buffer.readLine())
			{
				//declare and initialize loop vars
  				int k = 0;
				
				QName segQName = null;
				QName fieldQName = null;
				QName compQName = null;
				QName subcompQName = null;
				String segName = "";
				
				// These flags describe the delimiter that ended the current token, not the one
				// before it.
				boolean isField = true;
				boolean isComp = false;
				boolean isSubComp = false;
				boolean eofield = false;
				boolean eocomp = false;
				boolean isRepeater = false;
				
				//iterate through the file line (segment)
				while ( k < tempLine.length())
				{
					//iterate through the line checking for markers
					for (; k < tempLine.length(); k++ )
					{
						ch =tempLine.charAt(k);	
						// Checks run in this order, so if two delimiters share a first character,
						// repeat wins over subcomponent, component and field.
						if (  !isEscChar(ch))
						{
							//check for repeat character
							if (isRepeater(ch))
							{
								// A repeat ends the field like a field delimiter, but isRepeater
								// keeps counter from advancing. Each repetition is therefore
								// emitted again under the same name, e.g. two PID.3 elements.
								isRepeater = true; 
								eofield = true;
								k++;
								break;
							}
							//check for subcomponent delimiter
							else if (isSubCompDelim(ch))
							{
                                // A subcomponent clears isComp, and the component element stays
                                // open until a component or field delimiter ends it.
                                isSubComp = true;
                                isComp = false;
								k++;
								break;
							}
							//check for component delimiter
							else if (isCompDelim(ch))
							{
								isComp = true;
								k++;
								break;
							}
							//check for field delimiter
							else if (endOfField(ch))
							{
								eofield = true;
								k++;
								break;
							}
						}
						else
						{
							//create a string without esc character
							//so the parser doesn't get confused
							k++;
							// The character after an escape is copied without delimiter checks. An
							// escape as the last character of a line makes charAt throw, and that
							// is reported as an XNIException.
							ch = tempLine.charAt(k);
						}
						messageBuffer.append((char)ch);
					}//for
					
					//----------- establish tags for message content ---------
					
					//if its the first time through, it is the segment name
					if ( counter == 0 )
					{
						// set segment name
						segName = messageBuffer.toString();	
						// The first token is the segment name, and every element of the line is
						// named from it, e.g. PID.5.1.2.
						segQName = new  QName(null, null, segName, null);
						fDocumentHandler.startElement(segQName, emptyAttrs, aug);
						
						// sets counter if its the MSH segment, to account for
						// MSH.1 and MSH.2 
						if(segName.equals("MSH"))
						{
							// MSH.1 is the field delimiter itself and MSH.2 the encoding
							// characters, so both are written from the properties rather than read
							// from the line.
							counter++;
							fieldQName = new  QName(null, null, 
									segName.concat(".".concat(
									Integer.toString(counter))), null);
							// start field tag
							fDocumentHandler.startElement(fieldQName,
														emptyAttrs, aug);
							fStringBuffer.clear();
							fStringBuffer.append(properties.get(
												"fieldDelimiter").toString());
							super.characters(fDocumentHandler,
											fStringBuffer, aug);
							fDocumentHandler.endElement(fieldQName, aug);
							
							if(counter == 1)
							{
								counter++;
								fieldQName = new  QName(null, null, 
										segName.concat(".".concat(
										Integer.toString(counter))), null);
								fDocumentHandler.startElement(fieldQName,
															emptyAttrs, aug);
								fStringBuffer.clear();
								fStringBuffer.append(
												properties.get(
												"componentDelimiter").toString()
												+ 
												properties.get(
												"repeatCharacter").toString() 
												+
												properties.get(
												"escapeCharacter").toString()  
												+ 
												properties.get(
												"subcomponentDelimiter").toString() );
								super.characters(fDocumentHandler,
												fStringBuffer, aug);
								fDocumentHandler.endElement(fieldQName, aug);
								// Skips the four encoding characters and the delimiter after them.
								// In "MSH|^~\&|...", k is 4 after "MSH|", and 4 + 5 = 9 lands on
								// the first character of MSH.3.
								k = k+5;
							}
							
						}
						// Cleared so the segment name never closes a field. The counter step below
						// then makes the next token field 1, or field 3 after MSH.
						eofield = false;
					}
					else 
					{
						if (isField)
						{
							// Opened once at the first token of each field and left open across
							// its components until the field ends.
							fieldQName = new  QName(null, null, 
									segName.concat(".".concat(
									Integer.toString(counter))), null);
							// start field tag
							fDocumentHandler.startElement(fieldQName,
														emptyAttrs, aug);
							//reset so we don't repeat
							isField = false;
						}
						
						if (isComp || isSubComp)
						{
							//start component tag
							if ((isSubComp && subcompCounter == 1) 
								|| (isComp && !isSubComp) )
							{
								compQName = new  QName(null, null, 
								segName.concat(".".concat(
								Integer.toString(counter)).concat(
								".".concat(Integer.toString(
								compCounter)))), null);
								fDocumentHandler.startElement(compQName,
														emptyAttrs, aug);
							}
							
							//sets subcomponent tag name
							if (isSubComp)
							{
								subcompQName = new  QName(null, null, 
										segName.concat(".".concat(
										Integer.toString(counter)).concat(
										".".concat(Integer.toString(compCounter))
										.concat(".".concat(
										Integer.toString(subcompCounter))))), null);
								// start subcomponent tag
								fDocumentHandler.startElement(subcompQName,
														emptyAttrs, aug);
								//write subcomponent contents
								fStringBuffer.clear();
								fStringBuffer.append(messageBuffer.toString());
								super.characters(fDocumentHandler, 
														fStringBuffer, aug);											
								fDocumentHandler.endElement(subcompQName, aug);
							}
							
							//ends component tag regardless of subcomponent
							if (isComp)
							{
								// Component text is written here only when it has no
								// subcomponents. Otherwise its text was already written as the
								// last subcomponent.
								if(!isSubComp)
								{
									//write component contents
									fStringBuffer.clear();
									fStringBuffer.append(messageBuffer.toString());
									super.characters(fDocumentHandler, 
														fStringBuffer, aug);										
								}
								// end component tag
								fDocumentHandler.endElement(compQName, aug);
								//reset flag to determine when comp is over
								isSubComp = false;
							}
						}			
														
						//close field tag
						if ((eofield || k >= tempLine.length()))
						{
							fStringBuffer.clear();
							// if no comp or subcomp
							// write field contents
							if ( !isComp && !isSubComp) 
							{
								fStringBuffer.append(messageBuffer.toString());
								super.characters(fDocumentHandler, 
														fStringBuffer, aug);
							}
							//close comp because no field exists after 
							if(isSubComp){
								// The field ended inside subcomponents, so the component opened
								// for them must be closed before the field.
								fDocumentHandler.endElement(compQName, aug);
								//reset
								isSubComp = false; 
							}
							//close field
							fDocumentHandler.endElement(fieldQName, aug);
							
							//reset flags
							isComp = false;
							isField = true;	
							eofield = false;
						}
					}
															
					
					//sets the counters
					if(isField)
					{
						// Component and subcomponent numbering restarts for each field, and a
						// repetition keeps the same field number.
						subcompCounter = 1;
						compCounter = 1;
						if (!isRepeater)
							counter++;
					}
					else if (isComp)
					{
						compCounter++;
						subcompCounter = 1;
					}
					else 
					{
						subcompCounter++;
					}
					
					//resets the message buffer
					messageBuffer = new StringBuffer();
					// resets repeater
					isRepeater = false;
					
				}//next segment in the segment (while)
				//reset counter after line is finished
				counter = 0;
				//reset comp and subcompcounter
				compCounter = 1;
				subcompCounter = 1;
				//reset k to zero
				k = 0;
				//ends segment (line elemnt);
				if (segQName != null)
					fDocumentHandler.endElement(segQName, aug);
				
			}//next segment (line)
			
			fDocumentHandler.endElement(root, aug);
			fDocumentHandler.endDocument(aug);
		}
		catch (IOException ex)
		{
			// IOException propagates unchanged. Any other failure, such as a missing property, is
			// wrapped in XNIException.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new XNIException(ex);
		}
	}

	/**
	 * Tests for an end of file marker
	 */	 
	
	private boolean endOfFile(int character)
	{
		if ((character == -1) || (character == 26) )
			return true;
		else
			return false;
	}
	/**
	* This function tests for a field specific delimiter
	*/	
	
	private boolean endOfField(int character)
	{
		if ( character ==  ( properties.get("fieldDelimiter").toString()).charAt(0))
			return true;
		else
			return false;
	}
	
	/**
	 * Tests for component delimiter
	 */	 
	 	
	private boolean isCompDelim(int character)
	{
		if ( character == properties.get("componentDelimiter").toString().charAt(0) )  
			return true;
		else 
			return false;
	}
	
	/**
	 * Tests for subcomponent delimiter
	 */	 
	 	
	private boolean isSubCompDelim(int character)
	{
		if ( character == properties.get("subcomponentDelimiter").toString().charAt(0) )  
			return true;
		else 
			return false;
	}
	
	/**
	 * Tests for escape character
	 */	 
	 	
	private boolean isEscChar(int character)
	{
		if (character == properties.get("escapeCharacter").toString().charAt(0) )  
			return true;
		else
			return false;
	}
	/**
	 * Tests for repeat character
	 */	 
	 	
	private boolean isRepeater(int character)
	{
		if (character == properties.get("repeatCharacter").toString().charAt(0) )  
			return true;
		else
			return false;
	}

}//end class
