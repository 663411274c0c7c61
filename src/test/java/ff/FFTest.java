/*
 * One short test a job (build, save and open, clear, the command line's build, diet and restore),
 * then the scoring and counting rules those jobs rest on. Files are written into a temporary
 * folder; no window is opened.
 */
package ff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test builds its files in a fresh temporary folder, giving every file an explicit
 * modification time in milliseconds that is later for each successive version.
 */
public class FFTest {
    /**
     * Ten numbered lines; the edited versions below either replace l5 or append l11 and l12, so
     * they share most of their lines with this text.
     */
    static final String BASE = "l1\nl2\nl3\nl4\nl5\nl6\nl7\nl8\nl9\nl10\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 bytes, then sets the modification time, so the time set here is the
     * one the folder scan sees.
     */
    File write(String name, String text, long time) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        file.setLastModified(time);
        return file;
    }

    /** 木を "名前[子, ...]" の形にする（子は名前順） */
    static String tree(FamilyNode node) {
        // The TreeSet orders the child strings by name, so the result does not depend on the order
        // getChildren returns; the root has no file and prints as an empty name, giving for
        // example "[doc.txt[doc1.txt[]], zebra.txt[]]".
        Set names = new TreeSet();
        FamilyNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            names.add(tree(children[i]));
        }
        return (node.getFile() == null ? "" : node.getFile().getName()) + names;
    }

    /** 原本，その編集版，無関係なファイル */
    FileFamily buildThree() throws Exception {
        // doc1 differs from doc by one replaced line and one added line, while zebra shares no
        // line with either.
        write("doc.txt", BASE, 1000000000000L);
        write("doc1.txt", BASE.replace("l5", "L5") + "l11\n", 1000000100000L);
        write("zebra.txt", "x\ny\nz\n", 1000000200000L);
        FileFamily family = new FileFamily();
        family.build(tmp.getRoot());
        return family;
    }

    @Test
    public void buildLinksEditedCopyToOriginal() throws Exception {
        assertEquals("[doc.txt[doc1.txt[]], zebra.txt[]]", tree(buildThree().getRootNode()));
    }

    @Test
    public void buildPutsTwoEmptyFilesUnderRoot() throws Exception {
        // Two files with no lines have nothing in common, so both are expected to stay directly
        // under the root.
        write("a.txt", "", 1000000000000L);
        write("b.txt", "", 1000000100000L);
        FileFamily family = new FileFamily();
        family.build(tmp.getRoot());
        assertEquals("[a.txt[], b.txt[]]", tree(family.getRootNode()));
    }

    @Test
    public void saveThenOpenGivesSameTreeAndDropsMissingFiles() throws Exception {
        FileFamily family = buildThree();
        // doc2 extends doc1 by one more line, and the same family is built again before saving.
        write("doc2.txt", BASE.replace("l5", "L5") + "l11\nl12\n", 1000000300000L);
        family.build(tmp.getRoot());
        String xml = new File(tmp.getRoot(), "FileFamily.xml").getPath();
        family.outputXML(xml);

        FileFamily opened = new FileFamily();
        opened.attachXML(new File(xml));
        assertEquals("[doc.txt[doc1.txt[doc2.txt[]]], zebra.txt[]]",
                     tree(opened.getRootNode()));

        // Once the middle version is deleted, the reopened tree is expected to hang doc2 directly
        // under doc.
        new File(tmp.getRoot(), "doc1.txt").delete();
        FileFamily reopened = new FileFamily();
        reopened.attachXML(new File(xml));
        assertEquals("[doc.txt[doc2.txt[]], zebra.txt[]]", tree(reopened.getRootNode()));
    }

    @Test
    public void clearEmptiesTree() throws Exception {
        FileFamily family = buildThree();
        family.clear();
        assertEquals("[]", tree(family.getRootNode()));
        // On an empty tree, test() is expected to count 0.
        assertEquals(0, family.test());
    }

    String runFF(String task) throws Exception {
        // main keeps its tree in the static family_, so the field is replaced before each call to
        // start from an empty tree.
        FF.family_ = new FileFamily(); //起動ごとに新しいJVM
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard output is captured into buf, and the finally block restores it even if main
        // throws.
        System.setOut(new PrintStream(buf, true));
        try {
            FF.main(new String[] {task, tmp.getRoot().getPath()});
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void commandLineBuildDietRestore() throws Exception {
        write("a.txt", BASE, 1000000000000L);
        File b = write("b.txt", BASE + "l11\n", 1000000100000L);
        write("c.txt", BASE + "l11\nl12\n", 1000000200000L);
        // b's bytes are kept so that restore can be checked byte for byte.
        byte[] original = Files.readAllBytes(b.toPath());
        File xml = new File(tmp.getRoot(), "FileFamily.xml");

        runFF("build");
        runFF("diet");
        assertFalse(b.exists());
        assertTrue(new File(b.getPath() + ".patch").exists());
        // The XML is decoded as Shift_JIS. After diet, b.txt is gone and its entry names
        // b.txt.patch with type="patch".
        String dieted = new String(Files.readAllBytes(xml.toPath()), "Shift_JIS");
        assertTrue(dieted.contains("b.txt.patch\""));
        assertTrue(dieted.contains("type=\"patch\""));

        // restore rebuilds b.txt from the patch and removes the patch, and after that the XML
        // contains "patch" nowhere.
        runFF("restore");
        assertArrayEquals(original, Files.readAllBytes(b.toPath()));
        assertFalse(new File(b.getPath() + ".patch").exists());
        String restored = new String(Files.readAllBytes(xml.toPath()), "Shift_JIS");
        assertTrue(restored.contains("b.txt\""));
        assertFalse(restored.contains("patch"));
    }

    @Test
    public void dietAndRestoreKeepTheVersionWhenPatchFails() throws Exception {
        write("a.txt", BASE, 1000000000000L);
        File b = write("b.txt", BASE + "l11\n", 1000000100000L);
        write("c.txt", BASE + "l11\nl12\n", 1000000200000L);
        File patch = new File(b.getPath() + ".patch");
        patch.mkdir(); // パッチを書けない
        runFF("build");
        // A folder already sits at the patch path, so diet is expected to leave b.txt in place.
        runFF("diet");
        assertTrue(b.exists());

        // With the folder gone, the second diet writes the patch. a.txt is then rewritten with
        // unrelated lines, and restore is expected to keep the patch.
        patch.delete();
        runFF("diet");
        write("a.txt", "x\ny\nz\n", 1000000000000L); // 親が書き換えられた
        runFF("restore");
        assertTrue(patch.exists());
    }

    @Test
    public void commandLineDietWithoutXMLEndsWithMessage() throws Exception {
        write("a.txt", BASE, 1000000000000L);
        // With no XML in the folder, diet only prints the message and creates no XML, and an empty
        // task prints the usage text.
        assertTrue(runFF("diet").contains("ＸＭＬファイルが存在しませんでした"));
        assertFalse(new File(tmp.getRoot(), "FileFamily.xml").exists());
        assertTrue(runFF("").contains("使い方"));
    }

    @Test
    public void differenceScoresIdenticalEditedAndUnlikeFiles() throws Exception {
        // Times are 0 here because getDifference is given file contents, not a tree.
        File doc = write("doc.txt", BASE, 0);
        File same = write("same.txt", BASE, 0);
        File edited = write("doc1.txt", BASE.replace("l5", "L5"), 0);
        File zebra = write("zebra.txt", "w\nx\ny\nz\nq\nr\ns\nt\nu\nv\n", 0);
        assertEquals(0, Diff.getDifference(doc, same));
        int score = Diff.getDifference(doc, edited);
        // One changed line out of ten scores above 0 and below DIFFERENT, and zebra's ten lines,
        // none of which are in BASE, score exactly DIFFERENT.
        assertTrue(score > 0 && score < Diff.DIFFERENT);
        assertEquals(Diff.DIFFERENT, Diff.getDifference(doc, zebra));
    }

    @Test
    public void testCountsPathsTwoLongerAtDistanceTwo() throws Exception {
        write("a.txt", BASE, 1000000000000L);
        write("a12.txt", BASE + "l11\n", 1000000100000L); // 2文字長く距離2
        write("b1234.txt", BASE + "l11\nl12\n", 1000000200000L); // 2文字長く距離3
        FileFamily family = new FileFamily();
        family.build(tmp.getRoot());
        // Only the a.txt to a12.txt link is two characters longer at distance 2 (two inserted
        // digits), while a12.txt to b1234.txt needs one substitution and two insertions, so test()
        // counts 1.
        assertEquals("[a.txt[a12.txt[b1234.txt[]]]]", tree(family.getRootNode()));
        assertEquals(1, family.test());
    }
}
