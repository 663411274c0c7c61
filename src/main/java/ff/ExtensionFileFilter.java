/*
 * Accepts directories and any file whose extension exactly matches a registered one, usable both
 * by Swing file choosers and by File.listFiles.
 */
package ff;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * 指定された拡張子をもつファイルを抽出するフィルタ
 */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {

    Vector extensions_ = new Vector();
    String description_ = "";

    static String getExtension(String Filename) {
        int dotIndex = Filename.lastIndexOf(".");
        // Returns the text after the last dot, or the whole name when there is none: "a.tex~"
        // gives "tex~", "README" gives "README".
        return Filename.substring(dotIndex + 1, Filename.length());
    }

    /**
     *登録されている拡張子とファイルが一致するか
     */
    public boolean accept(File pathname) {

        //ディレクトリは受け入れ
        if (pathname.isDirectory()) {
            return true;
        }

        //アクセプトする拡張子を比較
        for (int i = 0; i < extensions_.size(); i++) {
            // Comparison is case-sensitive, so "TEX" does not match "tex".
            if (getExtension(pathname.getName()).equals(extensions_.
                    elementAt(i))) {
                //一致したら受け入れ
                return true;
            }
        }

        //全部だめだったら拒否
        return false;
    }

    /**
     * 受け入れる拡張子を登録する
     */
    public void addExtension(String extension) {
        // An entry matches only if written without a leading dot, since getExtension drops the
        // dot.
        extensions_.add(extension);
    }

    public void setDescription(String value) {
        description_ = value;
    }
    public String getDescription() {
        return description_;
    }

    public static void main(String[] args) {
    }
}
