package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits one segment into data elements, and each element into components, using the separators
 * held in the context.
 */
public class DataElementExpression extends AbstractExpression{

    private Segment segment;
    
    /**
     * Constructor
     * @param seg Segment String.
     */
    public DataElementExpression(Segment seg)
    {
         segment = seg;
    }
    
    /**
     * Look at each 'DataElement' from top to bottom and interpret into a Composite or 
     * Simple data element component.
     * 
     * @param interpreterContext An object containing the delimiter values.
     * @return ArrayList Returns an ArrayList of DataElements.
     */
    public ArrayList interpret(InterpreterContext interpreterContext)
    { 
        // Set before splitting, because dataElementStringList, getDataElement and scrub all read
        // separators from context.
        context = interpreterContext;
        ArrayList deList = new ArrayList();
        ArrayList deStringList = dataElementStringList(segment);
  
        Iterator iterator = deStringList.iterator();
        while (iterator.hasNext())
        {
            String de = (String) iterator.next();
            DataElement elmt = getDataElement(de);
            deList.add(elmt);
        }
        
        return deList;
    }
    
    /**
     * This method will parse the incoming segment using the data element separator.
     * 
     * @param seg Segment
     * @return An ArrayList containing each DataElement.
     */
    public ArrayList dataElementStringList(Segment seg)
    {
        ArrayList dataElementString = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        
        String de = context.getSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR);
        String esc = context.getSeparator(TokenIdentity.RELEASE_CHARACTER);

        // Matches a data element separator that does not follow the escape. The ^ branch lets a
        // separator at the start of the buffer match, so two separators in a row give an empty
        // element.
        String simplePatternValue = "([^\\"+esc+"]|^)\\"+de;
        Pattern simplePattern = Pattern.compile(simplePatternValue);
        String segmentString = seg.getSegmentString();
        Scanner scanner = new Scanner(segmentString);
        
        // The buffer is tested after every character, so a match is always its last character and
        // each chunk keeps its trailing separator. The last chunk is added even without one. With
        // + and ?, NAD+A?+B+C gives NAD+, A?+B+ and C.
        for (int count = 0; count < segmentString.length(); count++) {
            String character = scanner.getCharacter();
            buffer.append(character);
            
            Matcher matchSimple = simplePattern.matcher(buffer.toString());
            boolean hasDataElementSeparator = matchSimple.find();
            if(hasDataElementSeparator || count == segmentString.length() - 1) {
                dataElementString.add(buffer.toString());    
                buffer.delete(0, buffer.length());    
            }
        }
        return dataElementString;
    }
    
    /**
     * Gets DataElement from a String. If a data element contains a composite data element 
     * separator it will form a CompositeDataElement component, get value and add the 
     * element to the list. Otherwise, it interpret a simpleDataElement and add element to 
     * interpret list.
     * 
     * @param dataElementValue String value.
     * @return Returns a CompositeDataElement or a SimpleDataElement.
     */
    public DataElement getDataElement(String dataElementValue)
    {
        DataElement de;
        
        String cde = context.getSeparator(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR);
        String esc = context.getSeparator(TokenIdentity.RELEASE_CHARACTER);

        String componentPatternValue = "([^\\"+esc+"]|^)\\"+cde;
        Pattern componentPattern = Pattern.compile(componentPatternValue);
        // Any unescaped component separator makes the element composite.
        boolean hasComponentDataElementSeparator = componentPattern.matcher(dataElementValue).find();
        
        if(hasComponentDataElementSeparator) {
            de = getCompositeDataElement(dataElementValue);
        } else { 
            // Drops the trailing separator. Chunks from dataElementStringList and
            // getCompositeDataElement always hold at least one character.
            dataElementValue = dataElementValue.substring(0, dataElementValue.length() -1);
            // Only escapes before the data element and component separators are removed. An escape
            // before any other character stays in the value.
            dataElementValue = scrub(TokenIdentity.DATA_ELEMENT_SEPARATOR, dataElementValue);
            dataElementValue = scrub(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR, dataElementValue);
            de = new SimpleDataElement(dataElementValue);
        }
        
        return de;
        
    }
    
 
    
    /**
     * Construct a composite data element and expect variable number of components 
     * 
     * @param dataElementValue String
     * @return composite data element
     */
    public DataElement getCompositeDataElement(String dataElementValue)
    {
        // The composite keeps its raw text minus the trailing separator.
        CompositeDataElement comp = new CompositeDataElement(dataElementValue.substring(0, dataElementValue.length() - 1));
        Scanner scanner = new Scanner(dataElementValue); 
        StringBuffer buffer = new StringBuffer(); 
        
        String de = context.getSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR);
        String cde = context.getSeparator(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR);
        String esc = context.getSeparator(TokenIdentity.RELEASE_CHARACTER);
        
        String componentPatternValue = "([^\\"+esc+"]|^)\\"+cde;
        Pattern componentPattern = Pattern.compile(componentPatternValue);
        
        for (int count = 0; count < dataElementValue.length(); count++) {   
            
            String character = scanner.getCharacter();
            buffer.append(character);
            
            Matcher matchComponent = componentPattern.matcher(buffer.toString());
            boolean hasSeparator = matchComponent.find();
            if (hasSeparator || count == dataElementValue.length() - 1) {
                if (hasSeparator) {
                    // The component separator is swapped for the data element separator, so
                    // getDataElement strips the last character the same way for every component.
                    // With : + and ?, A:B?:C+ gives the components A and B:C.
                    buffer = buffer.deleteCharAt(buffer.length() - 1);
                    buffer = buffer.append(de);
                }
                // A component has no unescaped component separator left, so this always yields a
                // simple element and never recurses further.
                DataElement simple = getDataElement(buffer.toString());
                buffer.delete(0, buffer.length());
                comp.addComponentDataElement(simple);
            }
        } 
        return comp;
        
    }
}
