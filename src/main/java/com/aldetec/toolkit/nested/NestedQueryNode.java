package com.aldetec.toolkit.nested;

import com.aldetec.toolkit.interpolate.InterpolatedString;
import com.aldetec.toolkit.interpolate.TokenizationException;
import com.aldetec.toolkit.interpolate.UndefinedVariableException;
import com.aldetec.toolkit.xmlsvelte.Element;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

public class NestedQueryNode extends NestedExpressionNode {

  protected InterpolatedString iQuery;

  public InterpolatedString getInterpolatedString() throws TokenizationException {
    if ( iQuery == null ) {
      this.iQuery = new InterpolatedString(getQuery());
    }
    return this.iQuery;
  }

  public void executeQuery(Connection conn, Element e) 
    throws SQLException, UndefinedVariableException, TokenizationException
  {

    InterpolatedString qs = getInterpolatedString();
    String query = qs.interpolate();
        
    Statement s = null;
    ResultSet rs = null;
    ResultSetMetaData rsmd = null;
    try {      
      s = conn.createStatement();
      e.setAttribute("query",query);
    
      rs = s.executeQuery(query);
            
      while (rs.next()) {
                
        HashMap columns = new HashMap();
                
        rsmd = rs.getMetaData();
        int colcount = rsmd.getColumnCount();
                
        for (int i = 1; i <= colcount; i++) {                    
                    
          // Add to list of column values to populate subqueries later
          String columnName = rsmd.getColumnName(i);
          Object value = rs.getObject(i);
          columns.put(columnName,value);
                    
          // Lift column into XML Document
          String safeName = xmlNameEscape(columnName);
          e.addChild(safeName).setText(value == null ? "" : value.toString());
                    
        }

        Iterator subs = getSubqueries().iterator();
        while (subs.hasNext()) {
          NestedQueryNode n = (NestedQueryNode)subs.next();
          InterpolatedString ns = n.getInterpolatedString();
                    
          Iterator it = ns.getVariableNames().iterator();
          while (it.hasNext()) {
            String name = (String)it.next();
            Object o = columns.get(name);
            if ( columns.containsKey(name) ) {
              ns.setVariable(name, o == null ? "" : o.toString());
            }
          }
                    
          Element subQueryDoc = e.addChild("subQuery");
          n.executeQuery(conn,subQueryDoc);
                    
        }

      }
    } finally {
      try {
        if ( rs != null ) rs.close();
        if ( s != null ) s.close();
      } catch (Exception ex) {};
    }

  }

  public static String xmlNameEscape(String name) {
    /*
              An Name is a token beginning with a letter or one of a few
              punctuation characters, and continuing with letters, digits,
              hyphens, underscores, colons, or full stops, together known
              as name characters. An Nmtoken or name token is any mixture
              of name characters.
        */
    // Replace beginning invalid character with '_'
    name = name.replaceFirst("^[^\\p{Alpha}_]","_");
    // Replace all other invalid characters with '_'
    name = name.replaceAll("[^\\w.-]","_");
    return name;
  }

}
