package com.aldetec.bie.commons.servlet;

import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

public class ServletUtils {

  /** Given a prefix, get params from servlet request that start with that prefix
     and return the values as an array. The array is ordered by the param names,
     sorted using the to String method.
     For example:
       prefix = "category"
       $_params[category0] = value from c0 param
       $_params[category10] = value from c10 param
       $_params[category1] = value from c1 param
       $_params[category2] = value from c2 param
       
       returns String[4] in order: c0, c1, c10, c2
  */
  public static String[] getIndexedParameterValues(String prefix, HttpServletRequest request) {
    TreeSet set = new TreeSet();
    for(Enumeration paramNames = request.getParameterNames();
        paramNames.hasMoreElements();) {
      String n = (String)paramNames.nextElement();
       if (n.startsWith(prefix)) {
          SM.debug(new StringBuffer().append("adding: ").append(n).toString());
          set.add(n);
       }
    }
    
    SM.debug(new StringBuffer().append("sorted paramNames: ").append(set).toString());
    // OK have the sorted values, now extract them from request:
    List l = new ArrayList();
    for (Iterator iter = set.iterator(); iter.hasNext(); ) {
      String n = (String)iter.next();
       l.add(request.getParameter(n));
    }
    return (String[])l.toArray(new String[0]);
  }



}
