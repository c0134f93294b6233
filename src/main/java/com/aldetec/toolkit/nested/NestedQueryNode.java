package com.aldetec.toolkit.nested;

import com.aldetec.toolkit.interpolate.InterpolatedString;
import com.aldetec.toolkit.interpolate.TokenizationException;
import com.aldetec.toolkit.interpolate.UndefinedVariableException;
import com.aldetec.toolkit.xmlsvelte.Element;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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
    List params = new ArrayList();
    String sql = parameterize(qs, params);
        
    PreparedStatement s = null;
    ResultSet rs = null;
    ResultSetMetaData rsmd = null;
    try {      
      s = conn.prepareStatement(sql);
      for (int i = 0; i < params.size(); i++) s.setString(i + 1, (String)params.get(i));
      e.setAttribute("query",query);
    
      rs = s.executeQuery();
            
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

  /**
   * The query with each $variable; as a ? parameter, whose values are added to params in order. A
   * quoted literal that holds variables, as in '$x;' or '%$x;%', becomes one parameter.
   */
  private String parameterize(InterpolatedString qs, List params) throws UndefinedVariableException {
    String q = getQuery();
    StringBuffer sql = new StringBuffer();
    StringBuffer literal = null;
    boolean literalHasVariable = false;
    for (int i = 0; i < q.length(); i++) {
      char c = q.charAt(i);
      if (c == '$') {
        int end = q.indexOf(';', i);
        String name = q.substring(i + 1, end);
        String value = name.equals("$") ? "$" : qs.getVariable(name);
        if (literal != null) {
          literal.append(value);
          literalHasVariable |= !name.equals("$");
        } else if (name.equals("$")) {
          sql.append(value);
        } else {
          sql.append('?');
          params.add(value);
        }
        i = end;
      } else if (c == '\'' && literal == null) {
        literal = new StringBuffer();
        literalHasVariable = false;
      } else if (c == '\'' && i + 1 < q.length() && q.charAt(i + 1) == '\'') {
        literal.append(c);
        i++;
      } else if (c == '\'') {
        if (literalHasVariable) {
          sql.append('?');
          params.add(literal.toString());
        } else {
          sql.append('\'').append(literal.toString().replaceAll("'", "''")).append('\'');
        }
        literal = null;
      } else if (literal != null) {
        literal.append(c);
      } else {
        sql.append(c);
      }
    }
    if (literal != null) sql.append('\'').append(literal);
    return sql.toString();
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
