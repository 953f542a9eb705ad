package pl.fenvidor.ipwas2pomagier.partner;

import java.io.File;
import java.io.FileFilter;

/**
 * Przepuszcza tylko katalogi: każdy katalog w katalogu konektora to jedno konto partnera.
 */
public class DirectoryFilter implements FileFilter {

    public boolean accept(File file) {
        // Plain files next to partner directories are ignored.
        return file.isDirectory();
    }
}
