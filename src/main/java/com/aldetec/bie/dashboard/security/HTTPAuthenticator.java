package com.aldetec.bie.dashboard.security;

import com.aldetec.bie.persistent.privileges.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.util.Base64;

public class HTTPAuthenticator { 
	private static final Base64 base64Helper = new Base64();
	
	public boolean authenticate(HttpServletRequest request, HttpServletResponse response) {
		try {
			// validate credentials
			String authorization = request.getHeader("authorization");
			String username = parseUsername(authorization);
			String password = parsePassword(authorization);
			try {
				if (authorization != null) {
					User user = User.findByName(username);
					if (user.checkPassphrase(password)) {
						return true;
					}
				}
			} catch (Exception e) {
				// do nothing, just don't return authenticated.
			}
			// invalid credentials - respond with auth request
			String realmName = "BIE";
			response.setHeader("WWW-Authenticate", new StringBuffer().append("Basic realm=\"").append(realmName)
					.append("\"").toString());
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			
			// send response
			response.flushBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// helpers
	public String parseUsername(String authorization) {
		if (authorization == null)
			return null;
	
		// verify that the header looks correct
		if (!authorization.toLowerCase().startsWith("basic "))
			return null;
	
		// extract the username/password pair from the header
		authorization = authorization.substring(6).trim();
		String unencoded = new String(Base64.decode(authorization.getBytes()));
		int colon = unencoded.indexOf(':');
		if (colon < 0)
			return null;
		return unencoded.substring(0, colon).trim();
	}
	
	public String parsePassword(String authorization) {
		if (authorization == null)
			return null;
	
		// verify that the header looks correct
		if (!authorization.toLowerCase().startsWith("basic "))
			return null;
	
		// extract the username/password pair from the header
		authorization = authorization.substring(6).trim();
		String unencoded = new String(Base64.decode(authorization.getBytes()));
		int colon = unencoded.indexOf(':');
		if (colon < 0)
			return null;
		return unencoded.substring(colon + 1).trim();
	}
}
