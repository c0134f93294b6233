/*
 * Parses one EDIFACT interchange string into a Message of segments and data elements, and can
 * render that message as an XML element tree. The constructor reads the separators from a leading
 * UNA, or sets default ones, into a context shared by every expression. run must be called before
 * writeDocument. run adds the service advice segments, splits the text into segments and splits
 * each segment into simple or composite data elements. writeDocument names each segment's element
 * after its first data element and numbers data elements and components by tens.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import com.aldetec.toolkit.xmlsvelte.Element;

import java.util.ArrayList;
import java.util.Iterator;

public class InterpreterClient {

	private String interchange;
	private InterpreterContext context;
	private Message message;
	
	
	public InterpreterClient(String msg)
	{
		interchange = msg;
		context = new InterpreterContext();
		// Separators must be set before any expression runs; the UNA branch also cuts the UNA
		// characters off the interchange.
		initializeTokenMap();
		
	}
	
	
	/**
	 * This method runs through a single interchange file (UNB-UNZ).
	 *  
	 *
	 */
	public void run()
	{
		
		// A new message is built on each call, from the interchange as it stood after the
		// constructor.
		message = new MessageData(interchange);
		// Any service advice segments are added before the parsed segments, so they lead the
		// message's list.
		createServiceAdviceSegment(message);
		Expression segExp = new SegmentExpression(message);
		ArrayList listOfSegment = parse(segExp);
		Iterator iterate = listOfSegment.iterator();
		while (iterate.hasNext()){
			
			Segment seg = (Segment)iterate.next();
			// The segment is added before its data elements are filled in. Both refer to the same
			// object, so the message still sees the elements.
			message.addNewSegment(seg);
			Expression deExp = new DataElementExpression(seg);
			ArrayList listOfDE = parse(deExp);
			Iterator it = listOfDE.iterator();
			while (it.hasNext())
			{
			    DataElement de = (DataElement)it.next();
			    seg.addNewDataElement(de);
			}
		}
	}
	
	
	
	/**
	 * This method creates the document tree into memory.
	 * @return Element root node.
	 */
	
	
	public Element writeDocument()
	{
		
		Element root = new Element("root");
		ArrayList segmentList = message.getSegment();
		ArrayList dataElementList = new ArrayList();
		Iterator iterateSegmentList = segmentList.iterator();
		while (iterateSegmentList.hasNext())
		{
			
			
			Segment segment = (Segment)iterateSegmentList.next();
			String segmentValue = segment.getSegmentString();
			int size = segment.size();
			// Data element 0 holds the segment tag, which names the child element; the raw segment
			// text becomes that element's comment.
			DataElement firstElement = segment.getDataElement(0);
			
			Element segmentTag = root.addChild(firstElement.getDataElementString());
			segmentTag.setComment(segmentValue);
			
			
			for (int i = 1; i < size; i++)
			{
			    DataElement dataElement = segment.getDataElement(i);
			    int ident = dataElement.getTokenIdentifier();
			    
				String attr = "POS";
				String posAttr = "";
				String simple = "SIMPLE";
				String composite = "COMPOSITE";
				String component = "COMPONENT";
				int count;
				
				// Positions are i*10, padded to three digits: i=1 gives 010 and i=12 gives 120.
				if ((count = (i * 10)) < 100)
				{
					posAttr = "0" + String.valueOf(count);
									
				} else 
				{
					
					posAttr = String.valueOf(count);
					
				}
				// Any identifier other than simple is treated as composite.
				if (ident != TokenIdentity.SIMPLE_DATA_ELEMENT)
				{
					// composite is declared inside the loop, so the += does not build up across
					// passes; for i=2 the name is COMPOSITE_020.
					String compositeName = composite += ("_");
				    compositeName += posAttr;
					Element compositeDataElement = segmentTag.addChild(compositeName);
					compositeDataElement.setAttribute(attr,posAttr);
				
					// The values of all components are flattened into one list.
					dataElementList = dataElement.getDataElementValue();
					Iterator tempIterator = dataElementList.iterator();
					int tempCount = 1;
					while (tempIterator.hasNext())
					{
						String value = (String)tempIterator.next();
						String tempName = posAttr;
						tempName += "_";
						String tempPos = posAttr;
						tempPos += ":";
						// Components are numbered the same way inside the composite: the third
						// component at position 020 is COMPONENT_020_030, with POS 020:030.
						int tmp = (tempCount * 10);
						if ( tmp < 100)
						{
							tempName += "0" + String.valueOf(tmp);
							tempPos += "0" + String.valueOf(tmp);
						}
						else {
							tempName += String.valueOf(tmp);
							tempPos += String.valueOf(tmp);
						}
						String tmpNameString = component + "_";
						tmpNameString += tempName;
						Element componentElement = compositeDataElement.addChild(tmpNameString, value);
						componentElement.setAttribute(attr,tempPos);
					
						tempCount++;
						
					}
				} else
				{
                    // For i=3 this gives SIMPLE_030, with POS 030 and the element's text as its
                    // content.
                    String simpleName = simple += ("_");
                    simpleName += posAttr;
					Element standAloneDataElement = segmentTag.addChild(simpleName, dataElement.getDataElementString());
					standAloneDataElement.setAttribute(attr,posAttr);
				}
			}
			
		}
		
		return root;
	}
	
	
	
	
	/**
	 * Parse message with specific object type.
	 * @param expression Message type.
	 * @return ArrayList containing a list of desired objects. 
	 */
	public ArrayList parse(Expression expression)
	{
		// Every expression receives the same context, so the separators set in the constructor
		// apply to all of them.
		return expression.interpret(context);
	}
	
	
	/**
	 * Accessor for interpreter context.
	 * @return Current interpreter context.
	 */
	public InterpreterContext getContext()
	{
		return context;
	}
	
	
	
	/**
	 * Accessor for interchange.
	 * @return current interchange.
	 */
	public String getInterchange()
	{
		return interchange;
	}
	
	
	/**
	 * Accessor for Message.
	 * @return message (segment & dataElements)
	 */
	public Message getMessage()
	{
		return message;
	}
	
	
	/**
	 * Determines if it is a ServiceStringAdvice or not and returns a boolean.
	 * @return boolean.  
	 */
	public boolean hasServiceAdvice()
	{
	    // This throws if the interchange is shorter than three characters; the comparison ignores
	    // case.
	    String serviceAdviceString = interchange.substring(0,3);
	    return serviceAdviceString.equalsIgnoreCase("UNA");
	}
	
	/**
	 * Initializes the token map, detecting whether the interchange starts with a UNA.
	 */
	public void initializeTokenMap()
	{
	    initializeTokenMap(hasServiceAdvice());
	}

    /**
     * This method will initialize the token map
     * @param hasServiceAdviceString a boolean value for ServiceStringAdvice
     */
	public void initializeTokenMap(boolean hasServiceAdviceString)
	{
	    // The six characters after UNA are read in a fixed order. For UNA:+.? ' the component
	    // separator is :, the data element separator +, the decimal mark ., the release character
	    // ?, the repetition separator a space and so null, and the terminator '.
	    if (hasServiceAdviceString)
	    {
	        char cde = interchange.charAt(3);
	        if (!Character.isWhitespace(cde)){
	            context.addSeparator(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR, String.valueOf(cde));
	        } else {
	            context.addSeparator(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR, null);
	        }
	        
	        char de = interchange.charAt(4);
	        if (!Character.isWhitespace(de)){
	            context.addSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR, String.valueOf(de));
	        } else {
	            context.addSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR, null);
	        }
	        
	        char dm = interchange.charAt(5);
	        if (!Character.isWhitespace(dm)){
	            context.addSeparator(TokenIdentity.DECIMAL_MARK, String.valueOf(dm));
	        } else {
	            context.addSeparator(TokenIdentity.DECIMAL_MARK, null);
	        }
	        
	        char rc = interchange.charAt(6);
	        if (!Character.isWhitespace(rc)){
	            context.addSeparator(TokenIdentity.RELEASE_CHARACTER, String.valueOf(rc));
	        } else {
	            context.addSeparator(TokenIdentity.RELEASE_CHARACTER, null);
	        }
	        
	        char rs = interchange.charAt(7);
	        if (!Character.isWhitespace(rs)){   
	            context.addSeparator(TokenIdentity.REPETITION_SEPARATOR, String.valueOf(rs));
	        }
	        else {
	            context.addSeparator(TokenIdentity.REPETITION_SEPARATOR, null);
	        }
	        
	        char st = interchange.charAt(8);
	        String compare = String.valueOf(st);
	        // Line feed and carriage return are kept as terminators even though they are
	        // whitespace; any other whitespace is stored as null.
	        if( compare.equals("\n")){
                context.addSeparator(TokenIdentity.SEGMENT_TERMINATOR, String.valueOf("\n"));
	        } else if ( compare.equals("\r")){
                context.addSeparator(TokenIdentity.SEGMENT_TERMINATOR, String.valueOf("\r"));
	        }else if (!Character.isWhitespace(st)){
	            context.addSeparator(TokenIdentity.SEGMENT_TERMINATOR, compare);
	        } else {
	            context.addSeparator(TokenIdentity.SEGMENT_TERMINATOR, null);
	        }
	        
	        // The nine UNA characters are cut off, so segment parsing starts after them; the
	        // interchange must be at least nine characters long here.
	        interchange = interchange.substring(9, interchange.length());
            
	        
	    } else {
	        
	        // With no UNA the default characters are used, added in the same index order as in the
	        // UNA branch, because addSeparator inserts by index.
	        context.addSeparator(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR, ":");
	        context.addSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR, "+");
	        context.addSeparator(TokenIdentity.DECIMAL_MARK, ".");
	        context.addSeparator(TokenIdentity.RELEASE_CHARACTER, "?");
	        context.addSeparator(TokenIdentity.REPETITION_SEPARATOR, "*");
	        context.addSeparator(TokenIdentity.SEGMENT_TERMINATOR, "\'");
	        
	    }
	    
	}
	
	/**
	 * Creates the Service String Advice representation in a composite data element
	 * @param message
	 */
	public void createServiceAdviceSegment(Message message)
	{
		// Segments from the service advice expression are added to the message in the order they
		// are returned.
		Expression serviceExp = new ServiceStringAdviceExpression(message);
		ArrayList serviceSegmentList = parse(serviceExp);
		Iterator iterateService = serviceSegmentList.iterator();
		while (iterateService.hasNext())
		{
		    Segment serviceSegment = (Segment) iterateService.next();
		    message.addNewSegment(serviceSegment);
		}
		
	}
	
}
