/*
 * Copies a character stream into a file line by line, replacing whatever the file held before.
 */
package fr.callalin.i3s.util.command.process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileConsumer implements Consumer {
	private File output;
	public FileConsumer(File output) {
		this.output = output;
	}

	public File getOutput() {
		return output;
	}

	public void consume(InputStream inputStream) throws IOException {
		// Decodes with the platform default charset.
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		// Without an append flag, FileWriter truncates the file first.
		FileWriter fileWriter = new FileWriter(output);
		BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

		String line;

		while ((line = bufferedReader.readLine()) != null) {
			bufferedWriter.write(line);

			// Writes the platform line separator, so original terminators are normalised and a
			// last unterminated line gains one.
			bufferedWriter.newLine();
		}

		bufferedReader.close();
		if (bufferedWriter != null) {
			bufferedWriter.flush();
			// Closing the BufferedWriter also closes the FileWriter beneath it.
			bufferedWriter.close();
		}
	}
}
