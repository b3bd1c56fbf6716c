package privetia.stringtable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 *
 * Provide functions that deal with opening resource files and reading them as UTF-8 text.
 */
public class ResourceIo {
    
    static final InputStream openResource(Class c, String resource){
        return c.getResourceAsStream(resource);
    }
    
    /**
     * Returns null if the resource is missing or UTF-8 is unsupported.
     */
    static final InputStreamReader openReader(Class c, String resource){
        InputStream stream = openResource(c,resource);
        if(stream == null) return null;
        return utf8Reader(stream);
    }
    
    static final InputStreamReader utf8Reader(InputStream stream){
        try {
            return new InputStreamReader(stream, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    /**
     * Fill the buffer with the next line of input, return length of line. Does NOT handle escape sequences.
     */
    static int readLine(InputStreamReader in, StringBuffer s) throws IOException {
        // A line ends at '\n' or end of stream, and '\r' is dropped anywhere. Returns 0 for both
        // an empty line and end of stream.
        s.setLength(0);
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c == '\r') {
                // skip carriage return
                continue;
            }
            s.append((char)c);
        }
        return s.length();
    }

    /**
     * Fill the buffer with the next message, return length of line. Handles the \n, \\ and \" escapes.
     */
    static int readMessage(InputStreamReader in, StringBuffer s) throws IOException{
        // position of a pending backslash, -1 = none
        int escapeOffset = -1;
    	s.setLength(0);
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c == '\r') {
                // skip carriage return
                continue;
            }
            // escapeOffset is the index of the backslash just appended. A following n or quote
            // overwrites it. Any other character keeps the backslash.
            if (escapeOffset != -1) {
            	if (c == 'n') {
            		// process inline \n characters into newline characters
            		s.setCharAt(escapeOffset, '\n');
                	// start fresh -- no pending escape
                	escapeOffset = -1;
                	continue;
            	} else if (c == '\\') {
            		// process double \\ into single \ character
            		// start fresh -- no pending escape
            		escapeOffset = -1;
            		// The second backslash is dropped and the escape is cleared, so \\n yields a
            		// backslash followed by n.
            		continue;
            	} else if (c == '\"') {
            		// process \" into a single quote character
            		// start fresh -- no pending escape
            		s.setCharAt(escapeOffset, '\"');
            		escapeOffset = -1;
            		continue;
            	}
            	// any other character ends the pending escape
            	escapeOffset = -1;
            }
            if (c == '\\') {
            	escapeOffset = s.length();
            }
            s.append((char)c);
        }
        // An empty line becomes one space so readFile keeps counting it. End of stream returns 0
        // and stops reading.
        if (s.length() == 0 && c == '\n') {
        	// protect against empty lines being skipped for message table
        	s.append(' ');
        }
        return s.length();
    }
}
