/*
 * Lets a plugin be called by method name: callObjectMethod finds a public method of the runtime
 * class by reflection and invokes it on this object.
 */
package com.evsara.snsutils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SNSPluginBase implements SNSPluginInterface
{
    @Override
    public Object callObjectMethod(String methodName, Object... params )
    {
        Method[] methods = getClass().getMethods();
        Object retObj = null;
        Exception ex = null;
        try
        {
            for(int i = 0; i < methods.length; i++)
            {
                // Matches on name only, so the first match in getMethods order is used. A wrong
                // argument list or an inner exception is printed and yields null, as does a
                // missing method.
                if(methods[i].getName().equals(methodName))
                {
                    retObj = methods[i].invoke(this, params);
                    break;
                }
            }
        }
        catch (IllegalAccessException e)
        {
            ex = e;
        }
        catch (IllegalArgumentException e)
        {
            ex = e;
        }
        catch (InvocationTargetException e)
        {
            ex = e;
        }

        if(ex != null)
            ex.printStackTrace();

        return retObj;
    }
}
