package com.sap.jvm.profiling.i18n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The program will export all translatable strings from the
 * properties file with message source text and key accelerators to an 
 * xliff file to be sent to translation. 
 * The metadata block in the xliff file will be filled with a predefined set of metadata.
 */
public class XliffExport {
    
    public static final String INDENT = "  ";
    public static final String DEFAULT_TEXT_TYPE = "XMSG";
        
    /**
     * Writes the XLIFF elements in their nesting order (xliff, file, header, body), so each footer
     * must follow its own header.
     */
    public static final void export(File propertiesFile, File outputFile)
    throws IOException {
        PropertiesFile props = new PropertiesFile(propertiesFile);
        FileOutputStream fileOut = new FileOutputStream(outputFile);
        // UTF-8 matches the encoding named in the XML declaration that writeXliffHeader writes
        // first.
        OutputStreamWriter out = new OutputStreamWriter(fileOut, "UTF-8");
        writeXliffHeader(out);
        writeFileHeader(out, propertiesFile.getCanonicalPath(), "en");
        writeMetaData(out);
        writeBody(out, props);
        writeFileFooter(out);
        writeXliffFooter(out);
        // Close also flushes; both run only when every write above succeeded.
        out.flush();
        out.close();
    }
    
    /**
     * Writes the header with a fixed set of metadata and the current time
     * as creation time.
     */
    private static void writeMetaData(OutputStreamWriter out)
    throws IOException {
        // The following information should possibly come from other sources. 
        String objectName = "SAP JVM Profiler Frontend Messages";
        String collection = "SAP JVM Profiler";
        String domain = "BC";
        String developer = "D000000";
        String description = "Messages for the SAP JVM Profiler UI";
        String origin = "//bas2/sapjvm/dev/common/java/src" +
            "/profiling_2.2_i18n/java/com/sap/jvm/profiling/i18n/messages.properties";
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Date creationTime = new Date();
        // Date and time are formatted separately and joined with "T" between and "Z" after, in the
        // form yyyy-MM-ddTHH:mm:ssZ.
        String dateText = dateFormat.format(creationTime) + "T" 
            + timeFormat.format(creationTime) + "Z";
        String toolId = "urn:x-sap:sls-mlt:java:properties-converter";
        String toolName = "Java .properties File Converter";
        String toolVersion = "1.0.0";
        
        // Post-increment writes an opening tag at the current level and nests what follows;
        // pre-decrement steps back before the closing tag, so each open/close pair lines up.
        int indent = 2;
        writeln(out, indent++, "<header>");
        writeln(out, indent++, "<phase-group>");
        writeln(out, indent, "<phase company-name=\"SAP AG\"" +
            " date=\"" + dateText + "\""  +
            " phase-name=\"file-creation\" process-name=\"file-creation\"" +
            " tool-id=\"" + toolId + "\"" +
            "/>");
        writeln(out, --indent, "</phase-group>");
        writeln(out, indent, "<tool tool-company=\"SAP AG\"" +
            " tool-id=\""+ toolId + "\"" +
            " tool-name=\"" + toolName + "\"" +
            " tool-version=\"" + toolVersion + "\"/>");
        writeln(out, indent++, "<sxmd:metadata" +
            " xmlns:sxmd=\"urn:x-sap:mlt:xliff12:metadata:1.0\"" +
            " xmlns=\"urn:x-sap:mlt:tsmetadata:1.0\">");
        writeln(out, indent, "<object-name>" + objectName +"</object-name>");
        writeln(out, indent, "<collection>" + collection + "</collection>");
        writeln(out, indent, "<domain>" + domain + "</domain>");
        writeln(out, indent, "<developer>" + developer + "</developer>");
        writeln(out, indent, "<description>" + description + "</description>");
        writeln(out, indent, "<origin>" + origin + "</origin>");
        writeln(out, --indent, "</sxmd:metadata>");
        writeln(out, --indent, "</header>");
    }
    
    private static void writeBody(OutputStreamWriter out, PropertiesFile props)
    throws IOException {
        int indent = 2;
        writeln(out, indent, "<body>");
        // The TreeSet sorts the keys, so the units come out in key order whatever their order in
        // the properties file.
        Iterator<String> sortedKeys = 
            (new TreeSet<String>(props.getKeys())).iterator();
        while (sortedKeys.hasNext()) {
            String key = sortedKeys.next();            
            // Units sit one level deeper than <body>.
            writeTransUnit(out, indent + 1, key, props.getProperty(key), 
                props.getMessageInfo(key));
        }
        writeln(out, indent, "</body>");
    }
    
    private static void writeTransUnit(OutputStreamWriter out,
        int indent, String key, String sourceMsg, PropertiesFile.MessageInfo messageInfo)
        throws IOException {
        String textType = getTextType(key);
        boolean isMessageFormat = isMessageFormat(sourceMsg);
        String convertedMessage = convertMessage(sourceMsg, isMessageFormat);
        
        // write trans unit section
        writeln(out, indent, "<trans-unit " +
            "xmlns:sap=\"urn:x-sap:sls-mlt\" id=\"" + key + "\"");
        
        if (isMessageFormat) {
            // The leading spaces line up the continuation attributes under the open <trans-unit
            // tag.
            writeln(out, indent, "            datatype=\"" + 
                "x-urn:x-sap:sls-mlt:java:messageformat\"");
        }
        
        writeln(out, indent, "            resname=\"" + key + "\" " +
        		"sap:sc=\"" + textType + "\">");
        // write source section
        writeln(out, ++indent, "<source>" + convertedMessage + "</source>");
        // write additional information from properties file.
        if (messageInfo != null) {
            String context = messageInfo.getContext();
            if (context != null) {
                writeln(out, indent, "<note>Context info: " +
                    escapeSpecialChars(context) + "</note>");
            }
        }
        writeln(out, --indent, "</trans-unit>");   
    }
    
    /**
     * If the message has to be in message format, we will convert all 
     * placeholders.
     * 
     * @param sourceMsg The source message as in the properties file.
     * @param convertPlaceholders If true, placeholders will be converted.
     * @return If no placeholders were found or message format is not
     *         set to true, only the special characters for XML will be escaped.
     *         Otherwise the special xml tag will be inserted for the placeholders.
     */
    private static String convertMessage(String sourceMsg,
        boolean convertPlaceholders) {        
        // We need to know the correct index in the current line, therefore 
        // we cannot scan for {# and replace from there, but need to scan
        // the text char by char and detect all brace levels.
        String msg = escapeSpecialChars(sourceMsg);
        if (!convertPlaceholders) {
            return msg;
        }        
        
        // Doubled capacity leaves room for the <ph> tags added around placeholders.
        StringBuilder result = new StringBuilder(sourceMsg.length() * 2);
        StringBuilder braceContent = new StringBuilder();
        // Only one brace level is tracked: a second "{" before a "}" throws, and so does a "}"
        // with no open "{".
        boolean inBraces = false;
        for (int i = 0; i < msg.length(); i++) {            
            char c = msg.charAt(i);
            if (c == '{') {
                if (inBraces) {
                    throw new IllegalStateException(
                        "Nested {-braces not supported yet!");
                }
                inBraces = true;
                braceContent.append(c);
            } else if (c == '}') {
                if (!inBraces) {
                    throw new IllegalStateException(
                        "Closing }-brace without matching {");
                }
                inBraces = false;
                braceContent.append(c); 
                result.append(convertPlaceholder(braceContent.toString()));
                // Reset so the next placeholder starts empty.
                braceContent.setLength(0);
            } else {
                if (inBraces) {
                    braceContent.append(c);
                } else {
                    result.append(c);
                }
            }
        }
        
        return result.toString();
    }
    
    private static Object convertPlaceholder(String placeholder) {
        // Reads the leading digits after "{": "{0,number}" gives "0", "{name}" and "{}" give none.
        StringBuilder indexText = new StringBuilder();
        for (int i = 1; i < placeholder.length() - 1; i++) {
            char c = placeholder.charAt(i);
            if (c >= '0' && c <= '9') {
                indexText.append(c);
            } else {
                break;
            }
        }
        if (indexText.length() > 0) {
            int index = Integer.parseInt(indexText.toString());
            // Ids are one above the argument index, e.g. "{0,number}" becomes <ph
            // id="1">{0,number}</ph>.
            index++;
            return "<ph id=\"" + index + "\">" + placeholder + "</ph>";
        }
        // Without a leading digit the placeholder is reported and kept unchanged.
        System.err.println("Malformed placeholder text " + placeholder + " found!");
        return placeholder;
    }
    
    /**
     * Checks the given message text if it contains placeholders.
     * @param msg The message to check
     * @return true, if placeholders were found. 
     */
    private static boolean isMessageFormat(String msg) {
        int idx = 0;
        // Stops at a "{" in the last position, since no digit can follow it. "{0}" is true; "{x}
        // {" is false.
        while ((idx = msg.indexOf('{', idx)) >= 0 && idx + 1 < msg.length()) {
            char c = msg.charAt(idx+1);
            if ('0' <= c && '9' >= c) {
                return true;
            }
            idx++;
        }
        return false;
    }
    
    /**
     * This method will determin the correct text type. The text type is the
     * way, how the translation can or must handle the messages text. The type
     * will be taken from the message key, if it starts with a 4 character 
     * prefix separated by an underscore. The default text type is XMSG.
     *  
     * @param key The message key.
     * @return A four character text type token.
     */
    private static String getTextType(String key) {
        // "XBUT_ok" gives "XBUT"; "abcd" and "abc_x" have no "_" at index 4 and get the default.
        if (key.length() > 4 && key.charAt(4) == '_') {
            return key.substring(0,4);
        } else {
            return DEFAULT_TEXT_TYPE;
        }
    }
    
    private static void writeFileHeader(OutputStreamWriter out,
        String original, String sourceLang) throws IOException {                
        writeln(out, 1, "<file datatype=\"javapropertyresourcebundle\"");
        writeln(out, 1, "      original=\"" + original + "\"");
        writeln(out, 1, "      source-language=\"" + sourceLang + "\">");        
    }
    
    private static void writeFileFooter(OutputStreamWriter out)
    throws IOException {
        writeln(out, 1, "</file>");
    }
    
    private static void writeXliffHeader(OutputStreamWriter out)
    throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.write("<xliff xmlns=\"urn:oasis:names:tc:xliff:document:1.2\" " +
        		"version=\"1.2\">\n");
    }
    
    private static void writeXliffFooter(OutputStreamWriter out)
    throws IOException {
        out.write("</xliff>");
    }
    
    private static void writeln(OutputStreamWriter out, 
    		int indent, String line) throws IOException {
        // Each level adds INDENT, two spaces; level 3 is six spaces.
        for (int i = 0; i < indent; i++) {
            out.write(INDENT);
        }
        out.write(line);
        // "\n" is written whatever the platform's line separator is.
        out.write("\n");
    }
    
    private static String escapeSpecialChars(String input) {
        StringBuilder result = new StringBuilder();
        // Only <, > and & are replaced; quotes pass through unchanged, which fits the element text
        // this is used for.
        for (int i = 0; i < input.length(); i++) {
        	char c = input.charAt(i);
        	if (c == '<') {
        		result.append("&lt;");
        	} else if (c == '>') {
        		result.append("&gt;");
        	} else if (c == '&') {
        		result.append("&amp;");
        	} else {
        		result.append(c);
        	}
        }
        return result.toString();
    }
    
    public static void main(String[] args) throws IOException {
    	// Dots become slashes: com/sap/jvm/profiling/i18n/messages.properties, resolved under
    	// "java" relative to the working directory.
    	String propFileName = "com.sap.jvm.profiling.i18n.messages"
    			.replace('.', '/') + ".properties";
    	File propsFile = new File("java", propFileName);
    	String xliffFileName = "com.sap.jvm.profiling.i18n.messages"
    			.replace('.','/') + ".xlf";
    	// The .xlf is written beside the properties file.
    	File xliffFile = new File("java", xliffFileName);
    	export(propsFile, xliffFile);
    }
}
