/*
 * Supplies the dictionary builder's icons as shared ImageIcon instances: each is loaded once when
 * the class is initialized and handed out by a static getter. A missing image yields null, so the
 * matching getter returns null and callers must cope with that.
 */
package com.sap.jvm.profiling.dictionary;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The icons of the dictionary builder. IconsInterfaceGenerator writes this class with the images
 * embedded as byte arrays; those images are not in the tree, so this version loads each image
 * (name.png or name.gif) from the classpath beside this class and gives null where none is there.
 */
public class Icons {

    /**
     * The fields are set in declaration order during class initialization; a failed lookup leaves
     * a field null instead of throwing.
     */
    private static final ImageIcon IMG_SAVE = load("save");
    private static final ImageIcon IMG_DICTIONARY = load("dictionary");
    private static final ImageIcon IMG_WARNING = load("warning");
    private static final ImageIcon IMG_ERROR = load("error");
    private static final ImageIcon IMG_INFO = load("info");
    private static final ImageIcon IMG_JAR = load("jar");
    private static final ImageIcon IMG_PACKAGE = load("package");
    private static final ImageIcon IMG_CLASS = load("class");
    private static final ImageIcon IMG_INTERFACE = load("interface");
    private static final ImageIcon IMG_ENUM = load("enum");
    private static final ImageIcon IMG_METHOD = load("method");
    private static final ImageIcon IMG_METHOD_STATIC = load("method_static");

    /**
     * Every call returns the same instance, so a change made to it shows wherever the icon is
     * used.
     */
    public static ImageIcon getSaveIcon() {
        return IMG_SAVE;
    }

    public static ImageIcon getDictionaryIcon() {
        return IMG_DICTIONARY;
    }

    public static ImageIcon getWarningIcon() {
        return IMG_WARNING;
    }

    public static ImageIcon getErrorIcon() {
        return IMG_ERROR;
    }

    public static ImageIcon getInfoIcon() {
        return IMG_INFO;
    }

    public static ImageIcon getJarIcon() {
        return IMG_JAR;
    }

    public static ImageIcon getPackageIcon() {
        return IMG_PACKAGE;
    }

    public static ImageIcon getClassIcon() {
        return IMG_CLASS;
    }

    public static ImageIcon getInterfaceIcon() {
        return IMG_INTERFACE;
    }

    public static ImageIcon getEnumIcon() {
        return IMG_ENUM;
    }

    public static ImageIcon getMethodIcon() {
        return IMG_METHOD;
    }

    public static ImageIcon getMethodStaticIcon() {
        return IMG_METHOD_STATIC;
    }

    /**
     * The name is relative, so it is looked up in this class's package on the classpath; for save
     * it tries save.png, then save.gif.
     */
    private static ImageIcon load(String name) {
        URL url = Icons.class.getResource(name + ".png");
        if (url == null) {
            url = Icons.class.getResource(name + ".gif");
        }
        return url == null ? null : new ImageIcon(url);
    }
}
