/*
 * Tests StringTable loading from /texts resources, with five messages expected per file. A locale
 * falls back to its language, then to English, then to the bare file. After each load, the test
 * checks the messages read and the reported language code.
 */
package privetia.stringtable;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The string table's locale fallbacks and escapes. */
public class StringTableTest {
    static boolean load(String base, String locale) {
        return StringTable.load(StringTableTest.class, locale, 5, "/texts/" + base);
    }

    @Test
    public void aLocaleFallsBackToItsLanguageThenEnglishThenTheBareFile() throws Exception {
        // Clears the private static locale by reflection, so this load runs as if no locale had
        // been set.
        Field stored = StringTable.class.getDeclaredField("locale");
        stored.setAccessible(true);
        stored.set(null, null);
        assertTrue("no locale yet reads English", load("t", null));
        assertEquals("line\nbreak", StringTable.getMessage(0));

        assertTrue(load("t", "de-AT"));
        assertEquals("Eins", StringTable.getMessage(0));
        assertEquals("de", StringTable.getLanguageCode());

        // A candidate file with fewer than five messages is passed over, and the fallback supplies
        // message 4.
        assertTrue("a file short of messages is passed over", load("t", "fr-CA"));
        assertEquals("last\\x n", StringTable.getMessage(4));

        // For base u, Italian falls all the way back to English, reported as en.
        assertTrue(load("u", "it"));
        assertEquals("5", StringTable.getMessage(4));
        assertEquals("en", StringTable.getLanguageCode());

        // Load returns false when no candidate file exists.
        assertFalse(load("none", "en"));
    }

    @Test
    public void messagesUnescapeNewlinesBackslashesAndQuotesAndKeepEmptyLines() {
        assertTrue(load("t", "en"));
        assertEquals("line\nbreak", StringTable.getMessage(0));
        assertEquals("back\\slash", StringTable.getMessage(1));
        assertEquals("say \"hi\"", StringTable.getMessage(2));
        // Message 3 is a single space, so a blank-looking line still takes its place in the
        // numbering.
        assertEquals(" ", StringTable.getMessage(3));
        assertEquals("another escape stays as written", "last\\x n", StringTable.getMessage(4));
    }
}
