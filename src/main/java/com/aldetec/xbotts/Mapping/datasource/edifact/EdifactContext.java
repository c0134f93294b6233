/*
 * Separator list plus the output stream that every XML-to-EDIFACT expression in one run writes to.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import java.io.OutputStream;

public class EdifactContext extends InterpreterContext{
    
    OutputStream outputStream;

    public void setOutputStream(OutputStream out){
        outputStream = out;
    }
    
    public OutputStream getOutputStream(){
        return outputStream;        
    }  
}
