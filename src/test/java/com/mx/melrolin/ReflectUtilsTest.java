/*
 * Checks that ReflectUtils reads a private instance field and a private static field, writes a
 * private field and calls a private method chosen by its parameter types. A missing field or
 * method must raise ReflectException rather than a java.lang.reflect exception.
 */
package com.mx.melrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ReflectUtilsTest {

    /**
     * All its members are private, so they can only be reached through reflection; greet reads
     * name, which shows that the write reached the same instance.
     */
    static class Target {
        private static String kind = "target";
        private String name = "first";

        private String greet(String who) {
            return "hello " + who + " from " + name;
        }
    }

    @Test
    public void readsSetsAndInvokesPrivateMembers() throws Exception {
        Target t = new Target();
        assertEquals("first", ReflectUtils.getFieldValue(Target.class, t, "name"));
        assertEquals("target", ReflectUtils.getStaticFieldValue(Target.class, "kind"));
        ReflectUtils.setFieldValue(Target.class, t, "name", "second");
        assertEquals("hello you from second",
                ReflectUtils.invokeMethod(t, "greet", new Class<?>[] {String.class}, new Object[] {"you"}));
    }

    @Test
    public void missingMemberRaisesReflectException() {
        try {
            ReflectUtils.getFieldValue(Target.class, new Target(), "absent");
            // Reached only if no exception was thrown.
            fail();
        } catch (ReflectException expected) {
        }
        try {
            ReflectUtils.invokeMethod(new Target(), "absent", new Class<?>[0], new Object[0]);
            fail();
        } catch (ReflectException expected) {
        }
    }
}
