package fr.callalin.i3s.util.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest {
	@Test
	void runWritesOutputAndErrorToTheirFiles() throws Exception {
		new Command(List.of("sh", "-c", "echo one; echo two >&2; echo three")).run();
		assertEquals("one\nthree\n", Files.readString(Path.of("/tmp/std.out")));
		assertEquals("two\n", Files.readString(Path.of("/tmp/std.err")));
	}
}
