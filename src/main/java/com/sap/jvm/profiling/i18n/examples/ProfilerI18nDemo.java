/*
 * Calls I18n methods in sequence with sample texts, some carrying placeholders, a singular and
 * plural pair, or an I18n.TextType, and prints each returned string to standard output.
 */
package com.sap.jvm.profiling.i18n.examples;

import com.sap.jvm.profiling.i18n.I18n;

import java.util.Date;

/**
 * The purpose of this class is to have main method to demonstrate 
 * the translation features of the JVM Profiler.
 */
public class ProfilerI18nDemo {

    public static void main(String[] args) {
        log(I18n.___2("Test message 1"));
        log(I18n.___2("This is a long message with more than one line " +
        		"in the Java source code.\n" + 
        		"\tIt contains special characters like \" and \\ and \u20AC and as well."));
        // The pattern refers to argument 0 twice, so the one Date fills both the time part and the
        // date part.
        log(I18n.___3("This text was written at {0,time,short} on {0,date,long}.",
                new Date()));
        log(I18n.___3("My name is {0} version {1}.{2}.", "ProfilerI18nDemo",
                1, 8));
        String btnLabel = I18n.__("Button label|Cancel processing", "Cancel");
        log(btnLabel);
        int nrOfObjects = 50000000;
        // The count is passed twice, once after the two texts and once more as the argument for
        // {0}.
        log(I18n._n("There is one object.", "There are {0} objects.",
                nrOfObjects, nrOfObjects));
        log(I18n._t(I18n.TextType.XBUT, "Button text"));
        log(I18n._t(I18n.TextType.XTOL, "This is a tool-tip text for {0} objects",
                nrOfObjects));
        log(I18n.__("For translators: this is the short unit for seconds", "s"));
        
        log(I18n.__t(I18n.TextType.XMIT, "TRANSLATORS: the & is for key accelerators", "&Edit"));
    }

    private static void log(String text) {
        // The leading newline puts a blank line before each printed result.
        System.out.println("\n" + text);
    }

}
