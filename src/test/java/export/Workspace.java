package export;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Test helper: writes the inputs a tool reads in the folders its code names, captures what it
 * prints, and removes every file and folder it was told of.
 */
class Workspace {

	private final Deque<File> created = new ArrayDeque<File>();

	/** Marks a path for removal, making its missing folders (which are removed too). */
	File file(String path) {
		File file = new File(path).getAbsoluteFile();
		Deque<File> folders = new ArrayDeque<File>();
		for (File folder = file.getParentFile(); !folder.exists(); folder = folder.getParentFile())
			folders.push(folder);
		for (File folder : folders) {
			folder.mkdir();
			created.push(folder);
		}
		created.push(file);
		return file;
	}

	void write(String path, String text) throws IOException {
		Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Each sheet is given as rows of cell texts. */
	void workbook(String path, String[][]... sheets) throws Exception {
		WritableWorkbook workbook = Workbook.createWorkbook(file(path));
		for (int s = 0; s < sheets.length; s++) {
			WritableSheet sheet = workbook.createSheet("sheet" + s, s);
			for (int r = 0; r < sheets[s].length; r++)
				for (int c = 0; c < sheets[s][r].length; c++)
					sheet.addCell(new Label(c, r, sheets[s][r][c]));
		}
		workbook.write();
		workbook.close();
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	static String stdout(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

	void clean() {
		while (!created.isEmpty())
			created.pop().delete();
	}
}
