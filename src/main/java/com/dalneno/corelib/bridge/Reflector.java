/*
 * Wraps either a Class, for static access, or an object, for instance access, and reads fields,
 * writes fields and calls methods on it by name through java.lang.reflect. A call first looks for
 * a method whose parameter types equal the arguments' runtime classes. If none exists, it falls
 * back to a looser search that boxes primitives, accepts subtypes and lets null match anything.
 * Results come back in a new Reflector, so get() unwraps them and calls can chain. Failures are
 * rethrown as ReflectException.
 */
package com.dalneno.corelib.bridge;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class Reflector {
    private final Object target;
    /**
     * True when target is itself the Class to search, so methods are invoked with no instance.
     */
    private final boolean isClassHolder;

    private Reflector(Object target) {
        this.target = target;
        this.isClassHolder = false;
    }

    private Reflector(Class<?> clazz) {
        this.target = clazz;
        this.isClassHolder = true;
    }

    public static Reflector fromClassName(String className) {
        return wrapClass(loadClass(className));
    }

    public static Reflector fromClassNameWithLoader(String className, ClassLoader loader) {
        return wrapClass(loadClassWithLoader(className, loader));
    }

    public static Reflector wrapClass(Class<?> clazz) {
        return new Reflector(clazz);
    }

    public static Reflector wrapObject(Object object) {
        return new Reflector(object);
    }

    //添加访问域
    public static <T extends AccessibleObject> T makeAccessible(T member) {
        // Public members of public classes are returned as they are. Everything else, including
        // public members of non-public classes, gets setAccessible(true).
        if (member == null) {
            return null;
        } else {
            if (member instanceof Member) {
                Member accessibleObject = (Member) member;
                if (Modifier.isPublic(accessibleObject.getModifiers())
                        && Modifier.isPublic(accessibleObject.getDeclaringClass().getModifiers())
                        ) {
                    return member;
                }
            }
            if (!member.isAccessible()) {
                member.setAccessible(true);
            }
            return member;
        }
    }

    private static Reflector invokeMethod(Method method, Object target, Object... args) {
        try {
            makeAccessible(method);
            if (method.getReturnType() == Void.TYPE) {
                method.invoke(target, args);
                // A void call returns a Reflector around the same receiver so calls can chain. A
                // Class receiver is rewrapped as a class holder, so the chain stays static.
                return target instanceof Class ? wrapClass((Class<?>) target) : wrapObject(target);
            } else {
                // A non-void result is wrapped as a plain object, even when it is a Class. A null
                // result makes later calls fail in getTargetClass.
                return wrapObject(method.invoke(target, args));
            }
        } catch (Exception e) {
            // An exception thrown by the called method arrives as InvocationTargetException, so it
            // is the cause of the cause.
            throw new ReflectException(e);
        }
    }

    private static Object unwrap(Object object) {
        if (object instanceof Reflector) {
            // Lets setFieldValue take a Reflector as the value and store the object it wraps.
            return ((Reflector) object).get();
        } else {
            return object;
        }
    }

    private static Class<?>[] argTypesOf(Object... args) {
        if (args == null) {
            return new Class[]{};
        }
        Class<?>[] argTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            Object object = args[i];
            Class<?> argType;
            if (object == null) {
                // Null has no class, so the NullMarker token stands in for it. The exact lookup
                // then misses, unless a method declares a NullMarker parameter, and paramsMatch
                // treats the token as fitting any parameter.
                argType = NullMarker.class;
            } else {
                argType = object.getClass();
            }
            argTypes[i] = argType;
        }
        return argTypes;
    }

    private static Class<?> loadClass(String name) {
        try {
            // Uses the loader of Reflector's own class and runs static initializers. Linkage and
            // initializer failures are Errors, not Exceptions, so they pass through unwrapped.
            return Class.forName(name);
        } catch (Exception exception) {
            throw new ReflectException(exception);
        }
    }

    private static Class<?> loadClassWithLoader(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public static Class<?> boxedType(Class<?> type) {
        if (type == null) {
            return null;
        } else {
            // Maps a primitive to its wrapper so paramsMatch can test it with isAssignableFrom.
            // For example, long becomes Long, which accepts a Long argument.
            if (type.isPrimitive()) {
                if (boolean.class == type) {
                    return Boolean.class;
                } else if (int.class == type) {
                    return Integer.class;
                } else if (long.class == type) {
                    return Long.class;
                } else if (short.class == type) {
                    return Short.class;
                } else if (byte.class == type) {
                    return Byte.class;
                } else if (double.class == type) {
                    return Double.class;
                } else if (float.class == type) {
                    return Float.class;
                } else if (char.class == type) {
                    return Character.class;
                } else if (void.class == type) {
                    return Void.class;
                }
            }
            return type;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // A wrong T is detected only where the caller uses the value, as a ClassCastException
        // there.
        return (T) target;
    }

    public Reflector setFieldValue(String name, Object value) {
        try {
            Field field = findField(name);
            // Public fields found by getField come back without being made accessible. For a class
            // holder, target is the Class object, so only static fields can be set.
            field.setAccessible(true);
            field.set(target, unwrap(value));
            return this;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public Reflector getFieldValue(String name) {
        try {
            Field field = findField(name);
            Object value = field.get(target);
            return wrapObject(value);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    //找到一个字段
    private Field findField(String name) {
        Class<?> targetClass = getTargetClass();
        try {
            // Public fields, including inherited ones, are tried first. The walk then covers
            // declared fields from the class up through its superclasses, so the nearest
            // non-public declaration wins.
            return targetClass.getField(name);
        } catch (NoSuchFieldException e) {
            do {
                try {
                    return makeAccessible(targetClass.getDeclaredField(name));
                } catch (NoSuchFieldException ex) {
                    targetClass = targetClass.getSuperclass();
                }
            } while (targetClass != null);
            // Reached once the superclass chain ends; setFieldValue and getFieldValue wrap this in
            // a second ReflectException.
            throw new ReflectException(e);
        }
    }

    public Reflector callNoArgs(String methodName) {
        // An empty array, so argTypesOf gives zero types and only zero-parameter methods match.
        return call(methodName, new Object[]{});
    }

    public Reflector call(String methodName, Object... args) {
        Class<?>[] argumentTypes = argTypesOf(args);
        try {
            Method method = findMethod(methodName, argumentTypes);
            // Only NoSuchMethodException triggers the fallback. Exceptions from the invoked method
            // propagate as ReflectException.
            return invokeMethod(method, target, args);
        } catch (NoSuchMethodException e) {
            try {
                // For example, ("startUserDetail", activity, 42L) has types [the activity's class,
                // Long]. That fits (Context, long), because Context accepts the activity's class
                // and boxedType(long) is Long.
                Method method = findSimilarMethod(methodName, argumentTypes);
                return invokeMethod(method, target, args);
            } catch (NoSuchMethodException e2) {
                throw new ReflectException(e2);
            }
        }
    }

    public Method findMethod(String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Class<?> targetClass = getTargetClass();
        try {
            return targetClass.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            do {
                try {
                    return targetClass.getDeclaredMethod(name, parameterTypes);
                } catch (NoSuchMethodException ex) {
                    targetClass = targetClass.getSuperclass();
                }
            } while (targetClass != null);
        }
        // Has no message, and call never exposes it because it retries with findSimilarMethod.
        throw new NoSuchMethodException();
    }

    private Method findSimilarMethod(String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Class<?> targetClass = getTargetClass();
        Method[] methods = targetClass.getMethods();
        // getMethods has no defined order, so when several overloads fit, such as with a null
        // argument, which one runs is not defined.
        for (Method method : methods) {
            if (matchesMethod(method, name, parameterTypes)) {
                return method;
            }
        }
        do {
            for (Method method : targetClass.getDeclaredMethods()) {
                if (matchesMethod(method, name, parameterTypes)) {
                    return method;
                }
            }
            targetClass = targetClass.getSuperclass();
        } while (targetClass != null);
        throw new NoSuchMethodException("No similar method " + name + " with params " + Arrays.toString(parameterTypes) + " could be found on type " + getTargetClass() + ".");
    }

    private boolean matchesMethod(Method method, String name, Class<?>[] parameterTypes) {
        return method.getName().equals(name) && paramsMatch(method.getParameterTypes(), parameterTypes);
    }

    private boolean paramsMatch(Class<?>[] methodParameterTypes, Class<?>[] parameterTypes) {
        if (methodParameterTypes.length == parameterTypes.length) {
            for (int i = 0; i < parameterTypes.length; i++) {
                // NullMarker is accepted for any parameter, even a primitive, which Method.invoke
                // then rejects. There is no widening: an Integer argument does not match a long
                // parameter.
                if (parameterTypes[i] != NullMarker.class
                        && !boxedType(methodParameterTypes[i]).isAssignableFrom(boxedType(parameterTypes[i]))) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return target == null ? 0 : target.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // Equality depends only on target, so a class holder and an object holder wrapping the
        // same Class are equal.
        return object instanceof Reflector && (target == null ? ((Reflector) object).get() == null
                : target.equals(((Reflector) object).get()));
    }

    @Override
    public String toString() {
        return String.valueOf(target);
    }

    public Class<?> getTargetClass() {
        if (isClassHolder) {
            return (Class<?>) target;
        } else {
            // Throws NullPointerException when the wrapped object is null.
            return target.getClass();
        }
    }

    public static class NullMarker {
        public NullMarker() {
        }
    }
}
