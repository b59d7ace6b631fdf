/*
 * Reads each source file in src/main/java and, for every getTableString call with two literal
 * numbers, looks the text up after Phone.start. A result that is empty, "ERROR" or "-" fails the
 * test, and the message names the file and the call.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every text the code asks for by number is in the tables the game loaded. */
public class TextTablesTest {

    @Test
    public void everyTextIdTheCodeAsksForIsFound() throws Exception {
        Phone.start();
        Pattern call = Pattern.compile("getTableString\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");
        int asked = 0;
        // listFiles does not recurse, and calls with non-literal arguments do not match the
        // pattern.
        for (File source : new File("src/main/java").listFiles()) {
            Matcher m = call.matcher(new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                String text = BlackjackTable.getTableString(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
                assertTrue(source.getName() + ": " + m.group(), text.length() > 0 && !text.equals("ERROR") && !text.equals("-"));
                asked++;
            }
        }
        // Requiring more than 250 matches catches a pattern or path that matches nothing.
        assertTrue(asked > 250);
    }
}
