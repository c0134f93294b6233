/*
 * JUnit 3 checks of CSVParserConfig.parseLine. Each case parses one line and asserts both the
 * field count and the concatenation of the fields, since the joined text alone would hide where
 * the fields split.
 */
package com.aldetec.xbotts.Mapping.datasource;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class CSVParserConfigTest extends TestCase {

    private CSVParserConfig pconf;

    public CSVParserConfigTest( String testname ){
        super( testname );
    }
    
    public void setUp(){
        pconf = new CSVParserConfig();
    }
    
    /**
     * Runs the tests with the text runner when the class is started directly.
     */
    public static void main( String[] args ) throws Exception {
        TestRunner.run( CSVParserConfigTest.class );
    }
    

    /**
     * Concatenates with no separator, so field boundaries show up only through the length check.
     */
    public static String joins( String[] parts ){
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < parts.length; i++ ){
            sb.append( parts[ i ] );
        }
        
        return sb.toString();
    }
    
    public void testParseLine() throws Exception {
        String input = "a,b,c,d";
        String outtest = "abcd";
        
        // An empty qualifier disables quoting.
        String[] output = pconf.parseLine( input, ",", "" );
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        // Spaces after separators are kept, giving " bb", " cc" and " dd".
        input = "aa, bb, cc, dd";
        outtest = "aa bb cc dd";
        
        output = pconf.parseLine( input, ",", "" );
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        // Two adjacent separators yield an empty third field.
        input = "one, two,, four";
        outtest = "one two four";
        
        output = pconf.parseLine( input, ",", "" ); 
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        input = "one:two:three:four";
        outtest = "onetwothreefour";
        
        output = pconf.parseLine( input, ":", "" ); 
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        // A trailing separator adds an empty fourth field.
        input = "one, two, three,";
        outtest = "one two three";
        
        output = pconf.parseLine( input, ",", "" ); 
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        // A three-character separator is matched as a whole.
        input = "aXXXbXXXcXXXd";
        outtest = "abcd";
        
        output = pconf.parseLine( input, "XXX", "" ); 
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        // The fields are a, then b, c without its quotes, then " c" and " d".
        input = "a,'b, c', c, d";
        outtest = "ab, c c d";
        
        output = pconf.parseLine( input, ",", "'" ); 
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        // Separators inside the < qualifiers stay, so the last field is d,,,d.
        input = "a,<b<,c,<d,,,d<";
        outtest = "abcd,,,d";
        
        output = pconf.parseLine( input, ",", "<" );
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        input = "one";
        outtest = "one";
        
        output = pconf.parseLine( input, ",", "" ); 
        Assert.assertTrue( output.length == 1 && outtest.equals( joins( output ) ) );
        
        // A lone separator yields two empty fields.
        input = ",";
        outtest = "";
        
        output = pconf.parseLine( input, ",", "" ); 
        Assert.assertTrue( output.length == 2 && outtest.equals( joins( output ) ) );
        
        // With the multi-character qualifier, "b, b, b, " including its trailing space is one
        // field, and the final field is d,,,d.
        input = "a,XXXb, b, b, XXX, c,XXXd,,,dXXX";
        outtest = "ab, b, b,  cd,,,d";
        
        output = pconf.parseLine( input, ",", "XXX" );
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        // Both the separator and the qualifier are multi-character here.
        input = "a<<XXXb<< b<< b<< XXX<< c<<XXXd<<<<<<dXXX";
        outtest = "ab<< b<< b<<  cd<<<<<<d";
        
        output = pconf.parseLine( input, "<<", "XXX" );
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
        
        input = "XXX";
        outtest = "";
        
        output = pconf.parseLine( input, "XXX", "" ); 
        Assert.assertTrue( output.length == 2 && outtest.equals( joins( output ) ) );

        // The unmatched quote turns quoting on to the end of the line, so the last field is " d".
        input = "a, b, c,' d";
        outtest = "a b c d";
        
        output = pconf.parseLine( input, ",", "'" ); 
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );

        // The space before the quoted c stays in the field; only the quote characters are removed.
        input = "a, b, 'c', d";
        outtest = "a b c d";
        
        output = pconf.parseLine( input, ",", "'" ); 
        Assert.assertTrue( output.length == 4 && outtest.equals( joins( output ) ) );
    }
}
