/*
 * Exercises AccessibleHelp through JUnit: type lookups, member listing and overload resolution,
 * package and jar scanning, object creation and copying, class loading from folders or bytes, enum
 * listing, reflective and handle calls, and annotation-driven field access. The nested classes are
 * shaped to drive the assertions, such as Bean's overloaded m and one methods, Dog's lack of a
 * no-argument constructor and Tone's mix of implementors. The test that swaps the thread's context
 * class loader restores it in a finally block so later tests see the original loader.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.p.PRException;
import shz.p.Valid;
import shz.s.graph.Graph;
import shz.s.graph.SymbolGraph;

class AccessibleHelpTest {

    /**
     * Base leaves Function's T open, so resolving it needs the binding one level further down in
     * Derived.
     */
    public static class Base<T> implements Function<T, String> {
        @Override
        public String apply(T t) {
            return String.valueOf(t);
        }
    }

    /**
     * Derived binds Base's T, and through it Function's T, to Integer.
     */
    public static class Derived extends Base<Integer> {
    }

    public static class Bean {
        @Valid
        public String name = "n";
        @Deprecated
        @Valid
        private int age = 3;
        public Map<String, List<Integer>> map;
        public static int counter;
        /**
         * Counts flaky calls on this instance.
         */
        int calls;

        public Bean() {
        }

        public Bean(String name) {
            this.name = name;
        }

        public Bean(String name, int age) {
            this.name = name;
            this.age = age;
        }

        /**
         * m(Object, Number) and m(Object, Integer) let a lookup show that the narrower Integer
         * wins when the argument fits it.
         */
        public String m(Object a, Number b) {
            return "number";
        }

        public String m(Object a, Integer b) {
            return "integer";
        }

        /**
         * The three-argument overloads add a CharSequence first parameter, so the first position
         * can decide between otherwise matching candidates.
         */
        public String m(Object a, Integer b, Object c) {
            return "integer3";
        }

        public String m(Object a, Number b, Object c) {
            return "number3";
        }

        public String m(CharSequence a, Number b, Object c) {
            return "chars3";
        }

        public String one(Object o) {
            return "object";
        }

        public String one(Number n) {
            return "number";
        }

        public String greet(String who) {
            return "hi " + who;
        }

        public int flaky() {
            // calls++ runs before the throw, so the first call leaves calls at 1 and a second call
            // on the same Bean returns 2.
            if (calls++ == 0) throw new IllegalStateException("first call");
            return calls;
        }
    }

    /**
     * Square is meant to be the only implementor under the shz packages, found both by
     * getChildClasses and by newObject on the interface.
     */
    public interface Shape {
    }

    public static class Square implements Shape {
    }

    /**
     * Tone has two plain enums, one enum whose constants have bodies, and the non-enum Plain,
     * which enumSets should skip.
     */
    public interface Tone {
    }

    public enum Color implements Tone {RED, GREEN}

    public enum Shade implements Tone {DARK}

    /**
     * Constants with bodies are instances of anonymous subclasses of Basic, so a lookup that
     * checks getClass() directly for isEnum would miss them.
     */
    public enum Basic implements Tone {
        ADD {
            @Override
            String sign() {
                return "+";
            }
        }, OR {
            @Override
            String sign() {
                return "|";
            }
        };

        abstract String sign();
    }

    public static class Plain implements Tone {
    }

    /**
     * Subclasses a JDK exception, so field listing is checked on a class whose superclasses lie in
     * java.base.
     */
    public static class AppError extends RuntimeException {
        int code;
    }

    public static class Animal {
        String a = "a";

        public String speak() {
            return "...";
        }
    }

    /**
     * Dog has only a String constructor, so a no-argument newObject has nothing to call, and its
     * own field b precedes Animal's a in field order.
     */
    public static class Dog extends Animal {
        String b = "b";

        public Dog(String name) {
        }

        @Override
        public String speak() {
            return "woof";
        }
    }

    /**
     * Two offers two one-argument constructors, so a boxed Integer argument must select Two(int)
     * rather than Two(String).
     */
    public static class Two {
        int i;

        public Two(String s) {
        }

        public Two(int i) {
            this.i = i;
        }
    }

    @Test
    void typeLookups() throws Exception {
        assertSame(int.class, AccessibleHelp.forName("int"));
        assertSame(String.class, AccessibleHelp.forName("java.lang.String"));
        assertNull(AccessibleHelp.forName("no.such.Type"));
        assertNull(AccessibleHelp.forName(" "));

        // Boxing int to Integer is accepted, while widening to long and boxing up to Object are
        // both expected to fail.
        assertTrue(AccessibleHelp.canCast(int.class, Integer.class));
        assertFalse(AccessibleHelp.canCast(int.class, long.class));
        assertFalse(AccessibleHelp.canCast(int.class, Object.class));
        assertTrue(AccessibleHelp.canCast(String.class, CharSequence.class));

        assertTrue(AccessibleHelp.isCommon(java.time.LocalDate.class));
        assertFalse(AccessibleHelp.isCommon(List.class));
        assertTrue(AccessibleHelp.isPrimitiveWrap(Character.class));
        assertFalse(AccessibleHelp.isPrimitiveWrap(Void.class));

        // T of Function is passed through Base<T> and bound to Integer by Derived
        assertSame(Integer.class, AccessibleHelp.getParameterizedType(Derived.class, Function.class, "T"));
        assertSame(String.class, AccessibleHelp.getParameterizedType(Derived.class, Function.class, "R"));
        // An unknown type variable name gives Object rather than null.
        assertSame(Object.class, AccessibleHelp.getParameterizedType(Derived.class, Function.class, "X"));

        Field map = Bean.class.getField("map");
        // A field's getTypes gives its type arguments: Map<String, List<Integer>> has two, and
        // index 1 maps List<Integer> to the raw List.
        assertEquals(2, AccessibleHelp.getTypes(map).length);
        assertArrayEquals(new Class<?>[]{List.class}, AccessibleHelp.typeToClass(AccessibleHelp.getTypes(map), 1));
        // On a class, getTypes is expected to give the arguments it binds on its superclass,
        // Integer first for Derived.
        assertSame(Integer.class, AccessibleHelp.getTypes(Derived.class)[0]);
        assertEquals(0, AccessibleHelp.getTypes(Bean.class.getField("name")).length);
        // Index 2 lies past the two type arguments, and an IllegalArgumentException is expected
        // for it.
        assertThrows(IllegalArgumentException.class, () -> AccessibleHelp.typeToClass(AccessibleHelp.getTypes(map), 2));
    }

    @Test
    void memberLookupsAndOverloads() throws Exception {
        assertTrue(AccessibleHelp.fieldNames(Bean.class).containsAll(Arrays.asList("name", "age", "map")));
        assertFalse(AccessibleHelp.fieldNames(Bean.class).contains("counter"));
        // The last argument caps the result count, so only one of Bean's fields is returned.
        assertEquals(1, AccessibleHelp.fields(Bean.class, f -> true, 1).size());
        assertEquals(3, AccessibleHelp.constructors(Bean.class).size());
        assertTrue(AccessibleHelp.methods(Bean.class).stream().anyMatch(m -> m.getName().equals("greet")));

        assertEquals("flaky", AccessibleHelp.getMethod(Bean.class, "flaky").getName());
        // Integer fits one(Number) more narrowly than one(Object); String fits only one(Object).
        assertEquals("number", AccessibleHelp.getMethod(Bean.class, "one", Integer.class).invoke(new Bean(), 1));
        assertEquals("object", AccessibleHelp.getMethod(Bean.class, "one", String.class).invoke(new Bean(), "s"));
        assertEquals("integer", AccessibleHelp.getMethod(Bean.class, "m", String.class, Integer.class).invoke(new Bean(), "a", 1));
        // Long fits Number but not Integer, so m(Object, Number) is the only match.
        assertEquals("number", AccessibleHelp.getMethod(Bean.class, "m", String.class, Long.class).invoke(new Bean(), "a", 1L));
        // many types: the match runs through IArrayQueue position by position
        assertEquals("integer3", invoke3(Long.class, Integer.class, 1));
        // With types (Long, Long, Long), chars3 fails on CharSequence and integer3 on Integer,
        // leaving number3.
        assertEquals("number3", invoke3(Long.class, Long.class, 1L));
        // the narrowest type at the first position decides before the later ones
        assertEquals("chars3", invoke3(String.class, Integer.class, 1));
        // greet takes only a String, so an Integer parameter finds no method and a PRException is
        // expected.
        assertThrows(PRException.class, () -> AccessibleHelp.getMethod(Bean.class, "greet", Integer.class));

        // JDK members that java.base does not open are left as they are
        assertEquals(1, AccessibleHelp.methods(String.class, m -> m.getName().equals("length")).size());
        // ArrayList has three public constructors, all expected despite java.base not being
        // opened.
        assertEquals(3, AccessibleHelp.constructors(ArrayList.class, c -> true).size());
        assertTrue(AccessibleHelp.fieldNames(AppError.class).contains("code"));
        // a zero-argument overload picks the nearest declaration; superclass constructors are not listed
        assertEquals(Dog.class, AccessibleHelp.getMethod(Dog.class, "speak", new Class<?>[0]).getDeclaringClass());
        assertEquals(1, AccessibleHelp.constructors(Dog.class).size());
    }

    /**
     * The first argument is "a" or 1L to match the first type, so the resolved method must also
     * accept the runtime values passed to invoke.
     */
    private static Object invoke3(Class<?> first, Class<?> second, Object arg) throws Exception {
        Method m = AccessibleHelp.getMethod(Bean.class, "m", new Class<?>[]{first, second, Long.class});
        return m.invoke(new Bean(), first == String.class ? "a" : 1L, arg, 1L);
    }

    @Test
    void classScanning(@TempDir File dir) throws Exception {
        List<Class<?>> graphs = AccessibleHelp.getClasses(c -> true, "shz.s.graph");
        assertTrue(graphs.containsAll(Arrays.asList(Graph.class, SymbolGraph.class)));
        // With a limit of 1 the scan stops after one class of the package.
        assertEquals(1, AccessibleHelp.getClasses(c -> true, 1, "shz.s.graph").size());
        File folder = new File(dir, "folder");
        // Classes in two subpackages of scanpkg, so the limited scan below shows the cap holds
        // across subpackages.
        TestSupport.compile(folder, "scanpkg.x.A", "package scanpkg.x; public class A {}");
        TestSupport.compile(folder, "scanpkg.y.B", "package scanpkg.y; public class B {}");
        assertEquals(Collections.singletonList(Square.class), AccessibleHelp.getChildClasses(Shape.class, "shz"));

        File classFile = TestSupport.compile(dir, "jarpkg.Jarred", "package jarpkg; public class Jarred implements Runnable { public void run() {} }");
        // jarpkg2 shares the prefix jarpkg, so scanning jarpkg is expected to leave Intruder out.
        File intruder = TestSupport.compile(dir, "jarpkg2.Intruder", "package jarpkg2; public class Intruder implements Runnable { public void run() {} }");
        File jar = new File(dir, "lib.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // A directory entry with no bytes, for which the scan is expected to yield no class.
            out.putNextEntry(new JarEntry("jarpkg/"));
            out.putNextEntry(new JarEntry("jarpkg/Jarred.class"));
            out.write(Files.readAllBytes(classFile.toPath()));
            out.putNextEntry(new JarEntry("jarpkg2/Intruder.class"));
            out.write(Files.readAllBytes(intruder.toPath()));
        }
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // The old loader is the parent so shz and JDK classes still resolve; the jar and the
        // folder both go on this loader's path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL(), folder.toURI().toURL()}, old)) {
            // The scans below are expected to search the context loader, so the jar and folder are
            // visible only after this.
            Thread.currentThread().setContextClassLoader(loader);
            assertEquals(1, AccessibleHelp.getClasses(c -> true, 1, "scanpkg").size());
            List<Class<?>> classes = AccessibleHelp.getChildClasses(Runnable.class, "jarpkg");
            assertEquals(1, classes.size());
            assertEquals("jarpkg.Jarred", classes.get(0).getName());
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    @Test
    void creatingAndCopying() {
        // The no-argument constructor leaves the initial value of name.
        assertEquals("n", AccessibleHelp.<Bean>newObject(Bean.class).name);
        assertEquals("x", AccessibleHelp.<Bean>newObject(Bean.class, (Object) "x").name);
        // (String, int) picks the two-argument constructor; age is private and is read back
        // through getFieldValue.
        Bean two = AccessibleHelp.newObject(Bean.class, "y", 7);
        assertEquals(7, (int) AccessibleHelp.getFieldValue(two, f -> f.getName().equals("age")));
        assertTrue(AccessibleHelp.newObject(Shape.class) instanceof Square);
        // A primitive class yields its default value, 0 for int.
        assertEquals(0, (int) AccessibleHelp.newObject(int.class));
        assertEquals(new ArrayList<>(), AccessibleHelp.newObject(ArrayList.class));
        // With no no-argument constructor to call, null is expected rather than an exception.
        assertNull(AccessibleHelp.newObject(Dog.class));
        assertEquals(5, AccessibleHelp.<Two>newObject(Two.class, 5).i);
        // An explicit Object[] is expected to spread into arguments exactly like the varargs call
        // above.
        assertEquals(6, AccessibleHelp.<Two>newObject(Two.class, new Object[]{6}).i);

        // The clone is a distinct object; setting name on it leaves the source at y.
        Bean copy = AccessibleHelp.cloneObject(two);
        assertNotSame(two, copy);
        assertEquals("y", copy.name);
        Field name = AccessibleHelp.fields(Bean.class, f -> f.getName().equals("name")).get(0);
        AccessibleHelp.setField(name, copy, "z");
        assertEquals("z", AccessibleHelp.getField(name, copy));
        assertEquals("y", two.name);
    }

    @Test
    void loadingFromBytesOrFolder(@TempDir File dir) throws Exception {
        // Compiles gen.Hello into the temporary folder, which then serves as the class path.
        File classFile = TestSupport.compile(dir, "gen.Hello", "package gen; public class Hello { public String hi() { return \"hello\"; } }");
        String classpath = dir.getPath();

        Object hello = AccessibleHelp.newObject("gen.Hello", classpath);
        assertEquals("hello", AccessibleHelp.invoke(hello, "hi"));
        assertEquals("hello", AccessibleHelp.invoke("gen.Hello", AccessibleHelp.getClassLoader(classpath), "hi"));
        // the modifiers see the class bytes before the class is defined
        int[] seen = new int[1];
        // The second modifier records the byte count it receives, which must equal the class
        // file's size.
        ClassLoader modified = AccessibleHelp.getClassLoader(classpath, b -> b, b -> {
            seen[0] = b.length;
            return b;
        });
        assertEquals("gen.Hello", modified.loadClass("gen.Hello").getName());
        assertEquals(classFile.length(), seen[0]);

        byte[] bytes = Files.readAllBytes(classFile.toPath());
        // IOHelp.read closes the stream in its finally block, so the later close by
        // try-with-resources is a second close.
        try (InputStream is = AccessibleHelp.getLocalClassIs(classpath, "gen.Hello")) {
            assertArrayEquals(bytes, IOHelp.read(is));
        }
        assertEquals("gen.Hello", new AccessibleHelp.CustomClassLoader().loadClass(bytes).getName());
        // The function ignores the name it gets, so loading by the empty name still defines Hello.
        assertEquals("gen.Hello", new AccessibleHelp.CustomClassLoader(n -> bytes).loadClass("").getName());
        // loadClass surfaces a missing class as ClassNotFoundException, while newObject by name is
        // expected to return null.
        assertThrows(ClassNotFoundException.class, () -> AccessibleHelp.getClassLoader(classpath).loadClass("gen.Missing"));
        assertNull(AccessibleHelp.newObject("gen.Missing", classpath));
        // a class of the class path comes from the parent loader
        assertSame(Bean.class, AccessibleHelp.getClassLoader(classpath).loadClass(Bean.class.getName()));
    }

    @Test
    void enumLists() {
        // Constants come back in declaration order.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN), AccessibleHelp.enumSet(Color.class));
        List<Tone> tones = AccessibleHelp.enumSets(Tone.class);
        // enums whose constants have bodies count; other implementors are skipped
        assertEquals(5, tones.size());
        assertTrue(tones.containsAll(Arrays.asList(Color.RED, Color.GREEN, Shade.DARK, Basic.ADD, Basic.OR)));
        // String is not an enum, so an IllegalArgumentException is expected.
        assertThrows(IllegalArgumentException.class, () -> AccessibleHelp.enumSet(String.class));
    }

    @Test
    void reflectiveCalls() {
        Bean bean = new Bean();
        assertEquals("hi you", AccessibleHelp.invoke(bean, "greet", String.class, "you"));
        assertEquals("integer", AccessibleHelp.invoke(bean, "m", new Class<?>[]{String.class, Integer.class}, new Object[]{"a", 1}));
        // MethodHandle forms
        assertEquals("hi me", AccessibleHelp.invoke(bean, "greet", String.class, String.class, "me"));
        assertEquals("number", AccessibleHelp.invoke(bean, "m", String.class, new Class<?>[]{Object.class, Number.class}, new Object[]{"a", 2}));
        // the handle's call throws, so the reflective form is called next
        assertEquals(2, (int) AccessibleHelp.invoke(bean, "flaky", int.class));
        assertThrows(PRException.class, () -> AccessibleHelp.invoke(bean, "greet", Integer.class, String.class, "x"));
        // A new Bean with only the reflective form: its single call is the first, so the
        // IllegalStateException comes back wrapped in PRException.
        assertThrows(PRException.class, () -> AccessibleHelp.invoke(new Bean(), "flaky"));
        // A method of a JDK class is called on a String and gives its length, 3.
        assertEquals(3, (int) AccessibleHelp.invoke("abc", "length", new Class<?>[0], new Object[0]));
        // Dog's override runs, not Animal's.
        assertEquals("woof", AccessibleHelp.invoke(new Dog("rex"), "speak", new Class<?>[0], new Object[0]));
    }

    @Test
    void annotationsAndFieldValues() throws Exception {
        Field age = Bean.class.getDeclaredField("age");
        Field name = Bean.class.getField("name");
        assertTrue(AccessibleHelp.isAnnotationPresent(age, Deprecated.class));
        assertTrue(AccessibleHelp.isAnyAnnotationPresent(name, Deprecated.class, Valid.class));
        assertFalse(AccessibleHelp.isAllAnnotationPresent(name, Deprecated.class, Valid.class));
        // A repeated annotation class still counts as present.
        assertTrue(AccessibleHelp.isAllAnnotationPresent(age, Deprecated.class, Valid.class, Deprecated.class));
        // An empty annotation list matches nothing.
        assertFalse(AccessibleHelp.isAnyAnnotationPresent(name, new Class[0]));
        assertFalse(AccessibleHelp.isAnnotationPresent(null, Valid.class));

        Bean bean = new Bean("b", 5);
        Map<String, Object> values = AccessibleHelp.getFieldValues(bean, f -> AccessibleHelp.isAnnotationPresent(f, Valid.class));
        // Both name and age carry @Valid, so two entries keyed by field name are expected.
        assertEquals(2, values.size());
        assertEquals(5, values.get("age"));
        // age is the only @Deprecated field, so its value 5 is read.
        assertEquals(5, (int) AccessibleHelp.getFieldValueByAnnotation(bean, Deprecated.class));
        assertEquals("b", AccessibleHelp.getFieldValue(bean, f -> f.getName().equals("name")));
        assertNull(AccessibleHelp.getFieldValue(bean, f -> false));
        // the first field in fields order: the class's own before its superclass's
        assertEquals("b", AccessibleHelp.getFieldValue(new Dog("rex"), f -> f.getType() == String.class));

        // Writes the private age field found by its annotation, then reads it back with a filter
        // that accepts any annotation.
        AccessibleHelp.setFieldValueByAnnotation(bean, Deprecated.class, 9);
        assertEquals(9, (int) AccessibleHelp.getFieldValueByAnnotation(bean, Deprecated.class, d -> true));
        AccessibleHelp.setFieldValue(bean, f -> f.getName().equals("name"), "c");
        assertEquals("c", bean.name);
        // A null object is expected to give a map, not null.
        assertNotNull(AccessibleHelp.getFieldValues(null, f -> true));
    }
}
