/*
 * Command-line start: java ff.FF build|diet|restore DIR. It attaches DIR/FileFamily.xml to the
 * shared FileFamily tree, runs the task on it and writes the tree back to the same file.
 */
package ff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * 第2世代 ff!
 */
public class FF {
    static final int TASK_BUILD = 0;
    static final int TASK_DIET = 1;
    static final int TASK_RESTORE = 2;
    static final String[] TASK_NAMES = {"build", "diet", "restore"};
    static FileFamily family_ = new FileFamily();

    static public void main(String args[]) {
        int task = (args.length < 2) ? -1 :
                   Arrays.asList(TASK_NAMES).indexOf(args[0]);
        if (task < 0) {
            System.out.println("使い方: java ff.FF build|diet|restore ディレクトリ");
            return;
        }
        File targetdir = new File(args[1]);
        File xmlfile = new File(targetdir, "FileFamily.xml");
        try {
            family_.attachXML(xmlfile);
        } catch (FileNotFoundException ex) {
            System.out.println("ＸＭＬファイルが存在しませんでした");
            //build以外は木がなければ何もしない
            if (task != TASK_BUILD) {
                return;
            }
        }
        if (task == TASK_BUILD) {
            family_.build(targetdir);
        } else if (task == TASK_DIET) {
            family_.diet();
        } else {
            family_.restore();
        }
        try {
            family_.outputXML(xmlfile.getPath());
        } catch (IOException ex) {
            System.out.println("保存に失敗しました");
        }
    }
}
