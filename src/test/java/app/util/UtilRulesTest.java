/*
 * Pins FileHelper and FluentStream behaviour in a temporary folder. It checks extension filters
 * for copying and deleting, which failures return false or null and which throw, and
 * distinct-by-key, mapping and emptiness on streams.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copyDirectoryTakesOnlyTheExtension() throws Exception {
        File from = folder.newFolder("from");
        Files.write(new File(from, "A.PNG").toPath(), new byte[]{1, 2});
        Files.write(new File(from, "b.txt").toPath(), new byte[]{3});
        File to = new File(folder.getRoot(), "to");

        // ".png" matches A.PNG regardless of case, b.txt is skipped, and the missing target
        // directory is created.
        assertTrue(FileHelper.copyDirectory(from, to, ".png", false));
        assertArrayEquals(new String[]{"A.PNG"}, to.list());
        assertArrayEquals(new byte[]{1, 2}, FileHelper.readFileBytes(new File(to, "A.PNG")));
        assertEquals(0, FileHelper.listFiles(from, ".PNG").length);
    }

    @Test
    public void copyDirectoryFailuresReturnFalseOrThrow() throws Exception {
        File missing = new File(folder.getRoot(), "missing");
        File empty = folder.newFolder("empty");

        // With the last argument false, a missing source returns false; with true, the same
        // failure throws with the message checked below.
        assertFalse(FileHelper.copyDirectory(missing, empty, null, false));
        assertEquals("directoryFrom is not exist",
                assertThrows(RuntimeException.class, () -> FileHelper.copyDirectory(missing, empty, null, true)).getMessage());
        // An existing but empty source also counts as a failure.
        assertEquals("No files found in directoryFrom",
                assertThrows(RuntimeException.class, () -> FileHelper.copyDirectory(empty, folder.newFolder("t"), null, true)).getMessage());
        assertFalse(FileHelper.deleteFilesInDirectory(missing, null, false));
        assertNull(FileHelper.readFileBytes(missing));
        // A zero-length file counts as unreadable.
        assertFalse(FileHelper.isFileReadable(folder.newFile("blank")));
    }

    @Test
    public void deleteFilesInDirectoryKeepsSubfoldersAndOtherExtensions() throws Exception {
        File dir = folder.newFolder("d");
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "a.sav").toPath(), new byte[]{1});
        Files.write(new File(dir, "b.txt").toPath(), new byte[]{1});

        // Only regular files with the extension go; the subfolder and b.txt remain.
        assertTrue(FileHelper.deleteFilesInDirectory(dir, ".sav", true));
        String[] left = dir.list();
        // dir.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(left);
        assertArrayEquals(new String[]{"b.txt", "sub"}, left);
    }

    @Test
    public void distinctByKeepsTheFirstOfEachKey() {
        // The null is filtered out first because charAt would throw on it; distinctBy then keeps
        // apple and drops avocado, which shares the key 'a'.
        FluentStream<String> stream = FluentStreamFactory.of(Arrays.asList("apple", "avocado", "banana", null))
                .filter(s -> s != null)
                .distinctBy(s -> s.charAt(0));

        assertEquals(2, stream.size());
        assertTrue(stream.anyMatch("apple"::equals));
        assertFalse(stream.anyMatch("avocado"::equals));
        // map keeps element order: apple gives 5, banana gives 6.
        assertEquals(Arrays.asList(5, 6), FluentStreamFactory.ofArray(new String[]{"apple", "banana"}).map(String::length).toList());
        // A list holding only null still counts as non-empty.
        assertFalse(FluentStreamFactory.of(Arrays.asList((String) null)).isEmpty());
    }
}
