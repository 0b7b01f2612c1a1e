/*
 * Feeds real jars from the test class path to ClassNameDictionary. appendJars reads a jar's
 * classes into packages, types and methods, save writes the dictionary to a file, and load reads
 * it back into a new instance. The ProgressReporter receives task, progress and error callbacks.
 * Only errors matter here: the first test collects them in a list, the second drops them.
 */
package com.sap.jvm.profiling.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dictionary builder's "Build Dictionary" and "Save Dictionary" actions, then the reader's
 * load, without the window: a jar is read into a dictionary, saved, and read back.
 */
public class DictionaryBuilderJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void builtDictionarySurvivesSaveAndLoad() throws Exception {
        // the JUnit jar on the test class path serves as the library
        String jar = new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Errors are collected rather than failing at once, so all of them show in the assertion
        // message after save and load.
        final List<String> errors = new ArrayList<String>();
        ClassNameDictionary.ProgressReporter reporter = new ClassNameDictionary.ProgressReporter() {
            public void newTask(int max, String message) {}
            public void worked(int worked, String message) {}
            public void error(String message) { errors.add(message); }
        };

        ClassNameDictionary dic = new ClassNameDictionary();
        ClassNameDictionary.appendJars(dic, new String[] { jar }, reporter);
        // A class count of zero would mean the jar wasn't read at all.
        assertTrue(dic.getStatistic().getClasses() > 0);

        String path = new File(tmp.getRoot(), "junit.dic").getPath();
        dic.save(path, reporter);
        ClassNameDictionary loaded = ClassNameDictionary.load(path, reporter);

        assertTrue(errors.toString(), errors.isEmpty());
        assertNotNull(loaded);
        // The package count before save must equal that after load.
        assertEquals(dic.packages.size(), loaded.packages.size());
        boolean found = false;
        for (ClassNameDictionary.Package p : loaded.packages) {
            if ("org.junit".equals(p.getPackageName())) {
                for (ClassNameDictionary.Type t : p.types) {
                    // |= keeps found true once any type matches, whatever types follow.
                    found |= "org.junit.Assert".equals(t.getFullQualifiedName());
                }
            }
        }
        assertTrue("org.junit.Assert in the loaded dictionary", found);
    }

    @Test
    public void extendingWithAnotherJarAddsNoMethodTwice() throws Exception {
        ClassNameDictionary.ProgressReporter reporter = new ClassNameDictionary.ProgressReporter() {
            public void newTask(int max, String message) {}
            public void worked(int worked, String message) {}
            public void error(String message) {}
        };
        ClassNameDictionary dic = new ClassNameDictionary();
        ClassNameDictionary.appendJars(dic, new String[] { jarOf(Test.class) }, reporter);
        int methods = methodsOfAssert(dic);
        assertTrue(methods > 0);
        // Appending a second jar to the same dictionary must leave org.junit.Assert's method count
        // as it was, so no method is added twice.
        ClassNameDictionary.appendJars(dic, new String[] { jarOf(org.hamcrest.Matcher.class) }, reporter);
        assertEquals(methods, methodsOfAssert(dic));
    }

    private static String jarOf(Class<?> type) throws Exception {
        // The jar path comes from the code source location of a class loaded from it. Going
        // through the URI turns escaped characters back into a plain file path.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /**
     * Returns the method count of the first type named org.junit.Assert, or -1 when the dictionary
     * lacks it, which then fails the methods > 0 check.
     */
    private static int methodsOfAssert(ClassNameDictionary dic) {
        for (ClassNameDictionary.Package p : dic.packages) {
            for (ClassNameDictionary.Type t : p.types) {
                if ("org.junit.Assert".equals(t.getFullQualifiedName())) {
                    return t.methods.size();
                }
            }
        }
        return -1;
    }
}
