/*
 * Loads a whole message into one string, from a stream, a file or a given string, then hands it
 * out a character at a time through the column cursor. The stream and file constructors read until
 * end of stream or the value 26. They log any IOException through SM and rethrow it, including the
 * one raised for empty input. Callers check hasCharacter before each getCharacter, and peek reads
 * the same position without moving it.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import com.aldetec.bie.commons.logging.SM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Scanner {

    private String messageString="";
    private StringBuffer messageBuffer = new StringBuffer();
    private int column = 0;
    private char c;
    private boolean hasNext;
    private int EOF = -1;

    public Scanner(InputStream data) throws IOException {

        try {



            BufferedReader br=new BufferedReader(new InputStreamReader(data));

            int read;


            // Reading stops at the first 26 even if more characters follow, so anything after it
            // is dropped.
            while (!isEndOfFile(read = br.read()))

                messageBuffer.append((char)read);





            // get final String finally

            messageString = messageBuffer.toString();


            // An empty read is logged as a warning and thrown to the caller.
            if(messageString.length()<= 0){

                throw new IOException ("Invalid file length");
            }

        } catch (IOException e) {

            SM.warning(e);
            messageString = messageBuffer.toString();
            throw e;

        }

    }

    public Scanner(File fileName) throws IOException {

        try (BufferedReader br=  new  BufferedReader(new FileReader(fileName))) {

            int read;


            while (!isEndOfFile(read = br.read()))

                messageBuffer.append((char)read);


            // get final String finally

            messageString = messageBuffer.toString();


            if(messageString.length()<= 0){

                throw new IOException ("Invalid file length");
            }

        } catch (IOException e) {

            SM.warning(e);
            messageString = messageBuffer.toString();
            throw e;

        }

    }

    /**
     * No emptiness check here; an empty string just makes hasCharacter false at once.
     */
    public Scanner(String msg){

        messageString=msg;

    }


    public boolean isEndOfFile(int character){

       if(character==EOF||character==26){

           return true;
       }else {

           return false;
       }

    }




    public boolean hasCharacter(){

            // Equivalent to column < length: for "AB" it is true at 0 and 1 and false from 2.
            if(column<=messageString.length()-1){

                hasNext=true;
            }else{

                hasNext=false;
            }

        return hasNext;
    }


    public char[] peek(){

       int size;
       char[] peekChar;
       if(hasCharacter()){

        size=1;

        peekChar = new char[size];

        peekChar[0]=messageString.charAt(column);

       }else {

        size=0;

        peekChar = new char[size];

       }

        return peekChar;
    }

    /**
     * Needs hasCharacter() to be true first, otherwise charAt throws
     * StringIndexOutOfBoundsException; column moves on by one per call.
     */
    public String getCharacter(){

            c=messageString.charAt(column);
            column++;


        return String.valueOf(c);
    }


    /**
     * Leaves column unchanged, so scanning resumes at that index of the new text.
     */
    public void setMessageString(String msg){

        messageString=msg;
    }
    public String getMessageString(){

        return messageString;
    }
}
