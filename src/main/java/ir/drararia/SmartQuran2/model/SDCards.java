/*
 * Collects candidate storage roots once, in the constructor, and keeps two views of them. One
 * holds every root in discovery order. The other holds only the writable roots, ordered by free
 * space. The list starts with the shared external storage. Then, for each app-specific files
 * folder, it adds the folder's volume root and the folder itself, skipping duplicates.
 */
package ir.drararia.SmartQuran2.model;

import android.os.Environment;

import ir.drararia.SmartQuran2.G;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The storage roots the app keeps its SmartQuran folder on: the shared storage, the root of every
 * other volume and the app's own folder on each volume. Scanned once, when made.
 */
public class SDCards {

    /**
     * The roots that can be written, the one with the most free space first. Never null.
     */
    public String[] sdListWriteAbleSortedBySize;
    private final String[] list;

    public SDCards() {
        ArrayList<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File appDir : G.context.getExternalFilesDirs(null)) {
            // A volume that is not available comes back as a null entry.
            if (appDir == null)
                continue;
            String path = appDir.getAbsolutePath();
            // <volume>/Android/data/<package>/files: the volume root, then the app's own folder.
            int i = path.indexOf("/Android/data/");
            // indexOf is -1 when the marker is absent, so only a path with a real volume prefix
            // adds a root.
            if (i > 0 && !roots.contains(path.substring(0, i)))
                roots.add(path.substring(0, i));
            if (!roots.contains(path))
                roots.add(path);
        }
        list = roots.toArray(new String[0]);

        ArrayList<String> writable = new ArrayList<>();
        for (String root : roots)
            if (new File(root).canWrite())
                writable.add(root);
        Collections.sort(writable, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Comparing b before a gives descending free space; the sizes are read anew on
                // each comparison.
                return Long.compare(new File(b).getUsableSpace(), new File(a).getUsableSpace());
            }
        });
        sdListWriteAbleSortedBySize = writable.toArray(new String[0]);
    }

    /**
     * Every root, writable or not; files are looked for on all of them.
     */
    public String[] getList() {
        return list;
    }
}
