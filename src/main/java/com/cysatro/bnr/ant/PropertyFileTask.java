/*
 * Loads Ant properties from files whose names carry the host OS and architecture. A static block
 * reduces os.name and os.arch to short tokens once. execute then searches the user home, "c:/" and
 * the dir attribute in that order, and in each directory tries four names from most to least
 * specific.
 */
package com.cysatro.bnr.ant;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.taskdefs.condition.Os;

public class PropertyFileTask extends Property {
	public static final String FAMILY_WINDOWS = "windows";
	public static final String FAMILY_MAC = "mac";
	public static final String FAMILY_UNIX = "unix";
	private static final Map<String, String> ARCH_MAP = new HashMap<String, String>();
	private static String OS;
	private static String ARCH;

	static {
		ARCH_MAP.put("x86", "x86");
		ARCH_MAP.put("amd64", "x64");

		String rawOs = System.getProperty("os.name").toLowerCase(Locale.US);
		if (rawOs.indexOf("windows") > -1) {
			OS = "win";
		} else if (Os.isFamily(FAMILY_MAC)) {
			OS = FAMILY_MAC;
		} else if (Os.isFamily(FAMILY_UNIX)) {
			OS = "linux";
		} else {
			throw new BuildException("Unknown OS family: " + rawOs);
		}

		String rawArch = System.getProperty("os.arch").toLowerCase(Locale.US);
		// Only x86 and amd64 are mapped; any other os.arch leaves ARCH null.
		ARCH = ARCH_MAP.get(rawArch);
	}


	private String fileName;
	private String dir;

	public void setFileName(String file) {
		this.fileName = file;
	}

	public String getFileName() {
		return fileName;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getDir() {
		return dir;
	}

	@Override
	public void execute() {
		String fileToLoad = getFileName();
		if (fileToLoad == null) {
			throw new BuildException("fileName attribute was not specified");
		}
		log("Executing for file:" + fileName);

		loadProperyFiles(System.getProperty("user.home"), fileToLoad);
		loadProperyFiles("c:/", fileToLoad);

		String currentDir = getDir();
		if (currentDir == null) {
			// Without a dir attribute, the working directory is searched last.
			currentDir = "./";
		}
		loadProperyFiles(currentDir, fileToLoad);
	}


	private void loadProperyFiles(String filePath, String fileNamePrefix) {
		// Adds a separator so the prefix is not glued onto the directory name.
		if (!filePath.endsWith(File.separator)) {
			filePath += File.separator;
		}
		// For prefix "db" on Windows amd64 this tries db_win_x64, db_x64, db_win, then db, each
		// with ".properties".
		loadFile(new File(filePath + fileNamePrefix + "_" + OS + "_" + ARCH
				+ ".properties"));
		loadFile(new File(filePath + fileNamePrefix + "_" + ARCH
				+ ".properties"));
		loadFile(new File(filePath + fileNamePrefix + "_" + OS + ".properties"));
		loadFile(new File(filePath + fileNamePrefix + ".properties"));
	}
}
