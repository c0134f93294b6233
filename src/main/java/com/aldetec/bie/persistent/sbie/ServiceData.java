/*
 * Holds one service's settings for a client (name, class name, interval, required packages and
 * named parameters) and renders them as an XML service element in toString. Parameters are stored
 * by name, so setting a name again replaces the old entry. Each new name receives the next index
 * from a counter that never goes back.
 */
package com.aldetec.bie.persistent.sbie;

import com.aldetec.bie.commons.logging.SM;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ServiceData
{
  public ServiceData() {
    super();
  }

  public void addParameters(Collection params) {
    Iterator it = params.iterator();
    while (it.hasNext()) {
      addParameter((Parameter)it.next());
    }
  }

  /**
   * Defaults to -1 until setIndex is called.
   */
  protected int index = -1;
  public void setIndex(int index) {
    this.index = index;
  }
  public int getIndex() {
    return index;
  }

  /**
   * Used as a set: package names are the keys and the values are always null, so adding a package
   * twice keeps one entry, and insertion order is not kept.
   */
  protected HashMap requiredPackages = new HashMap();
  public int getRequiredPackagesCount() {
    return requiredPackages.size();
  }
  public void addRequiredPackage(String packageName) {
    requiredPackages.put(packageName,null);
  }
  /**
   * Returns the map's live key view. After clearRequiredPackages replaces the map, a view taken
   * earlier no longer tracks this object.
   */
  public Collection getRequiredPackages() {
    return requiredPackages.keySet();
  }
  public void clearRequiredPackages() {
    requiredPackages = new HashMap();
  }
  public void setRequiredPackages(Collection requiredPackages) {
    clearRequiredPackages();
    Iterator it = requiredPackages.iterator();
    while (it.hasNext()) {
      addRequiredPackage((String)(it.next()));
    }
  }



  /**
   * Interval, packages and parameters are optional; only the name and class name must be set.
   */
  public boolean isValid() {
    return ((name != null) &&
            (classname != null));
  }

  protected String name; // Service name
  public void setServiceName(String name)
  {
    this.name = name;
  }
  public String getServiceName() {
    return name;
  }

  protected String classname;
  public void setServiceClassName(String classname) {
    this.classname = classname;
  }
  public String getServiceClassName() {
    return classname;
  }

  /**
   * A value of -1 marks an interval that was never set; toString and the snippet generator print
   * it as is.
   */
  protected long interval = -1;
  public void setServiceInterval(long interval) {
    this.interval = interval;
  }
  public long getServiceInterval() {
    return this.interval;
  }

  protected HashMap params = new HashMap();
  protected int paramCount = 0;
  /**
   * Only a name not yet present takes paramCount and advances it; a replacement under an existing
   * name gets no index here. For example, adding a, b, a, c gives a index 0, b index 1, no index
   * to the second a, and c index 2. Removed names do not free their index.
   */
  public void addParameter(Parameter p) {
    String name = p.getName();
    SM.debug("Adding service param #"+paramCount);
    if (!params.containsKey(name)) {
      p.setIndex(paramCount++);
    }
    params.put(name,p);
  }
  public Collection getParameters() {
    return params.values();
  }
  public int getParamCount() {
    return params.size();
  }
  /**
   * A null value deletes the parameter instead of storing null.
   */
  public void setParameter(String name,String value) {
    if (value != null) {
      Parameter p = new Parameter();
      p.setName(name);
      p.setValue(value);
      addParameter(p);
    }
    else {
      params.remove(name);
    }
  }
  public String getParameter(String name) {
    Parameter p = (Parameter)(params.get(name));
    if (p != null) {
      return p.getValue();
    }
    return null;
  }


  public String toString() {
    StringBuffer ret = new StringBuffer();
    // The interval is a number and is not escaped. Package and parameter order follows the
    // HashMaps, and each parameter is appended through its own toString.
    ret.append(" <service name=\"" + escapeXml(getServiceName()) + "\">\n");
    ret.append("  <class>" + escapeXml(getServiceClassName()) + "</class>\n");
    ret.append("  <interval>" + getServiceInterval() + "</interval>\n");
    Iterator requirements = getRequiredPackages().iterator();
    while (requirements.hasNext()) {
      ret.append("  <requires>");
      ret.append(escapeXml((String)(requirements.next())));
      ret.append("</requires>\n");
    }
    Iterator it = getParameters().iterator();
    while (it.hasNext()) {
      ret.append("  "+ it.next());
    }
    ret.append(" </service>\n");
    return ret.toString();
  }

  /**
   * Replaces the five XML special characters with entities; for example, a<b&c becomes
   * a&lt;b&amp;c. A null argument becomes the text null through String.valueOf.
   */
  static String escapeXml(String s) {
    String str = String.valueOf(s);
    StringBuffer buf = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); ++i) {
      char c = str.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&apos;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }
}
