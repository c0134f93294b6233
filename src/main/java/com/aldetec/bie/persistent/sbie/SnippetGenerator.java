/*
 * Turns a ConfigData into a list of standalone XML fragments, one string per item: first a
 * setBootConfig for each extra class, then a setClient for each client, then a setService for each
 * service of each client. Each fragment is built by string concatenation, with every text value
 * passed through escapeXml and the interval written as a raw number. Only the config's getters are
 * read, and nothing is changed.
 */
package com.aldetec.bie.persistent.sbie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SnippetGenerator
{
  /**
   * The order of the three add calls fixes the order of fragments in the result; for example, 2
   * extra classes and 1 client with 3 services give 6 strings.
   */
  public static Collection generateSnippets(ConfigData config) {
    ArrayList ret = new ArrayList();
    addExtraClasses(ret,config);
    addSetClients(ret,config);
    addSetServices(ret,config);
    return ret;
  }

  /**
   * Each extra class gets its own setBootConfig wrapper rather than sharing one wrapper with the
   * others.
   */
  protected static void addExtraClasses(List ret,ConfigData config) {
      Iterator it = config.getExtraClasses().iterator();
      while (it.hasNext()) {
          String packagename = (String)(it.next());
          ret.add(
              "<setBootConfig>\n" +
              "  <setExtraClass>\n" +
              "    " + escapeXml(packagename) + "\n" +
              "  </setExtraClass>\n" +
              "</setBootConfig>\n");
      }

  }

  /**
   * Emits the config's required packages in the same setExtraClass form used for extra classes,
   * one fragment each.
   */
  protected static void addRequiredClasses(List ret,ConfigData config) {
      Iterator it = config.getRequiredPackages().iterator();
      while (it.hasNext()) {
          String packagename = (String)(it.next());
          ret.add(
              "<setBootConfig>\n" +
              "  <setExtraClass>\n" +
              "    " + escapeXml(packagename) + "\n" +
              "  </setExtraClass>\n" +
              "</setBootConfig>\n");
      }
  }

  /**
   * Builds one setClient fragment per client, holding its name, its class, each required package
   * as setRequires and each parameter as setParam. Services are handled by addSetServices.
   */
  protected static void addSetClients(List ret,ConfigData config) {
    Iterator clients = config.getClients().iterator();
    while (clients.hasNext()) {
        StringBuffer snippet = new StringBuffer();
      ClientData clientdata = (ClientData)(clients.next());
      snippet.append("<setClient>\n");
      snippet.append("  <clientname>"+escapeXml(clientdata.getClientName())+"</clientname>\n");
      snippet.append("  <set name=\"clientClassName\">\n");
      snippet.append("    "+escapeXml(clientdata.getClientClassName()) + "\n");
      snippet.append("  </set>\n");
      Iterator it = clientdata.getRequiredPackages().iterator();
      while (it.hasNext()) {
          String r = (String)(it.next());
          snippet.append("  <setRequires>"+escapeXml(r)+"</setRequires>\n");
      }
      it = clientdata.getParameters().iterator();
      while (it.hasNext()) {
          Parameter p = (Parameter)(it.next());
          snippet.append("  <setParam name=\""+escapeXml(p.getName())+"\">\n");
          snippet.append("    "+escapeXml(p.getValue())+"\n");
          snippet.append("  </setParam>\n");
      }
      snippet.append("</setClient>\n");
      ret.add(snippet.toString());
    }
  }

  /**
   * Clients are walked again so that each setService fragment carries its client's name. A client
   * without services adds nothing, and an interval that was never set prints as -1.
   */
  protected static void addSetServices(List ret,ConfigData config) {
    Iterator clients = config.getClients().iterator();
    while (clients.hasNext()) {
      ClientData clientdata = (ClientData)(clients.next());
      String clientname = clientdata.getClientName();
      Iterator services = clientdata.getServices().iterator();
      while (services.hasNext()) {
        ServiceData servicedata = (ServiceData)(services.next());
        StringBuffer snip = new StringBuffer();
        snip.append("<setService>\n");
        snip.append("  <clientname>"+escapeXml(clientname)+"</clientname>\n");
        snip.append("  <servicename>"+escapeXml(servicedata.getServiceName())+"</servicename>\n");
        snip.append("  <set name=\"serviceClassName\">\n");
        snip.append("    "+escapeXml(servicedata.getServiceClassName())+"\n");
        snip.append("  </set>\n");
        snip.append("  <set name=\"serviceInterval\">\n");
        snip.append("    "+servicedata.getServiceInterval()+"\n");
        snip.append("  </set>\n");
        Iterator it = servicedata.getRequiredPackages().iterator();
        while (it.hasNext()) {
          String r = (String)(it.next());
          snip.append("  <setRequires>"+escapeXml(r)+"</setRequires>\n");
        }
        it = servicedata.getParameters().iterator();
        while (it.hasNext()) {
          Parameter p = (Parameter)(it.next());
          snip.append("  <setParam name=\""+escapeXml(p.getName())+"\">\n");
          snip.append("    "+escapeXml(p.getValue())+"\n");
          snip.append("  </setParam>\n");
        }
        snip.append("</setService>\n");
        ret.add(snip.toString());
      }
    }
  }

  /**
   * Escapes the same way as ServiceData.escapeXml: &, <, >, double quote and single quote become
   * entities. A null yields the four letters null, so an unset class name is emitted as null
   * rather than as an empty element.
   */
  private static String escapeXml(String s) {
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
