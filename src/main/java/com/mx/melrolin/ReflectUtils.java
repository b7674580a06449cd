/*
 * Static reflection helpers that look up a field or method declared directly on a class, make it
 * accessible, and then read, write or call it. Most helpers wrap any lookup, access, argument or
 * invocation failure in the checked ReflectException. findField throws that same exception
 * undeclared through sneakyThrow, while invokeNoArgMethod and invokeDisplayMethodByName only print
 * failures and carry on. Since only declared members are searched, members inherited from a
 * superclass are not found.
 */
package com.mx.melrolin;

import android.view.Display;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {

    /**
     * Returns an accessible Field for reuse with the Field-taking overloads. A missing field
     * surfaces as an undeclared ReflectException, so callers that want to handle it must catch
     * Exception or Throwable.
     */
    public static Field findField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (SecurityException e) {
            throw sneakyThrow(new ReflectException(e));
        } catch (NoSuchFieldException e) {
            throw sneakyThrow(new ReflectException(e));
        }
    }

    public static Object getFieldValue(Class<?> clazz, Object inst, String name)
            throws ReflectException {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            // inst may be null only for a static field; a receiver of the wrong type raises
            // IllegalArgumentException, which is wrapped.
            return field.get(inst);
        } catch (SecurityException e) {
            throw new ReflectException(e);
        } catch (NoSuchFieldException e) {
            throw new ReflectException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    public static Object getFieldValue(Field f, Object inst) throws ReflectException {
        try {
            f.setAccessible(true);
            return f.get(inst);
        } catch (SecurityException e) {
            throw new ReflectException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }
    
    
    public static Object getStaticFieldValue(Class<?> clazz, String name)
            throws ReflectException {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            // Passing the class as receiver works because Field.get ignores it for static fields;
            // an instance field would fail with a wrapped IllegalArgumentException.
            return field.get(clazz);
        } catch (SecurityException e) {
            throw new ReflectException(e);
        } catch (NoSuchFieldException e) {
            throw new ReflectException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    public static void setFieldValue(Class<?> clazz, Object inst, String name, Object value)
            throws ReflectException {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            // A value of the wrong type, or null for a primitive field, is rejected with
            // IllegalArgumentException and wrapped.
            field.set(inst, value);
        } catch (SecurityException e) {
            throw new ReflectException(e);
        } catch (NoSuchFieldException e) {
            throw new ReflectException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }
    
    public static void setFieldValue(Field field, Object inst, Object value) throws ReflectException {
        try {
            field.setAccessible(true);
            field.set(inst, value);
        } catch (SecurityException e) {
            throw new ReflectException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    public static Object invokeMethod(Class<?> clazz, Object inst, String name,
            Class<?>[] paramsType, Object[] params) throws ReflectException {
        try {
            // paramsType must match the declared types exactly: a method taking int needs
            // int.class, not Integer.class, though a boxed Integer is fine in params.
            Method method = clazz.getDeclaredMethod(name, paramsType);
            method.setAccessible(true);
            return method.invoke(inst, params);
        } catch (NoSuchMethodException e) {
            throw new ReflectException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown by the called method is the cause of InvocationTargetException,
            // so it sits two levels deep inside the ReflectException.
            throw new ReflectException(e);
        } catch (SecurityException e) {
            throw new ReflectException(e);
        }
    }

    public static Object invokeMethod(Object inst, String name, Class<?>[] paramsType,
            Object[] params) throws ReflectException {
        // Looks up the method on the runtime class of inst; a null inst throws
        // NullPointerException here, before the try.
        Class<?> clazz = inst.getClass();
        try {
            Method method = clazz.getDeclaredMethod(name, paramsType);
            method.setAccessible(true);
            return method.invoke(inst, params);
        } catch (NoSuchMethodException e) {
            throw new ReflectException(e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        } catch (InvocationTargetException e) {
            throw new ReflectException(e);
        } catch (SecurityException e) {
            throw new ReflectException(e);
        }

    }
    
    public static void invokeNoArgMethod(Class clazz,Object inst,String name)
    {
    	// A null instance skips the call entirely, so static methods cannot be reached through
    	// this helper.
    	if(inst != null)
    	{
	        try {
	            Method method = clazz.getDeclaredMethod(name);
	            method.setAccessible(true);
	            method.invoke(inst);
	        } catch (NoSuchMethodException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {
	            e.printStackTrace();
	        }
    	}
    }
    
    /**
     * 根据方法名称调用 Display 的一个隐藏方法
     * @param inst  - 对象实例
     * @param name  - 方法名称
     * @return Object	  - 该方法返回的对象实例
     */
    public static Object invokeDisplayMethodByName(Object inst, String name)
    {
        Class<?> clazz = Display.class;
        Object object = null;
        try {
            Method[] methods = clazz.getDeclaredMethods();
            int length = methods.length;
            // Scans all declared methods instead of a direct lookup, so a missing name just yields
            // null; every no-argument match is invoked, and the last one's result wins.
            for(int i = 0; i < length; i ++)
            {
            	Method method =  methods[i];
	            if(method.getName().equals(name) && method.getParameterTypes().length == 0) {
	                method.setAccessible(true);
	                object = method.invoke(inst);
	            }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
		// null means no match, a failure, or a method that returned null or void.
		return object;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
