/*
 * Drives the console's text pages for the PStore init params, the security preferences and the
 * message page, using the run and assert helpers inherited from ConsoleTestSupport. Each test
 * opens its page with a go command, then issues clicks and sets as text commands and checks the
 * rendered text held in page. The first test replaces the console with a new TextConsole over the
 * same folder, so its last checks read what the save stored rather than what the old console held.
 */
package com.ixretia.wasp.management.console.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixretia.web.console.TextConsole;

import org.junit.Test;

/** Jobs 26 to 28: the PStore init params, the security preferences and the message page. */
public class PreferencesTest extends ConsoleTestSupport {
    /**
     * Matches the line of a property row whose name is still empty; the trailing newline keeps it
     * from matching a filled row such as "= storeType".
     */
    private static final String BLANK_PROPERTY = "Input name \"Property\" = \n";

    private String addProperty() {
        // Takes the second addPropertyButton control on the page, so get(1) fails unless at least
        // two are shown.
        return ids("Control addPropertyButton").get(1);
    }

    /** Adds a serializer through a new blank row and keeps it with that row's add button. */
    private void addSerializer(String name, String providerClass) {
        run("click addSerializer");
        // Both inputs are the first ones whose shown value is still empty, which is the row just
        // opened, since new rows come first.
        run("set " + ids("\"Serializer Name\" = \n").get(0) + "=" + name,
                "set " + ids("\"Provider Class\" = \n").get(0) + "=" + providerClass);
        // The row is only kept once this add button is clicked; filling the inputs alone leaves it
        // blank.
        run("click " + ids("Control addPropertyButton <PROP_Add_serializer>").get(0));
    }

    @Test
    public void pstoreInitParamsAreEditedAndSavedOnTheServer() {
        run("go preferences.PStoreInitParams");
        // These three entries make up the page's starting data; later checks count on storeType
        // and imageSerializer being present until they are removed.
        assertShows("\"Property\" = storeType", "\"Serializer Name\" = imageSerializer", "\"Property\" = format");

        // The first click opens a blank row; the click at the end of the next run commits it once
        // name and value are set.
        run("click " + addProperty());
        run("set " + inRow(BLANK_PROPERTY, "Input", "name") + "=cacheSize",
                "set " + inRow(BLANK_PROPERTY, "Input", "value") + "=64", "click " + addProperty());
        assertShows("\"Property\" = cacheSize", "\"Value\" = 64");
        run("click " + control("\"Property\" = storeType", "del"));
        assertLacks("storeType");

        addSerializer("certSerializer", "com.example.CertSerializer");
        addSerializer("x", "com.example.X");
        // Removes the serializer whose removeSerializer control comes after the imageSerializer
        // line.
        run("click " + idAfter("= imageSerializer", "Control removeSerializer"));
        assertLacks("imageSerializer");
        // The trailing newline makes the check match the name x alone, not any name beginning with
        // x.
        assertShows("\"Serializer Name\" = x\n", "\"Serializer Name\" = certSerializer");
        run("click " + ids("Control addPropertyButton <PROP_Add_property>").get(0));
        run("set " + inRow(BLANK_PROPERTY, "Input", "name") + "=encoding",
                "set " + inRow(BLANK_PROPERTY, "Input", "value") + "=DER", "click save");
        assertShows("PStore Init Parameters was successfully saved.");
        run("click back");
        assertShows("\"Property\" = cacheSize");

        // A fresh console over the same folder root, so the page that follows is built from what
        // the save stored.
        console = new TextConsole(folder.getRoot());
        run("go preferences.PStoreInitParams");
        assertShows("\"Property\" = cacheSize", "\"Serializer Name\" = certSerializer",
                "\"Provider Class\" = com.example.CertSerializer", "\"Property\" = encoding", "\"Value\" = DER",
                "\"Serializer Name\" = x\n", "\"Provider Class\" = com.example.X");
        // Removals must survive the reload as well as additions.
        assertLacks("storeType", "imageSerializer");
    }

    @Test
    public void newRowsComeFirstAndBlankRowsAreDroppedAtEveryLevelOnSave() {
        run("go preferences.PStoreInitParams");
        // Line count of the untouched page, compared after save at 69.
        String[] lines = page.split("\n");
        run("click " + addProperty());
        assertEquals(1, ids(BLANK_PROPERTY).size());
        // The blank row must be rendered above the first seeded row, storeType.
        assertTrue("the new row comes first", page.indexOf(BLANK_PROPERTY) < page.indexOf("= storeType"));

        run("click " + ids("Control addPropertyButton <PROP_Add_property>").get(0));
        // A second blank property row and a blank serializer are saved unfilled; the same line
        // count as at 62 then shows that every blank row, property and serializer, was dropped.
        run("click addSerializer", "click save", "click back");
        assertEquals(lines.length, page.split("\n").length);
        assertLacks(BLANK_PROPERTY, "\"Serializer Name\" = \n");
    }

    @Test
    public void securityPreferencesRendersAnEmptyPage() {
        run("go preferences.SecurityPreferences");
        // The security preferences page renders only its two empty groups at depth 0.
        assertEquals("== depth 0 ==\n[-] Group left\n[-] Group main\n", page);
    }

    @Test
    public void messageShowsItsParameterAndGoesBackOneLevel() {
        run("go preferences.Security", "click Security", "click save");
        // Saving from the params page pushes the message page one level up, to depth 2, with a
        // back control.
        assertShows("== depth 2 ==", "message: PStore Init Parameters was successfully saved.", "<GL_Back> @1");
        run("click back");
        // Back pops one level, returning to the params page at depth 1.
        assertShows("== depth 1 ==", "\"Property\" = storeType");
    }
}
