package com.brividex.api.pay.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Reflection helpers that reach declared members only, forcing access on each one found.
 */
public class ReflectionUtils {
	
	public static Object invokeMethod(Class<?> cls, Object instance, String methodName, Class<?>[] argsType, Object[] argsValue)
			throws Exception {
		// Lookup uses getDeclaredMethod, so inherited methods are not found and throw
		// NoSuchMethodException.
		Method mth = findMethod(cls, methodName, argsType);
		return mth.invoke(instance, argsValue);
	}
	
	/**
	 * Any failure, including a missing or non-static field, yields valueIfError instead of
	 * throwing.
	 */
	public static Object getStaticField(Class<?> cls, String fldName, Object valueIfError) {
		try {
			Field field = findField(cls, fldName);
			return field.get(null);
		} catch (Throwable e) {
			return valueIfError;
		}
	}
	
	public static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] argsType, Object[] argsValue)
			throws Exception {
		Method mth = findMethod(cls, methodName, argsType);
		return mth.invoke(null, argsValue);
	}
	
	/**
	 * Only fields declared on the runtime class itself are found; a null instance falls back to
	 * valueIfError.
	 */
	public static Object getFieldValue(Object instance, String fldName, Object valueIfError) {
		try {
			Field field = findField(instance.getClass(), fldName);
			return field.get(instance);
		} catch (Throwable e) {
			return valueIfError;
		}
	}
	
	public static Object invokeInstanceMethod(Object instance, String methodName, Class<?>[] argsType, Object[] argsValue)
			throws Exception {
		Method mth = findMethod(instance.getClass(), methodName, argsType);
		return mth.invoke(instance, argsValue);
	}
	
	/**
	 * Output keeps a trailing comma, e.g. "{a(1),b(2),}"; inherited fields are not listed.
	 */
	public static String dumpFields(Object instance) throws Exception {
		if (instance == null) {
			return "null";
		}
		StringBuffer buff = new StringBuffer();
		buff.append("{");
		Field[] flds = instance.getClass().getDeclaredFields();
		for (Field fld : flds) {
			fld.setAccessible(true);
			buff.append(fld.getName()).append("(").append(fld.get(instance)).append("),");
		}
		return buff.append("}").toString();
	}
	
	public static Field findField(Class<?> cls, String fldName) throws Exception {
		Field field = cls.getDeclaredField(fldName);
		field.setAccessible(true);
		return field;
	}
	
	public static Method findMethod(Class<?> cls, String methodName, Class<?>[] argsType) throws Exception {
		Method mth = cls.getDeclaredMethod(methodName, argsType);
		mth.setAccessible(true);
		return mth;
	}
	
	/**
	 * Never throws; on failure it logs and returns an empty list. Each entry ends with a comma
	 * before ")".
	 */
	public static List<String> listMethods(Class<?> cls) {
		try {
			PrintableList<String> signatures = new PrintableList<String>();
			Method[] methods = cls.getDeclaredMethods();
			for (Method mth : methods) {
				StringBuffer signature = new StringBuffer();
				if (Modifier.isStatic(mth.getModifiers())) {
					signature.append("static ");
				}
				signature.append(mth.getReturnType().getName()).append(" ");
				signature.append(mth.getName()).append("(");
				
				Class<?>[] argsType = mth.getParameterTypes();
				for (Class<?> arg : argsType) {
					signature.append(arg.getName()).append(",");
				}
				signature.append(")");
				signatures.add(signature.toString());
				
			}
			return signatures;
		} catch (Throwable e) {
			Logger.logError(e);
			return new PrintableList<String>();
		}
	}
	
	/**
	 * Never throws; on failure it logs and returns an empty list.
	 */
	public static List<String> listFields(Class<?> cls) {
		try {
			PrintableList<String> declarations = new PrintableList<String>();
			Field[] fields = cls.getDeclaredFields();
			
			for (Field fld : fields) {
				StringBuffer declaration = new StringBuffer();
				
				if (Modifier.isStatic(fld.getModifiers())) {
					declaration.append("static ");
				}
				
				declaration.append(fld.getType().getName()).append(" ");
				declaration.append(fld.getName());
				declarations.add(declaration.toString());
				
			}
			return declarations;
			
		} catch (Throwable e) {
			Logger.logError(e);
			return new PrintableList<String>();
		}
	}
	
}
