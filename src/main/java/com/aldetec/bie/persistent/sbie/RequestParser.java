/*
 * Copies form fields from an HTTP request into an existing ConfigData, using dotted parameter
 * names such as data.client.0.service.1.name. parseRequest reads a count for each repeated section
 * with intParam, then walks indices from 0 up to that count and reads the fields under that
 * prefix, so any entries at or past the count are ignored. Values are written to the first
 * ClientData in the config's client collection, to ServiceData found or created under it, and to
 * the config's extra classes. Blank names and blank package values are skipped rather than
 * rejected; the only failure is a config with no client to modify.
 */
package com.aldetec.bie.persistent.sbie;

import com.aldetec.bie.commons.logging.SM;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class RequestParser
{
    /**
     * Checked exception thrown by parseRequest; here it is raised only when the config holds no
     * client to write into.
     */
    public static class ParseException extends Exception
    {
        public ParseException() {
            super();
        }
        public ParseException(String message) {
            super(message);
        }
        public ParseException(String message, Throwable cause) {
            super(message,cause);
        }
        public ParseException(Throwable cause) {
            super(cause);
        }
    }
    /**
     * Mutates config in place and returns nothing. Fields already in config stay unless the
     * request supplies a replacement, and packages, extra classes and services are added to what
     * is there rather than cleared first. If data.numclients is missing, non-numeric or at most 0,
     * config is left untouched.
     */
    public static void parseRequest(HttpServletRequest request,
                                    ConfigData config)
        throws ParseException
    {
        int numclients = intParam(request,"data.numclients");
        SM.debug("data.numclients="+numclients);
        for (int c = 0; c < numclients; ++c) {
            SM.debug("Client c=" + c);
            // Prefix for client c; for example, c = 0 gives data.client.0., so the name is read
            // from data.client.0.name.
            String croot = "data.client." + String.valueOf(c) + ".";
            String clientName = request.getParameter(croot + "name");
            SM.debug("  name="+clientName);
            // Every client entry in the request modifies the first
            // client data of the config.
            Iterator clientdata_it = config.getClients().iterator();
            ClientData clientdata;
            if (clientdata_it.hasNext()) {
                clientdata = (ClientData)(clientdata_it.next());
            }
            else {
                SM.debug("Found no clientdata to modify");
                // With c = 0 this throws before any field of config has been written.
                throw new ParseException("Attempting to modify nonexistant client data");
            }
            // The name is written even when the request has no name field, in which case null is
            // passed on.
            clientdata.setClientName(clientName);
            String clientClass = request.getParameter(croot + "class");
            SM.debug("  class=" + clientClass);
            // A missing class field keeps the class name already configured.
            if ((clientClass != null) &&
                !clientClass.equals(clientdata.getClientClassName())) {
                clientdata.setClientClassName(clientClass);
            }
            SM.debug("  [croot='"+croot+"']");
            // intParam yields 0 for a missing count, so the loop below then does not run.
            int numparams = intParam(request,croot + "numparams");
            // Client params
            for (int p = 0; p < numparams; ++p) {
                SM.debug("  client param p=" + p);
                String proot = croot + "param." + p + ".";
                SM.debug("  [proot='"+proot+"']");
                String paramname = request.getParameter(proot + "name");
                // Whitespace-only names count as unnamed; only the emptiness test trims, and the
                // stored name keeps its spaces.
                if ((paramname != null) && (paramname.trim().length() != 0))
                {
                    String paramvalue = request.getParameter(proot + "value");
                    SM.debug("    param " + paramname + "=" + paramvalue);
                    clientdata.setParameter(paramname,paramvalue);
                }
                else {
                    SM.debug("Discarding unnamed parameter");
                }
            }
            // Client required packages
            int numrequires = intParam(request,croot + "numrequires");
            SM.debug("  [requires " + croot + "numrequires=" + numrequires);
            for (int r = 0; r < numrequires; ++r) {
                SM.debug("  client requires r=" + r);
                String rpath = croot + "requires." + r + ".value";
                String value = request.getParameter(rpath);
                SM.debug("    [" + rpath + "=" + value);
                // Blank or missing entries are skipped, so a count larger than the number of
                // filled slots does no harm.
                if ((value != null) && (value.trim().length() > 0)) {
                    clientdata.addRequiredPackage(value);
                }
            }
            // Boot config extra classes
            int numextraclasses = intParam(request,croot + "numextra");
            SM.debug("  [extraclass " + croot + "numextra=" + numextraclasses);
            for (int e = 0; e < numextraclasses; ++e) {
                SM.debug("  client extra e=" + e);
                String epath = croot + "extra." + e + ".value";
                String value = request.getParameter(epath);
                SM.debug("    [" + epath + "=" + value);
                if ((value != null) && (value.trim().length() > 0)) {
                    config.setExtraClass(value);
                }
            }
            // Services
            int numservices = intParam(request,croot + "numservices");
            for (int s = 0; s < numservices; ++s) {
                SM.debug("  client service s=" + s);
                // Prefix for service s of this client; for example, data.client.0.service.2.,
                // whose required package r is read from data.client.0.service.2.requires.r.value.
                String sroot = croot + "service." + s + ".";
                SM.debug("  [sroot='"+sroot+"']");
                String serviceName = request.getParameter(sroot + "name");
                if ((serviceName != null) && (serviceName.trim().length() != 0))
                {
                  ServiceData servicedata;
                  // A lookup that throws IllegalArgumentException is treated as no such service: a
                  // new ServiceData with this name is added to the client and filled in by the
                  // rest of the loop. An existing service is updated in place.
                  try {
                    servicedata = clientdata.getServiceByName(serviceName);
                  }
                  catch (IllegalArgumentException ex) {
                    if ((serviceName == null) || (serviceName.trim().length() == 0)) {
                      // Probably an empty data
                      SM.debug("Disregarding nameless service (probably fine)");
                      continue;
                    }
                    servicedata = new ServiceData();
                    servicedata.setServiceName(serviceName);
                    clientdata.addService(servicedata);
                  }
                  String serviceClass = request.getParameter(sroot + "class");
                  if ((serviceClass != null) &&
                      !serviceClass.equals(servicedata.getServiceClassName())) {
                    servicedata.setServiceClassName(serviceClass);
                  }
                  // An interval that does not parse as a long, such as ten, is ignored, and the
                  // service keeps its previous interval (-1 for a new one).
                  String serviceInterval = request.getParameter(sroot + "interval");
                  if (serviceInterval != null) {
                    try {
                      servicedata.setServiceInterval(Long.parseLong(serviceInterval));
                    }
                    catch (NumberFormatException nfex) {
                      // bad parameter.. just don't set
                    }
                  }
                  // Service required packages
                  int numSrvRequires = intParam(request,sroot + "numrequires");
                  for (int r = 0; r < numSrvRequires; ++r) {
                    SM.debug("    service requires r=" + r);
                    String rpath = sroot + "requires." + r + ".value";
                    String value = request.getParameter(rpath);
                    SM.debug("    [" + rpath + "=" + value);
                    if ((value != null) && (value.trim().length() > 0)) {
                      servicedata.addRequiredPackage(value);
                    }
                  }
                  // Service params
                  int numSrvParams = intParam(request,sroot + "numparams");
                  for (int p = 0; p < numSrvParams; ++p) {
                    SM.debug("    service param p=" + p);
                    String proot = sroot + "param." + p + ".";
                    SM.debug("  [proot='"+proot+"']");
                    String paramname = request.getParameter(proot + "name");
                    if ((paramname != null) && (paramname.trim().length() != 0))
                    {
                        // If the value field is absent, ServiceData.setParameter receives null and
                        // removes any parameter of that name.
                        String paramvalue = request.getParameter(proot + "value");
                        SM.debug("      param " + paramname + "=" + paramvalue);
                        servicedata.setParameter(paramname,paramvalue);
                    }
                    else {
                        SM.debug("Discarding unnamed parameter");
                    }
                  }
                }
                else {
                  SM.debug("Discarding unnamed service");
                }
            }
        }
    }


    /**
     * Returns the field parsed as a decimal int, or 0 when it is missing or not a number, because
     * Integer.parseInt throws NumberFormatException for null too. For example, 3 gives 3, while an
     * empty field or 3.0 gives 0. Negative values pass through, and the callers' loops then run
     * zero times.
     */
    public static int intParam(HttpServletRequest request, String name) {
      String val = request.getParameter(name);
      try {
        return Integer.parseInt(val);
      }
      catch (NumberFormatException e) {
        return 0;
      }
    }

}
