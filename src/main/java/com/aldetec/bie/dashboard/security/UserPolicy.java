/*
 * Maps policy names to class names through a properties file read from the system class loader,
 * and builds the named policy object by reflection. The shared table is filled by the first lookup
 * or by reset, both under the class lock, and the base class stands in when the 'default' entry is
 * absent. Instances check a username, a password and an email, and throw an Exception with a
 * user-facing message when a check fails.
 */
package com.aldetec.bie.dashboard.security;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.DataValidator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UserPolicy
{
  public static final String userPolicyConfigPropFileName = "conf/userPolicy.properties";
  protected static Properties upProp;

  public static synchronized void reset()
  {
    // A new table replaces the old one, so reset drops earlier entries; when no file is found,
    // only the 'default' fallback is in it.
    upProp = new Properties();

    InputStream upPropIn = ClassLoader.getSystemClassLoader().getResourceAsStream(userPolicyConfigPropFileName);
    if (upPropIn == null)
    { SM.info("Failed to locate UserPolicy config file '"+userPolicyConfigPropFileName+"'"); }
    else
    { try
      { upProp.load(upPropIn); }
      catch (IOException iox)
      { SM.info("Failed to load UserPolicy config file '"+userPolicyConfigPropFileName+"':"+iox); }
      finally
      { try { upPropIn.close(); } catch (IOException cx) { } }
    }

    if (null == upProp.getProperty("default"))
    {
      SM.info("UserPolicy 'default' is not specified, will use "+UserPolicy.class);
      upProp.put("default",UserPolicy.class.getName());
    }
  } // reset

  public static UserPolicy getDefaultUserPolicy() throws ClassNotFoundException, IllegalAccessException, InstantiationException
  { return UserPolicy.getUserPolicyByName("default"); }

  public static synchronized UserPolicy getUserPolicyByName(String policy) throws ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    if (null == upProp) UserPolicy.reset();
    String upName = upProp.getProperty(policy);
    SM.debug("UserPolicy '"+policy+"' = "+upName);
  
    // The mapped class must extend UserPolicy and have an accessible no-arg constructor, or the
    // cast or the instantiation fails.
    return (UserPolicy)(Class.forName(upName).newInstance());
  } // getUserPolicyByName

  public void validateUsername(String uname) throws Exception
  {
    if ( !DataValidator.isCharStartAlphanumeric(uname) )
    { throw new Exception("User names must contain only alphanumeric characters ('a'-'z', 'A'-'Z', '0'-'9', '_'), and must start with a letter ('a'-'z', 'A'-'Z')."); }
  } // validateUsername

  public void validatePassword(String pass) throws Exception
  {
    if ( pass.length() < 6 )
    { throw new Exception("Password must be at least 6 characters long"); }
  } // validatePassword

  public void validateEmail(String email) throws Exception
  {
    // An empty address passes, so email stays optional; only non-empty text is checked.
    if ( email.length() > 0 && !DataValidator.isValidEmail(email) )
    { throw new Exception("Email address is invalid"); }
  } // validateEmail

} // Class UserPolicy
