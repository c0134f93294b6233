/*
 * Wraps any object as a JMX DynamicMBean by reflection. Getters, setters and operations are looked
 * up among its public methods by name and parameter count at each call.
 */
package appserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;

/**
 * Stands in for the JBoss 3.2 service MBean wrapping (XMBean): any object's public methods as
 * MBean operations, and its getters and setters as attributes, the attribute name being the
 * property name with any first letter (attribute "url" is getUrl/setUrl). A descriptor's text
 * values are turned into the setter's int, long or boolean parameter.
 */
public class ServiceMBean implements DynamicMBean {

    private final Object target;

    public ServiceMBean(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    private static String property(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private Method find(String name, int params, String[] signature) {
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (!m.getName().equals(name) || m.getParameterTypes().length != params)
                continue;
            boolean match = true;
            for (int j = 0; signature != null && j < params; j++)
                match &= m.getParameterTypes()[j].getName().equals(signature[j]);
            if (match)
                return m;
        }
        return null;
    }

    private Object call(Method m, Object[] args) throws MBeanException, ReflectionException {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof MBeanException)
                throw (MBeanException) t;
            if (t instanceof Exception)
                throw new MBeanException((Exception) t, t.toString());
            throw new RuntimeErrorException((Error) t, t.toString());
        } catch (Exception e) {
            throw new ReflectionException(e, e.toString());
        }
    }

    public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException {
        Method m = find("get" + property(name), 0, null);
        if (m == null)
            m = find("is" + property(name), 0, null);
        if (m == null)
            throw new AttributeNotFoundException(name);
        return call(m, new Object[0]);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        Method m = find("set" + property(attribute.getName()), 1, null);
        if (m == null)
            throw new AttributeNotFoundException(attribute.getName());
        Object value = attribute.getValue();
        Class type = m.getParameterTypes()[0];
        if (value instanceof String && type != String.class && type != Object.class) {
            String text = ((String) value).trim();
            if (type == int.class || type == Integer.class)
                value = Integer.valueOf(text);
            else if (type == long.class || type == Long.class)
                value = Long.valueOf(text);
            else if (type == boolean.class || type == Boolean.class)
                value = Boolean.valueOf(text);
        }
        call(m, new Object[] { value });
    }

    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (int i = 0; i < names.length; i++) {
            try {
                list.add(new Attribute(names[i], getAttribute(names[i])));
            } catch (Exception skipped) {
            }
        }
        return list;
    }

    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList set = new AttributeList();
        for (int i = 0; i < attributes.size(); i++) {
            try {
                setAttribute((Attribute) attributes.get(i));
                set.add(attributes.get(i));
            } catch (Exception skipped) {
            }
        }
        return set;
    }

    public Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        Object[] args = params == null ? new Object[0] : params;
        Method m = find(operation, args.length, signature);
        if (m == null)
            throw new ReflectionException(new NoSuchMethodException(operation), "No operation " + operation);
        return call(m, args);
    }

    public MBeanInfo getMBeanInfo() {
        // Names only the class and lists no attributes or operations, since the JMX constructor
        // takes each null array as empty. A JBoss XMBean's info instead lists what its descriptor
        // declares.
        return new MBeanInfo(target.getClass().getName(), null, null, null, null, null);
    }
}
