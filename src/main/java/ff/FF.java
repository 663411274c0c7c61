/*
 * Entry point that builds the shared FileFamily tree from the matching files under one fixed
 * directory.
 */
package ff;

import java.io.File;

/**
 * 第2世代 ff!
 */
public class FF {
    static final int TASK_BUILD = 0;
    static final int TASK_DIET = 1;
    static final int TASK_RESTORE = 2;
    static FileFamily family_ = new FileFamily();

    static public void main(String args[]) {
        File targetdir = new File("C:\\#develop\\XLearner");
        family_.build(targetdir);
    }
}
