/*
 * Builds one service string advice segment from the interpreter context: the text UNA followed by
 * the six separators in a fixed order (component, data element, decimal mark, release, repetition,
 * terminator), each also kept as a SimpleDataElement. For example, separators : + . ? * ' give the
 * text UNA:+.?*' with seven linked elements in that order.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceStringAdviceExpression extends AbstractExpression {

    private Message msg;

    private Segment seg;

    /**
     * sb and dataElementList are never cleared, so a second interpret on the same instance repeats
     * both the text and the elements.
     */
    private StringBuffer sb = new StringBuffer();
    private ArrayList dataElementList = new ArrayList();

    public ServiceStringAdviceExpression(Message message){

        this.msg=message;

    }

    public ArrayList interpret(InterpreterContext interpreterContext) {

        context = interpreterContext;

        ArrayList segmentList = new ArrayList();


        String una = "UNA";

        // create data element for UNA

        createDataElement(una);


        // get component separator

        String cde = context.getSeparator(TokenIdentity.COMPONENT_DATA_ELEMENT_SEPARATOR);

        createDataElement(cde);


        // get data element separator

        String de = context.getSeparator(TokenIdentity.DATA_ELEMENT_SEPARATOR);

        createDataElement(de);


        // get decimal mark

        String dm = context.getSeparator(TokenIdentity.DECIMAL_MARK);

        createDataElement(dm);

        // get release character

        String rc = context.getSeparator(TokenIdentity.RELEASE_CHARACTER);

        createDataElement(rc);

        // get repetition separator

        String rs = context.getSeparator(TokenIdentity.REPETITION_SEPARATOR);

        createDataElement(rs);

        // get segment terminator

        String st = context.getSeparator(TokenIdentity.SEGMENT_TERMINATOR);

        createDataElement(st);


        Segment seg =new SegmentData(sb.toString());


        Iterator iterate = dataElementList.iterator();
            
        while(iterate.hasNext()){

            DataElement dElmt = (DataElement)iterate.next();

            seg.addNewDataElement(dElmt);

        }


        segmentList.add(seg);


         return segmentList;
    }

    /**
     * A null separator adds a space to the text but keeps null as the element value, so the text
     * still grows by one character per separator.
     */
    public void createDataElement(String value){

        if(value==null){

            sb.append(" ");
        }else{

             sb.append(value);
        }

        DataElement dElmt = new SimpleDataElement(value);

        dataElementList.add(dElmt);
    }
}
