package com.ixretia.wasp.management.console.web;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.web.console.TextConsole;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixretia.wasp.admin.InMemoryServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the text console line by line against a fresh server state; downloads land in a
 * temporary folder.
 */
public abstract class ConsoleTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected TextConsole console;

    /** The last page shown. */
    protected String page;

    @Before
    public void startConsole() {
        // Resets the shared server state before each test, so tests do not see each other's
        // changes.
        InMemoryServer.reload();
        console = new TextConsole(folder.getRoot());
    }

    /** Runs the lines and returns what the last one printed. */
    protected String run(String... lines) {
        String output = null;
        for (String line : lines) {
            output = console.execute(line);
            // Only output carrying a "== depth" header counts as a page; other output leaves page
            // at the last page shown.
            if (output.contains("== depth")) {
                page = output;
            }
        }
        return output;
    }

    protected File downloaded(String name) {
        return new File(folder.getRoot(), name);
    }

    protected void assertShows(String... texts) {
        for (String text : texts) {
            assertTrue("page lacks " + text + ":\n" + page, page.contains(text));
        }
    }

    protected void assertLacks(String... texts) {
        for (String text : texts) {
            assertTrue("page shows " + text + ":\n" + page, !page.contains(text));
        }
    }

    /**
     * The id of the bean of that kind and name inside the list row that shows rowText (a text
     * ending in "\n" must end a line).
     */
    protected String inRow(String rowText, String kind, String name) {
        List<String> ids = rowIds(rowText, kind, name);
        if (ids.isEmpty()) {
            fail("no " + kind + " " + name + " in the row of " + rowText + ":\n" + page);
        }
        return ids.get(0);
    }

    /** The ids of the beans of that kind and name in the first list row that shows rowText. */
    protected List<String> rowIds(String rowText, String kind, String name) {
        String[] lines = page.split("\n");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < lines.length && ids.isEmpty(); i++) {
            // Appending "\n" lets a rowText that ends in "\n" match only at the end of a line.
            if (!(lines[i] + "\n").contains(rowText)) {
                continue;
            }
            int start = i;
            // Walks up to the row's header, the nearest line starting with "#". With none, start
            // ends at -1 and the row gives no ids.
            while (start >= 0 && !lines[start].trim().startsWith("#")) {
                start--;
            }
            // The row is every following line indented deeper than its header.
            for (int j = start + 1; start >= 0 && j < lines.length && indent(lines[j]) > indent(lines[start]); j++) {
                // The trailing space makes the name match whole, so "ok" does not match "okay".
                if ((lines[j] + " ").contains("] " + kind + " " + name + " ")) {
                    ids.add(lines[j].substring(lines[j].indexOf('[') + 1, lines[j].indexOf(']')));
                }
            }
        }
        return ids;
    }

    /** The id of the first line showing text that comes after the line showing anchor. */
    protected String idAfter(String anchor, String text) {
        List<String> ids = ids(text);
        String[] lines = page.split("\n");
        // seen counts the matching lines up to and including the current one. At the anchor,
        // ids.get(seen) is the first match below it: with two matches above, it is the third.
        for (int i = 0, seen = 0; i < lines.length; i++) {
            if ((lines[i] + "\n").contains(text)) {
                seen++;
            }
            if ((lines[i] + "\n").contains(anchor) && seen < ids.size()) {
                return ids.get(seen);
            }
        }
        fail("no " + text + " after " + anchor + ":\n" + page);
        return null;
    }

    /** The ids of the lines that show text, in page order. */
    protected List<String> ids(String text) {
        List<String> ids = new ArrayList<String>();
        for (String line : page.split("\n")) {
            if ((line + "\n").contains(text)) {
                ids.add(line.substring(line.indexOf('[') + 1, line.indexOf(']')));
            }
        }
        return ids;
    }

    protected String control(String rowText, String name) {
        return inRow(rowText, "Control", name);
    }

    private static int indent(String line) {
        return line.length() - line.trim().length();
    }
}
