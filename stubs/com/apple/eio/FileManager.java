// Stand-in for the macOS host's com.apple.eio.FileManager: moves files into ~/.Trash.
package com.apple.eio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Renames the file into ~/.Trash under user.home, trying "name", "name 1", "name 2" until one is
 * free, and returns renameTo's result.
 */
public class FileManager {
    public static boolean moveToTrash(File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        File trash = new File(System.getProperty("user.home"), ".Trash");
        trash.mkdirs();
        File target = new File(trash, file.getName());
        for (int i = 1; target.exists(); i++) {
            target = new File(trash, file.getName() + " " + i);
        }
        return file.renameTo(target);
    }
}
