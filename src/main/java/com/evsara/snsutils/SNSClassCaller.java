/*
 * Reflection helpers that look up public fields and methods by name at runtime. resourceId builds
 * on them, turning a dotted R-style name into an int by reading a static field through
 * getStaticField. Lookups return null when nothing matches, or 0 for resourceId. The listed
 * reflection exceptions are caught, with a stack trace printed only in debug mode.
 */
package com.evsara.snsutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SNSClassCaller {
    /**
     * @param className
     * @param fieldName
     * @return Object
     */
    public static Object getStaticField(String className, String fieldName) {
    	Object ret = null;
		try {
			// getFields lists only public fields, including inherited ones, and the first name
			// match wins.
			Field[] fields = Class.forName(className).getFields();
			Field field = null;
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().equals(fieldName)) {
					field = fields[i];
					break ;
				}
			}

			if (field == null)
				return ret;
			else {
				// A null receiver reads the field as a static field.
				ret = field.get(null);
			}
		} catch (ClassNotFoundException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		} catch (IllegalAccessException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		} catch (IllegalArgumentException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		}
		return ret;
    }
    
    /**
     * @param obj
     * @param methodName
     * @param params
     * @return Object
     */
    public static Object callObjectMethod(Object obj, String methodName, Object... params) {
    	Object ret = null;
		try {
			// Matching is by name only, so among overloads the first one getMethods returns is
			// used, whatever params holds. A count or type mismatch raises
			// IllegalArgumentException, which is caught and yields null.
			Method[] methods = obj.getClass().getMethods();
			Method method = null;
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(methodName)) {
					method = methods[i];
					break ;
				}
			}
			
			if (method == null)
				return ret;
			else {
				// A void method also yields null, so null alone does not show whether the call
				// happened.
				ret = method.invoke(obj, params);
			}  
		} catch (IllegalAccessException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		} catch (IllegalArgumentException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		} catch (InvocationTargetException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		}
		return ret;
    }
    
    /**
     * @param className
     * @param methodName
     * @param params
     * @return Object
     */
    public static Object callStaticMethod(String className, String methodName, Object... params) {
    	Object ret = null;
		try {
			Method[] methods = Class.forName(className).getMethods();
			Method method = null;
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(methodName)) {
					method = methods[i];
					break ;
				}
			}
			
			if (method == null)
				return ret;
			else {
				ret = method.invoke(null, params);
			}  
		} catch (ClassNotFoundException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		} catch (IllegalAccessException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		} catch (IllegalArgumentException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		} catch (InvocationTargetException e) {
			if (SNSConfigManager.DEBUG_MODE) 
				e.printStackTrace();
		}
		return ret;
    }
    
    /**
     * Maps a resource name to an int by splitting off its last segment as the field name. For
     * example, "R.drawable.icon" with package "com.x" becomes class "com.x.R$drawable" and field
     * "icon". The result is 0 when the class or field is not found.
     */
    public static int resourceId(String _value, String packagename) {
    	final String RCLASS_FLAG = "R.";
    	String value = _value;
    	// Class.forName needs the binary name of a nested class, so the "R." prefix becomes "R$".
    	// Note that replace changes every occurrence of "R.", not only the leading one.
    	if (value.startsWith(RCLASS_FLAG)) {
    		value = value.replace(RCLASS_FLAG, "R$");
    	}
    	String newClassName = "";
    	String[] szarray = value.split("\\.");
    	String szlast = szarray[szarray.length - 1];
    	newClassName = szarray[0];
    	int i = 1;
    	// Joins every segment except the last back into the class name, so "R$a.b.c" gives class
    	// "R$a.b" and field "c".
    	for (; i < szarray.length - 1; i++) {
    		newClassName += ("." + szarray[i]);
    	}
    	String dexClassName = packagename + "." + newClassName;
        Object resourceId = getStaticField(dexClassName, szlast);
        return resourceId == null ? 0 : (Integer) resourceId; 
    }
}
