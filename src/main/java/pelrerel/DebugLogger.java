package pelrerel;

import java.io.FileWriter;
import java.io.IOException;

import app.process.Log;

/**
 * Appends each log line to sdelanuncher.log in the working directory; set by main when debug.uml
 * exists there.
 */
public class DebugLogger extends Log {

    private static final String LOG_FILE = "sdelanuncher.log";

    /**
     * The file is opened, appended to and closed for each line, so every line reaches disk at
     * once. synchronized keeps concurrent lines from interleaving.
     */
    protected synchronized void write(String line) {
        try {
            FileWriter writer = new FileWriter(LOG_FILE, true);
            try {
                writer.write(new StringBuffer().append(line).append(System.getProperty("line.separator")).toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // A line that cannot be written to the file goes to standard error.
            super.write(line);
        }
    }
}
