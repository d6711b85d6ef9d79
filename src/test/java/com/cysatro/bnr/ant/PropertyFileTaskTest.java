/*
 * Tests a custom Ant task that loads properties files. Each test writes files into temporary
 * folders, runs the task through a fresh Project using run, then checks the resulting project
 * properties or the thrown BuildException. The tests expect the most specific file name's value to
 * win while every candidate file is still read, a file in user.home to take precedence over one in
 * dir, a null dir to fall back to the working directory, and a missing fileName to fail.
 */
package com.cysatro.bnr.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyFileTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Project project = new Project();

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes());
	}

	/**
	 * Registers the task under a name and creates it through the project so the task is bound to
	 * it, then calls perform; a null dir is passed on as null rather than as a path.
	 */
	private void run(String fileName, File dir) {
		project.init();
		project.addTaskDefinition("loadprops", PropertyFileTask.class);
		PropertyFileTask task = (PropertyFileTask) project.createTask("loadprops");
		task.setFileName(fileName);
		task.setDir(dir == null ? null : dir.getPath());
		task.perform();
	}

	@Test
	public void mostSpecificNameWinsAndEveryFileIsRead() throws Exception {
		String[] names = { "X_linux_x64", "X_x64", "X_linux", "X" };
		for (String name : names) {
			// Each file sets the key shared to its own name plus a key unique to itself, so one
			// assertion shows which file wins and the rest prove every file was read.
			write(new File(tmp.getRoot(), name + ".properties"), "shared=" + name + "\n" + name + "=set");
		}
		run("X", tmp.getRoot());
		assertEquals("X_linux_x64", project.getProperty("shared"));
		for (String name : names) {
			assertEquals("set", project.getProperty(name));
		}
	}

	@Test
	public void userHomeBeatsDir() throws Exception {
		File home = tmp.newFolder();
		File dir = tmp.newFolder();
		write(new File(home, "X.properties"), "a=home");
		write(new File(dir, "X.properties"), "a=dir");
		// user.home is replaced for this run and restored in finally, so later tests see the real
		// value even if the task throws.
		String realHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			run("X", dir);
		} finally {
			System.setProperty("user.home", realHome);
		}
		assertEquals("home", project.getProperty("a"));
	}

	@Test
	public void noDirReadsWorkingDirectory() throws Exception {
		File file = File.createTempFile("ptask", ".properties", new File("."));
		file.deleteOnExit();
		write(file, "w=read");
		// Stripping the suffix gives the base name the task is called with, since the file was
		// created in the working directory itself.
		run(file.getName().replace(".properties", ""), null);
		assertEquals("read", project.getProperty("w"));
	}

	@Test
	public void missingFileNameFails() {
		BuildException e = assertThrows(BuildException.class, () -> run(null, null));
		assertEquals("fileName attribute was not specified", e.getMessage());
	}
}
