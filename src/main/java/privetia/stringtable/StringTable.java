package privetia.stringtable;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Provides a central repository for all running text within the application. All languages share the same keys,
 * and messages are accessed as an ordered collection. The text is read from locale-specific resource files.
 */
public class StringTable {
    private static int rightToLeft = 0;
    private static String messages[];
    private static String locale;

    /**
     * Tries name-locale.txt, name-language.txt, name-en.txt and then name.txt, and returns true on
     * the first complete read. The locale is stored lowercase, so "de-AT" tries name-de-at.txt,
     * then name-de.txt. A null locale reuses the stored one.
     */
    public static boolean load(Class c, String locale, int lastMessageId, String messagesFileNameBeforeLocale) {
        messages = new String[lastMessageId];
        
        // attempt explicit locale
        if (null == locale) {
            locale = StringTable.locale;
        } else {
            StringTable.locale = locale.toLowerCase();
        }
    	try {
    		readFile(c, messagesFileNameBeforeLocale + "-" + StringTable.locale + ".txt",lastMessageId);
    		return true;
    	} catch (IOException ex) {
    	}
    	
    	// attempt language without locale
    	try {
        	String languageCode = getLanguageCode();
    		if (null != languageCode) {
    			readFile(c, messagesFileNameBeforeLocale + "-" + languageCode + ".txt",lastMessageId);
    			return true;
    		}
    	} catch (IOException ex) {
    	}

    	// attempt default locale
    	try {
    		// The stored locale becomes the fallback tried, even when that file fails.
    		StringTable.locale = "en";
    		readFile(c, messagesFileNameBeforeLocale + "-en.txt",lastMessageId);
    		return true;
    	} catch (IOException ex) {
    	}
    	
    	// attempt default no locale
    	try {
    		StringTable.locale = "en-us";
    		readFile(c, messagesFileNameBeforeLocale + ".txt",lastMessageId);
    		return true;
    	} catch (IOException ex) {
    		return false;
    	}
    }
    
    /**
     * readFile reads the text direction line and then the messages of the given file.
     * An IOException is thrown if the file cannot be opened or messages are missing.
     */
    private static void readFile(Class c, String messageFileName, int lastMessageId) throws IOException {
        // open file via ResourceIo
        InputStreamReader reader = ResourceIo.openReader(c,messageFileName);
        if(reader == null){
        	throw new IOException("Failed to read from file: " + messageFileName);
        }
        
        // work buffer
        StringBuffer buffer = new StringBuffer();

        int messageId = 0;
        try {
	        
	        // read language-specific abstraction feature(s)
	        if (ResourceIo.readLine(reader, buffer) > 0) {
	            // An empty first line leaves rightToLeft unchanged.
	            rightToLeft = (buffer.charAt(0) == 'r' || buffer.charAt(0) == 'R') ? 1 : 0;
	        }
	
	        // read text
	        while (messageId < lastMessageId && ResourceIo.readMessage(reader, buffer) > 0) {
	            messages[messageId++] = buffer.toString();
	        }
	        
        } finally {
        	reader.close();
        	// Fewer than lastMessageId messages throws, so load moves to the next file. Lines
        	// beyond lastMessageId are ignored.
        	if (messageId < lastMessageId) {
        		throw new IOException("File corrupted: " + String.valueOf(lastMessageId-messageId) + " missing messages!");
        	}
        }
    }
    
    public static String getMessage(int messageId) {
        // Ids run from 0 to lastMessageId-1.
        return messages[messageId];
    }

	public static String getLanguageCode() {
		// The language is the text before the first '-', so "en-us" gives "en". Without '-', this
		// returns null, as it does before any locale is stored.
		int p= (null == locale) ? -1 : locale.indexOf('-');
		if (-1 != p) {
			return locale.substring(0, p);
		}
		return null;
	}
}
