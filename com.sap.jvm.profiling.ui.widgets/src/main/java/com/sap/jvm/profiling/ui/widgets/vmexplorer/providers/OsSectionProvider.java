/*
 * Builds the operating-system section of the VM Explorer from VM attributes read through inherited
 * accessors such as getStringAttribute, getLongAttribute, getKeysForPrefix and
 * getPrefixKeyValuePairs. addAllEntriesImpl assembles the full list and leaves out the limits
 * entry on Windows. addDynamicEntriesImpl rebuilds only the uptime and time zone entries. Each
 * private builder reads its raw attributes, falls back to getUnknown() when they are missing or
 * hold placeholder text, and wraps the result in an Entry with a key node, an icon path and
 * sometimes an id string. The limits entry parses a single raw text line with getLimit, then
 * formats each value with getCountLimit or getMemoryLimit; all three share the sentinels -1
 * (missing), -2 (no number) and Long.MAX_VALUE (infinity).
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer.providers;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.util.TimeZoneUtils;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Data provider for the OS section of the VM Explorer
 */
public class OsSectionProvider extends VmDataProvider {
    /**
     * Key prefixes for groups of attributes; getKeysForPrefix and getPrefixKeyValuePairs collect
     * every attribute whose key starts with one of them.
     */
    private static final String ENV_PREFIX = "ENVIRONMENT_"; //$NON-NLS-1$
    private static final String VIRT_PREFIX = "VIRTUAL_INFO_"; //$NON-NLS-1$
    private static final String OS_DIST_PREFIX = "OS_INFO_DISTRIBUTION_"; //$NON-NLS-1$
    private static final String OS_UNAME_PREFIX = "OS_INFO_UNAME_"; //$NON-NLS-1$
    private static final String OS_RLIMIT_PREFIX = "OS_INFO_RLIMIT_"; //$NON-NLS-1$

    @Override
    protected void addAllEntriesImpl(ArrayList<Entry> list) {
        list.add(getOsInfo());
        // The limits entry is built only on non-Windows platforms; on Windows no limits row is
        // added at all.
        if (!isWindows()) {
            list.add(getLimits());
        }
        list.add(getCpuInfo());
        list.add(getPhysicalMemory());
        list.add(getHostname());
        list.add(getUser());
        list.add(getSystemStartTime());
        list.add(getSystemUptime());
        list.add(getEnvironment());
        list.add(getTimeZone());
        list.add(getVirtualizationInfo());
    }

    @Override
    protected void addDynamicEntriesImpl(ArrayList<Entry> listToFill) {
        // Uptime is computed against System.currentTimeMillis(), so its value changes between
        // calls even when the attributes stay the same.
        listToFill.add(getSystemUptime());
        listToFill.add(getTimeZone());
    }

    /**
     * Creates and returns the environment entry
     *
     * @return the entry
     */
    private Entry getEnvironment() {
        // Expanded lines show each environment attribute as a "key = value" pair, in the order
        // getPrefixKeyValuePairs returns them.
        Node[] lines = addToolTips(newNodes(getPrefixKeyValuePairs(ENV_PREFIX, " = ")));
        String[] keys = getKeysForPrefix(ENV_PREFIX);
        // Only the collapsed summary uses this sorted key list, e.g. keys ENVIRONMENT_path and
        // ENVIRONMENT_HOME give "HOME, path".
        Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
        Content content;
        // The non-empty branch reads lines[0] for the summary tooltip, so the unknown content is
        // chosen when no ENVIRONMENT_ keys exist.
        if (keys.length == 0) {
            content = getUnknown();
        } else {
            StringBuilder rawVariables = new StringBuilder();
            for (int i = 0; i < keys.length; ++i) {
                if (i > 0) {
                    rawVariables.append(", "); //$NON-NLS-1$
                }
                // The prefix is stripped, so the summary lists bare variable names without their
                // values.
                rawVariables.append(keys[i].substring(ENV_PREFIX.length()));
            }
            content = new Content(lines, newNode(rawVariables.toString(), lines[0].getToolTip()));
        }
        Node key = newNode(I18n._s("Environment"), I18n._s("Environment variables at the start of the VM")); //$NON-NLS-1$
        return new Entry("environment", key, "vm_monitor/vm_environment.png", content); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Creates and returns the OS info entry
     *
     * @return the entry
     */
    private Entry getOsInfo() {
        // get short info
        final String platform = getStringAttribute("PLATFORM", null); //$NON-NLS-1$
        final String cpuArch = getStringAttribute("CPU_NAME", null); //$NON-NLS-1$
        String[] distKeys = getKeysForPrefix(OS_DIST_PREFIX);
        String[] unameKeys = getKeysForPrefix(OS_UNAME_PREFIX);

        Content content = null;
        // Without PLATFORM the entry is unknown, even when uname or distribution attributes exist.
        if (platform == null) {
            // serious error: no OS at all
            content = getUnknown();
        } else {
            String uname = null;
            // Only the first uname key is read, and its optional "uname:" prefix is removed.
            if (unameKeys.length >= 1) {
                uname = getStringAttribute(unameKeys[0], null);
                if (uname != null && uname.startsWith("uname:")) { //$NON-NLS-1$
                    uname = uname.substring("uname:".length()); //$NON-NLS-1$
                }
            }
            ArrayList<String> lines = new ArrayList<String>();
            // Distribution lines keep key order; keys whose value is null are skipped.
            for (String key : distKeys) {
                String line = getStringAttribute(key, null);
                if (line != null) {
                    lines.add(line);
                }
            }
            // The "OS: " label is stripped from the first distribution line only.
            if (lines.size() > 0 && lines.get(0).startsWith("OS: ")) { //$NON-NLS-1$
                lines.set(0, lines.get(0).substring("OS: ".length())); //$NON-NLS-1$
            }
            // A "load average:" line is dropped only when it is the second distribution line.
            if (lines.size() > 1 && lines.get(1).startsWith("load average:")) { //$NON-NLS-1$
                lines.remove(1);
            }
            // Uname goes in front after the prefix and load-average checks, so those checks see
            // distribution lines only. Example: dist ["OS: Linux X", "load average: 0.1", "Mem"]
            // and uname "uname:Linux 5" give ["Linux 5", "Linux X", "Mem"].
            if (uname != null) {
                lines.add(0, uname);
            }
            // With no uname and no distribution lines, only PLATFORM and CPU_NAME are left, e.g.
            // platform "linux" and CPU "amd64" give "linux amd64".
            if (lines.size() == 0) {
                // fall-back to basic information
                String shortInfo, shortToolTip;
                if (cpuArch == null) {
                    shortInfo = platform;
                    shortToolTip = I18n._s("Operating system is {0}, CPU architecture is unknown", new Object[] { platform }); //$NON-NLS-1$
                } else {
                    shortInfo = platform + " " + cpuArch; //$NON-NLS-1$
                    shortToolTip = I18n._s("Operating system is {0}, CPU architecture is {1}", new Object[] { platform, cpuArch }); //$NON-NLS-1$
                }
                // show OS and CPU architecture, reported by old VM, and a tip about old VM
                content = new Content(newNode(shortInfo,
                        shortToolTip + "\n" + I18n._s("The VM is too old to get more specific information."))); //$NON-NLS-1$
            } else {
                // show all available lines
                content = new Content(addToolTips(newNodes(lines.toArray(new String[lines.size()]))));
            }
        }
        Node key = newNode(I18n._s("Operating System"),
                I18n._s("Details of the operating system on which the VM is running")); //$NON-NLS-1$
        return new Entry("osInfo", key, "vm_monitor/operating_system.png", content); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Creates and returns the process limits entry
     *
     * @return the entry
     */
    private Entry getLimits() {
        // Only the first OS_INFO_RLIMIT_ key is used; all six limits are searched for inside its
        // single value line.
        String[] keys = getKeysForPrefix(OS_RLIMIT_PREFIX);
        Content content = null;
        if (keys.length == 0) {
            // serious error: no limits
            content = getUnknown();
        } else {
            // With the empty default no key is found, so every getLimit call returns -1 and every
            // row reads "unknown".
            String line = getStringAttribute(keys[0], ""); //$NON-NLS-1$
            long fileLimit = getLimit("NOFILE", line); //$NON-NLS-1$
            long procLimit = getLimit("NPROC", line); //$NON-NLS-1$
            long stackLimit = getLimit("STACK", line); //$NON-NLS-1$
            long coreLimit = getLimit("CORE", line); //$NON-NLS-1$
            long addressSpaceLimit = getLimit("AS", line); //$NON-NLS-1$
            long dataLimit = getLimit("DATA", line); //$NON-NLS-1$

            // Five rows are always shown; the data segment row is added only when DATA appears in
            // the line.
            final int nrOfLines = 5 + (dataLimit != -1 ? 1 : 0);
            String[][] texts = new String[nrOfLines][];
            // Formatting the localized pattern with empty arguments leaves just its separator
            // text, so translations can change the separator.
            String sep = I18n._s("{0} : {1}", new Object[] { "", "" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            texts[0] = new String[] { I18n._s("Files"), sep, getCountLimit(fileLimit) }; //$NON-NLS-1$
            texts[1] = new String[] { I18n._s("Processes"), sep, getCountLimit(procLimit) }; //$NON-NLS-1$
            texts[2] = new String[] { I18n._s("Stack"), sep, getMemoryLimit(stackLimit) }; //$NON-NLS-1$
            texts[3] = new String[] { I18n._s("Core File"), sep, getMemoryLimit(coreLimit) }; //$NON-NLS-1$
            texts[4] = new String[] { I18n._s("Address Space"), sep, getMemoryLimit(addressSpaceLimit) }; //$NON-NLS-1$
            if (dataLimit >= 0) {
                texts[5] = new String[] { I18n._s("Data Segment"), sep, getMemoryLimit(dataLimit) }; //$NON-NLS-1$
            }
            // Aligns the label, separator and value columns of all rows into a table-like layout.
            RendererNode[] lines = getAligned(texts, new int[] { -1, 0, -1 });
            Node[] nodes = addToolTips(newNodes(lines));
            ArrayList<String> limited = new ArrayList<String>();
            // Only real finite limits reach the summary; sentinels and unlimited values are left
            // out.
            if (fileLimit >= 0 && fileLimit < Long.MAX_VALUE) {
                limited.add(I18n._ss("limit", "Files: {0}", new Object[] { getCountLimit(fileLimit) })); //$NON-NLS-1$
            }
            if (procLimit >= 0 && procLimit < Long.MAX_VALUE) {
                limited.add(I18n._ss("limit", "Processes: {0}", new Object[] { getCountLimit(procLimit) })); //$NON-NLS-1$
            }
            if (stackLimit >= 0 && stackLimit < Long.MAX_VALUE) {
                limited.add(I18n._ss("limit", "Stack: {0}", new Object[] { getMemoryLimit(stackLimit) })); //$NON-NLS-1$
            }
            if (coreLimit >= 0 && coreLimit < Long.MAX_VALUE) {
                limited.add(I18n._ss("limit", "Core File: {0}", new Object[] { getMemoryLimit(coreLimit) })); //$NON-NLS-1$
            }
            if (addressSpaceLimit >= 0 && addressSpaceLimit < Long.MAX_VALUE) {
                limited.add(I18n._ss("limit", "Address Space: {0}", new Object[] { getMemoryLimit(addressSpaceLimit) })); //$NON-NLS-1$
            }
            if (dataLimit >= 0 && dataLimit < Long.MAX_VALUE) {
                limited.add(I18n._ss("limit", "Data Segment: {0}", new Object[] { getMemoryLimit(dataLimit) })); //$NON-NLS-1$
            }
            String collapsed;
            // Entries are joined pairwise through the localized "{0}, {1}" pattern, e.g. "Files:
            // A" then "Stack: B" give "Files: A, Stack: B".
            if (limited.size() == 0) {
                collapsed = I18n._s("No known limits");
            } else {
                collapsed = ""; //$NON-NLS-1$
                for (String entry : limited) {
                    if (collapsed.length() > 0) {
                        collapsed = I18n._s("{0}, {1}", new Object[] { collapsed, entry }); //$NON-NLS-1$
                    } else {
                        collapsed = entry;
                    }
                }
            }
            // The collapsed summary borrows the tooltip of the first row, which always exists
            // because at least five rows are built.
            content = new Content(nodes, newNode(collapsed, nodes[0].getToolTip()));
        }
        Node key = newNode(I18n._s("Limits"), I18n._s("The limits of the process at the startup of the VM")); //$NON-NLS-1$
        return new Entry("Limits", key, "vm_monitor/os_limit.png", content); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns a string describing the specified limit in count units
     *
     * @param limit the limit
     * @return the description
     */
    private String getCountLimit(long limit) {
        // Maps the sentinels from getLimit to text; any other value is formatted as a plain
        // number.
        if (limit == -1) {
            return I18n._s("unknown");
        } else if (limit == -2) {
            return I18n._s("invalid");
        } else if (limit == Long.MAX_VALUE) {
            return I18n._s("unlimited");
        } else {
            return DataFormatter.getNumberText(limit);
        }
    }

    /**
     * Returns a string describing the specified limit in memory units
     *
     * @param limit the limit
     * @return the description
     */
    private String getMemoryLimit(long limit) {
        // Same sentinel mapping as getCountLimit, but real values are formatted as a byte size.
        if (limit == -1) {
            return I18n._s("unknown");
        } else if (limit == -2) {
            return I18n._s("invalid");
        } else if (limit == Long.MAX_VALUE) {
            return I18n._s("unlimited");
        } else {
            return DataFormatter.getNrOfBytesText(limit);
        }
    }

    /**
     * Parses the value following the given key in the limits line.
     *
     * @param key the limit name
     * @param line the limits line
     * @return the value (a trailing 'k' multiplies by 1024), Long.MAX_VALUE for "infinity",
     *         -1 if the key is missing, -2 if no number follows the key
     */
    private long getLimit(String key, String line) {
        // Finds the first place where the key is followed by a space; the value is read from the
        // text right after that space.
        int index = line.indexOf(key + " "); //$NON-NLS-1$
        if (index == -1) {
            return -1;
        }
        String valStr = line.substring(index + key.length() + 1);
        // Any text that begins with "infinity" counts as unlimited, whatever follows it.
        if (valStr.startsWith("infinity")) { //$NON-NLS-1$
            return Long.MAX_VALUE;
        }

        long val = 0;
        boolean foundVal = false;
        int i = 0;
        // Digits build the value until the first non-digit. Example: "STACK 8192k" gives 8192,
        // then 'k' makes it 8192 * 1024 = 8388608.
        while (i < valStr.length()) {
            char c = valStr.charAt(i);
            if (c >= '0' && c <= '9') {
                val = val * 10 + (c - '0');
                foundVal = true;
                ++i;
            } else if (c == 'k') {
                val *= 1024;
                break;
            } else {
                break;
            }
        }
        // A 'k' or other character with no digits before it leaves foundVal false, so the result
        // is -2.
        if (foundVal) {
            return val;
        }
        return -2;
    }

    /**
     * Creates and returns the virtualization info entry
     *
     * @return the entry
     */
    private Entry getVirtualizationInfo() {
        // The -2 default marks OLD_CURRENT_USED as absent.
        long oldUsed = getLongAttribute("OLD_CURRENT_USED", -2); //$NON-NLS-1$
        String isDetection = getStringAttribute("VIRTUAL_PLATFORM_DETECTION", null); //$NON-NLS-1$
        String isVirtualized = getStringAttribute("IS_VIRTUALIZED", null); //$NON-NLS-1$
        RendererNode[] values = getPrefixKeyValuePairs(VIRT_PREFIX, " = "); //$NON-NLS-1$
        Content content;
        if (isVirtualized == null && oldUsed == -2) {
            getUnknown();
        }
        // An explicit "false" for detection takes precedence over all other virtualization
        // attributes.
        if ("false".equals(isDetection)) {
            content = newContent(I18n._s("Virtualization detection is not enabled"));
        } else if ("false".equals(isVirtualized) || (isVirtualized == null && values.length == 0)) {
            // With no detection attribute at all, the tooltip adds that detection may be disabled.
            if (isDetection == null) {
                content = newContent(I18n._s("No or unknown virtualization ("),
                        I18n._s("No known virtual computing platform detected. Detection may be disabled."));
            } else {
                content = newContent(I18n._s("No or unknown virtualization"));
            }
        } else {
            // Any other case counts as virtualized, and the VIRTUAL_INFO_ pairs become the
            // expanded lines.
            Node[] lines = addToolTips(newNodes(values));
            // No lines here means IS_VIRTUALIZED held a value other than "false" but no details
            // were reported.
            if (lines.length == 0) {
                content = newContent(I18n._s("System is virtualized")); //$NON-NLS-1$
            } else {
                content = new Content(lines, newNode(I18n._s("System is virtualized"), //$NON-NLS-1$
                        lines[0].getToolTip()));
            }
        }
        Node key = newNode(I18n._s("Virtualization"), //$NON-NLS-1$
                I18n._s("Information about virtualization.\nNot every kind of virtualization is detected."));
        return new Entry("virtualization", key, "vm_monitor/vm_virtualization.png", content); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Creates and returns the host name entry
     *
     * @return the entry
     */
    private Entry getHostname() {
        String host = getStringAttribute("HOSTNAME", null); //$NON-NLS-1$
        Content content = null;
        // The literal "unknown" is treated the same as a missing host name.
        if (host == null || host.equals("unknown")) { //$NON-NLS-1$
            content = getUnknown();
        } else {
            content = newContent(host);
        }
        Node key = newNode(I18n._s("Hostname"), I18n._s("The name of the machine on which the VM is running")); //$NON-NLS-1$
        return new Entry(key, "vm_monitor/vm_host.gif", content); //$NON-NLS-1$
    }

    /**
     * Creates and returns the user name entry
     *
     * @return the entry
     */
    private Entry getUser() {
        String user = getStringAttribute("USER_NAME", null); //$NON-NLS-1$
        Content content = null;
        // These placeholder strings are treated the same as a missing user name.
        if (user == null || user.equals("Cannot detect user name") || user.equals("unknown") //$NON-NLS-1$ //$NON-NLS-2$
                || user.equals("NOT AVAILABLE")) { //$NON-NLS-1$
            content = getUnknown();
        } else {
            content = newContent(user);
        }
        Node key = newNode(I18n._s("User"), I18n._s("Operating system user which runs the process of the VM")); //$NON-NLS-1$
        return new Entry(key, "decorators/user.gif", content); //$NON-NLS-1$
    }

    /**
     * Creates and returns the physical memory entry
     *
     * @return the entry
     */
    private Entry getPhysicalMemory() {
        final long mem = getLongAttribute("PHYSICAL_MEMORY", -1); //$NON-NLS-1$
        final long pageSize = getLongAttribute("PAGE_SIZE", -1); //$NON-NLS-1$
        Content content = null;
        // Memory size is required; the page size is added only when it is also present.
        if (mem == -1) {
            content = getUnknown();
        } else if (pageSize == -1) {
            content = newContent(DataFormatter.getNrOfBytesText(mem));
        } else {
            content = newContent(I18n._s("{0} (page size {1})", new Object[] { DataFormatter.getNrOfBytesText(mem), //$NON-NLS-1$
                    DataFormatter.getNrOfBytesText(pageSize) }));
        }
        Node key = newNode(I18n._s("Physical Memory"), I18n._s("Physical memory present on the machine")); //$NON-NLS-1$
        return new Entry(key, "vm_monitor/physical_memory.png", content); //$NON-NLS-1$
    }

    /**
     * Creates and returns the operating system boot time entry
     *
     * @return the entry
     */
    private Entry getSystemStartTime() {
        final long startTime = getLongAttribute("SYSTEM_BOOT_TIMESTAMP", -1); //$NON-NLS-1$
        Content content = null;
        if (startTime == -1) {
            content = getUnknown();
        } else {
            // The boot timestamp is used as milliseconds since the epoch, which is what Date
            // expects; a short form is shown and a long form goes in the tooltip.
            Date date = new Date(startTime);
            content = new Content(newNode(getShortDate(date), getLongDate(date)));
        }
        Node key = newNode(I18n._s("System Start Time"), //$NON-NLS-1$
                I18n._s("The time the system on which the VM is running was started"));
        return new Entry(key, "decorators/dates.gif", content); //$NON-NLS-1$
    }

    /**
     * Creates and returns the operating system uptime entry
     *
     * @return the entry
     */
    private Entry getSystemUptime() {
        final long startTime = getLongAttribute("SYSTEM_BOOT_TIMESTAMP", -1); //$NON-NLS-1$
        Content content = null;
        if (startTime == -1) {
            content = getUnknown();
        } else {
            // Example: booted 90,000 ms ago gives 90,000 * 1000 = 90,000,000 microseconds, the
            // unit getMicrosDurationText takes.
            final long elapsedTime = System.currentTimeMillis() - startTime;
            // A zero or negative difference, where the clock is not past the boot timestamp, is
            // shown as unknown.
            if (elapsedTime > 0) {
                content = newContent(DataFormatter.getMicrosDurationText(elapsedTime * 1000));
            } else {
                content = getUnknown();
            }
        }
        Node key = newNode(I18n._s("System Uptime"), I18n._s("Elapsed time since the System was started")); //$NON-NLS-1$
        return new Entry("SystemUptime", key, "vm_monitor/uptime.png", content); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Creates and returns the time zone entry
     *
     * @return the entry
     */
    private Entry getTimeZone() {
        String tz = getStringAttribute("DEFAULT_TIME_ZONE", null); //$NON-NLS-1$
        Content content = null;
        // An empty or missing default time zone falls back to the two native attributes, and both
        // must be present.
        if (tz == null || tz.length() == 0) {
            String n1 = getStringAttribute("NATIVE_TZ_INFO_1", null); //$NON-NLS-1$
            String n2 = getStringAttribute("NATIVE_TZ_INFO_2", null); //$NON-NLS-1$
            if (n1 != null && n2 != null) {
                // TimeZoneUtils turns the pair of native values into a time zone text.
                content = newContent(TimeZoneUtils.getTimeZoneFromNative(new String[] { n1, n2 }));
            } else {
                content = getUnknown();
            }
        } else {
            content = newContent(tz);
        }
        Node key = newNode(I18n._s("Timezone"), I18n._s("The default time zone of the VM")); //$NON-NLS-1$
        return new Entry("TimeZone", key, "vm_monitor/time_zone.png", content); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
