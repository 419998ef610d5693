package com.ixretia.wasp.management.console.web;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.web.console.TextConsole;

import java.io.File;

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

    /** What the last command printed. */
    protected String page;

    @Before
    public void startConsole() {
        InMemoryServer.reload();
        console = new TextConsole(folder.getRoot());
    }

    protected String run(String... lines) {
        for (String line : lines) {
            page = console.execute(line);
        }
        return page;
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

    /** The id of the bean of that kind and name inside the list row that shows rowText. */
    protected String inRow(String rowText, String kind, String name) {
        String[] lines = page.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].contains(rowText)) {
                continue;
            }
            int start = i;
            while (start >= 0 && !lines[start].trim().startsWith("#")) {
                start--;
            }
            if (start < 0) {
                break;
            }
            int indent = indent(lines[start]);
            for (int j = start + 1; j < lines.length && indent(lines[j]) > indent; j++) {
                if (lines[j].contains("] " + kind + " " + name + " ") || lines[j].endsWith("] " + kind + " " + name)) {
                    return lines[j].substring(lines[j].indexOf('[') + 1, lines[j].indexOf(']'));
                }
            }
        }
        fail("no " + kind + " " + name + " in the row of " + rowText + ":\n" + page);
        return null;
    }

    protected String control(String rowText, String name) {
        return inRow(rowText, "Control", name);
    }

    private static int indent(String line) {
        return line.length() - line.trim().length();
    }
}
