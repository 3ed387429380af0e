package bralatro.process;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NativeTest {
    @Test
    void callRunsTheCommandAndGivesItsStatusAndOutput() throws Exception {
        // A nonzero exit status is returned as the code (3 here), not thrown.
        NativeResult result = Native.call("sh", Arrays.asList("-c", "echo hello; exit 3"), "out.txt");
        assertEquals(3, result.getCode());
        assertEquals("hello", result.getOutputAsString().trim());
    }
}
