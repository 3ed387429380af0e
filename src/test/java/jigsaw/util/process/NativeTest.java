/*
 * Checks that Native.call keeps reading both streams of a child that writes 200000 bytes to
 * standard error before its single output line, records exit status 4, and fills both files; the
 * timeout turns a pipe deadlock into a failure.
 */
package jigsaw.util.process;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NativeTest {
    @Test
    void callCapturesBothStreamsWhenTheChildFillsTheErrorPipeFirst() {
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            NativeResult result = Native.call("sh", Arrays.asList("-c",
                    "head -c 200000 /dev/zero | tr '\\0' e >&2; echo done; exit 4"), "out.txt", "err.txt");
            assertEquals(4, result.getStatus());
            assertEquals("done", Files.readString(result.getOutput().toPath()).trim());
            assertEquals(200000, Files.readString(result.getError().toPath()).trim().length());
        });
    }
}
