/*
 * Integer codes shared by the EDIFACT classes: 0 to 5 name the six separator roles passed to
 * getSeparator, 6 and 7 name element kinds, 8 a segment and 9 end of input; the strings are six
 * one-character separator literals.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

public class TokenIdentity {



    public static final int COMPONENT_DATA_ELEMENT_SEPARATOR = 0;
    public static final int DATA_ELEMENT_SEPARATOR = 1;
    public static final int DECIMAL_MARK = 2;
    public static final int RELEASE_CHARACTER = 3;
    public static final int REPETITION_SEPARATOR = 4;
    public static final int SEGMENT_TERMINATOR = 5;


    public static final int SIMPLE_DATA_ELEMENT = 6;
    public static final int COMPOSITE_DATA_ELEMENT = 7;


    public static final int SEGMENT = 8;

    public static final int EOF = 9;





    public static final String CDE = ":";
    public static final String DE = "+";
    public static final String DM = ".";
    public static final String RC = "?";
    public static final String RS = "*";
    public static final String ST = "'";
    


}
