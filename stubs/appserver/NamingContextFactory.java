package appserver;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.naming.NamingContext;

/**
 * Stands in for the JBoss 3.2 naming service (JNP): the initial context of the server's JVM, one
 * in-memory tree (Tomcat's NamingContext) shared by every InitialContext. The JDK hands
 * "java:/..." names to this default context, where "java:" is a subcontext like any other.
 */
public class NamingContextFactory implements InitialContextFactory {

    private static Context root;

    public Context getInitialContext(Hashtable environment) throws NamingException {
        return root();
    }

    static synchronized Context root() throws NamingException {
        if (root == null)
            root = new NamingContext(new Hashtable(), "appserver");
        return root;
    }

    /**
     * Binds the object, creating the subcontexts its name passes through ("queue/orders").
     */
    static synchronized void bind(String name, Object object) throws NamingException {
        Context context = root();
        String[] parts = name.split("/+");
        for (int i = 0; i < parts.length - 1; i++) {
            try {
                context = (Context) context.lookup(parts[i]);
            } catch (NameNotFoundException e) {
                context = context.createSubcontext(parts[i]);
            }
        }
        context.rebind(parts[parts.length - 1], object);
    }

    static void unbind(String name) throws NamingException {
        root().unbind(name);
    }

    static synchronized void reset() {
        root = null;
    }
}
