/*
 * Lets a test read only what launched programs logged after a given point. The constructor marks
 * how many lines the shared log already holds, and next returns the following lines in order. It
 * polls because programs start asynchronously.
 */
package tv.tz.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines that the stand-ins of stubs/ append to $STUBS_LOG after a mark.
 */
class StubsLog {
    /**
     * Read from the environment once, when the class loads; every instance shares this file.
     */
    private static final Path LOG = Paths.get(System.getenv("STUBS_LOG"));
    private int mark;

    StubsLog() throws IOException {
        mark = all().size();
    }

    private static List<String> all() throws IOException {
        // A log that has not been created yet counts as empty, so the mark starts at 0.
        return Files.exists(LOG) ? Files.readAllLines(LOG) : new ArrayList<String>();
    }

    /** Waits for count new lines, returns them and moves the mark past them. */
    List<String> next(int count) throws Exception {
        // Up to 100 polls 100 ms apart, about ten seconds, before failing.
        for (int i = 0; i < 100; i++) {
            List<String> lines = all();
            if (lines.size() >= mark + count) {
                List<String> result = new ArrayList<String>(lines.subList(mark, mark + count));
                // Advancing the mark makes consecutive next calls return consecutive lines.
                mark += count;
                return result;
            }
            Thread.sleep(100);
        }
        // The message lists the new lines that did arrive; fail throws, so the return below only
        // satisfies the compiler.
        fail("the stand-ins logged fewer than " + count + " lines: " + all().subList(mark, all().size()));
        return null;
    }

    String next() throws Exception {
        return next(1).get(0);
    }
}
