package com.aldetec.toolkit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class StreamTools {

    public static String convertStreamToString(InputStream is)
    		throws IOException {
        /*
         * To convert the InputStream to String we use the BufferedReader.readLine()
         * method. We iterate until the BufferedReader return null which means
         * there's no more data to read. Each line is appended to the result
         * String, followed by a line break.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        String fileString = "";
        while ((line = reader.readLine()) != null) {
        	fileString = fileString + line + "\n\r";
        }
        return fileString;
    }


	/**
	 * Reads until read() reports 0 or less and returns everything read so far. A bufsiz of 0 reads
	 * nothing and returns an empty array; a negative bufsiz throws NegativeArraySizeException.
	 */
	public static byte[] convertInputStreamToByteArr(InputStream is, int bufsiz) throws IOException {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buf = new byte[bufsiz];
	    int read=0;
	    while ((read=is.read(buf, 0, bufsiz)) > 0) {
	        baos.write(buf, 0, read);
	    }
	    return baos.toByteArray();
	}

	/**
	 * Each line containing delim starts a new chunk, so the delimiter line opens the next chunk
	 * instead of closing the previous one. For example, lines "A", "#1", "B" with "#" give "A" and
	 * "#1B". The last chunk is always added, so an empty stream yields one empty string.
	 */
	public static String[] splitStream(InputStream is, String delim,
			boolean preserveEOL)
		throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        ArrayList list = new ArrayList();
        String line = null;
        String fileString = "";
        while ((line = reader.readLine()) != null) {
            if (line.indexOf(delim) > -1 && fileString != "") {
                list.add(fileString);
                fileString = "";
            }
        	fileString = fileString + line;
            if (preserveEOL) {
            	fileString = fileString + "\n\r";
        	}
        }
        list.add(fileString);
        String[] result = new String[list.size()];
        for (int i=0; i<list.size(); i++) {
            result[i] = (String) list.get(i);
        }

		return result;
	}

	public static String[] splitStream(InputStream is, String delim,
			int firstPos, int lastPos)
		throws IOException {

		// Not implemented; always returns null.
		return null;
	}


	/**
	 * Only a ByteArrayOutputStream is accepted; any other stream type throws ClassCastException.
	 */
	protected byte[] convertOutStrmToByteArr(OutputStream os) {
        /*
         * The OutputStream is expected to be a ByteArrayOutputStream;
         * retrieve its byte buffer and return it.
         */
		ByteArrayOutputStream byteArrOS = (ByteArrayOutputStream)os;
		return byteArrOS.toByteArray();
	}

	protected OutputStream convertByteArrToOutStream(byte[] byteArr)
			throws IOException {
		// Returns a ByteArrayOutputStream, so convertOutStrmToByteArr can read the bytes back.
		OutputStream oStream = new ByteArrayOutputStream();
		for (int i=0; i<byteArr.length; i++) {
			oStream.write(byteArr[i]);
		}

		return oStream;
	}


	/**
	 * Callers get null rather than an exception when the file cannot be opened, and must check for
	 * it.
	 */
	protected FileInputStream convertFiletoStream(String fileName)
			throws FileNotFoundException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
		} catch (Exception e) {
			System.out.println(e);
		}

		return fis;
	}

}
