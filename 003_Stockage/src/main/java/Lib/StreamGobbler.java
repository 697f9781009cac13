/*
 * Reads an input stream line by line into the given list on its own task, checking the inherited
 * stop flag before each read. The stream is closed at the end, and IO errors are only logged.
 */
package Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import syslog.LoggerAppli;

public class StreamGobbler extends Tache {

    InputStream is;
    List<String> out;

    public StreamGobbler(List<String> out, InputStream is) {
        this.is = is;
        this.out = out;
    }

    @Override
    public void run() {
        try {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                String line = null;
                while (!stop && (line = br.readLine()) != null) {
                    out.add(line);
                }
            }
        } catch (IOException ex) {
            LoggerAppli.log(ex);
        }
    }
}
