/*
 * Checks Native.call with sh scripts. One test checks that the result gives the script's exit
 * status and captured standard output. The other checks that calls still return when the child
 * writes 200,000 bytes to standard error before standard output, with and without output file
 * names.
 */
package bralatro.process;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NativeTest {
    @Test
    void callRunsTheCommandAndGivesItsStatusAndOutput() throws Exception {
        NativeResult result = Native.call("sh", Arrays.asList("-c", "echo hello; exit 3"), "out.txt");
        // The script ends with "exit 3", so getCode gives the shell's exit status.
        assertEquals(3, result.getCode());
        assertEquals("hello", result.getOutputAsString().trim());
    }

    @Test
    void callEndsWhenTheChildWritesMoreThanAPipeHolds() {
        // 200 kB on standard error before standard output; with no output name, and with both names.
        String script = "head -c 200000 /dev/zero | tr '\\0' e >&2; echo done";
        // A preemptive timeout makes a call that blocks fail after 20 seconds instead of hanging
        // the test.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            assertEquals(0, Native.call("sh", Arrays.asList("-c", script)).getCode());
            NativeResult result = Native.call("sh", Arrays.asList("-c", script), "out.txt", "err.txt");
            assertEquals("done", result.getOutputAsString().trim());
            assertEquals(200000, result.getErrorAsString().trim().length());
        });
    }
}
