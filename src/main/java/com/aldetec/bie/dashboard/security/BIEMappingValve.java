package com.aldetec.bie.dashboard.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Request;
import org.apache.catalina.Response;
import org.apache.catalina.ValveContext;
import org.apache.catalina.valves.RequestFilterValve;

public final class BIEMappingValve extends RequestFilterValve {

		/**
		 * Descriptive information about this Valve implementation.
		 */
		private static final String info = "com.aldetec.bie.dashboard.security.BIEMappingValve/1.0";

		/**
		 * Return descriptive information about this Valve implementation.
		 */
		public String getInfo() {

			return (info);

		}

		/**
		 * Extract the desired request property, and pass it (along with the
		 * specified request and response objects and associated value context) to
		 * the protected <code>process()</code> method for processing.
		 * 
		 * @param request
		 *          The servlet request to be processed
		 * @param response
		 *          The servlet response to be created
		 * @param context
		 *          The valve context used to invoke the next valve in the current
		 *          processing pipeline
		 * 
		 * @exception IOException
		 *              if an input/output error occurred
		 * @exception ServletException
		 *              if a servlet error occurred
		 */
		public void invoke(Request request, Response response, ValveContext context)
				throws IOException, ServletException {

			HttpServletRequest req = (HttpServletRequest)request;
			// Select the criteria to be used for matching
			process(req.getRequestURI(), request, response, context);

		}
}
