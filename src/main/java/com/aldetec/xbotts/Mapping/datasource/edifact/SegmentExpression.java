/*
 * Splits the message text into segments. Characters are scanned one by one into a buffer, and the
 * buffer is cut off as soon as it ends in a segment terminator that the release character does not
 * precede. Each cut piece, terminator included, goes through scrub and is wrapped in a
 * SegmentData, and the list keeps input order.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SegmentExpression extends AbstractExpression {

    private Message msg;

    public SegmentExpression(Message message){

        this.msg=message;

    }

    public ArrayList interpret(InterpreterContext interpreterContext) {

        // The context is stored in the inherited field before the getSeparator calls and scrub
        // below.
        context = interpreterContext;

        Scanner scanner = new Scanner(msg.getMessageString());

        ArrayList segmentList=new ArrayList();
        ArrayList segmentString=new ArrayList();

        StringBuffer buffer =  new StringBuffer();

        String seg = context.getSeparator(TokenIdentity.SEGMENT_TERMINATOR);
        String esc = context.getSeparator(TokenIdentity.RELEASE_CHARACTER);

        // a segment terminator not preceded by the release character

        String patternValue="([^\\"+esc+"]|^)\\"+seg;
        // Both separators get a backslash so punctuation is matched literally; with terminator '
        // and release ? the buffer FTX+A?' does not match, but FTX+A?'B' does, and a buffer
        // holding only the terminator matches through ^.
        Pattern p = Pattern.compile(patternValue);
        Matcher m;
        // Text after the last unreleased terminator stays in the buffer and never becomes a
        // segment.
        while(scanner.hasCharacter()){

            String s = scanner.getCharacter();

            buffer.append(s);

            m = p.matcher(buffer.toString());

                boolean b = m.find();

                if(b==true){

                     segmentString.add(buffer.toString());

                     buffer.delete(0,buffer.length());
                }
         }

         // try to make a list of segmentData

         Iterator iterateString=segmentString.iterator();

          while(iterateString.hasNext()){
                 
              String segString = (String) iterateString.next();

              segString=segString.substring(0,segString.length());

              // scrub the segment terminator

              segString=scrub(TokenIdentity.SEGMENT_TERMINATOR,segString);

              // Each segment gets only its text here; no data elements are added and no next link
              // is set.
              Segment segment = new SegmentData(segString);
                 
              segmentList.add(segment);
        }

        return segmentList;
    }


}
