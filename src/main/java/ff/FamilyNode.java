/*
 * Tree node for one version of a file, whose parent is the older version it most resembles and
 * whose top is a FamilyRootNode. Nodes are equal and hash by canonical path, and compare orders
 * them by stored modification time, then path. diet turns a node's file into a context patch
 * against its parent's file and deletes the full file, restore rebuilds it from the parent, and
 * getXMLElement writes the subtree as nested version elements.
 */
package ff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FamilyNode extends DefaultMutableTreeNode implements Comparator {
    private File file_ = null;
    private FamilyNode parent_ = null;
    private long LastModified_ = 0;
    private boolean patchFlag_ = false;
    private int resemblance = Diff.DIFFERENT;
    private String path = null;

    protected FamilyNode() {}

    public FamilyNode(File file) {
        file_ = file;
        // The time is copied once; compare and isOlderThan use this copy, not the file's current
        // timestamp.
        setLastModified(file_.lastModified());
    }

    public void setPatchFlag(boolean flag) {
        patchFlag_ = flag;
    }

    public boolean isPatchFile() {
        return patchFlag_;
    }

    public int hashCode() {
        // A path-based hash agrees with equals, so a HashSet keeps one node per file.
        return getCanonicalPath().hashCode();
    }

    //1 比較することなよって明確に制約して、ClassCastExceptionを生み出すか
    //2 ちゃんと同値関係を表現 する
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        FamilyNode member = (FamilyNode) o;
        if (getCanonicalPath().equals(member.getCanonicalPath())) {
            return true;
        }
        return false;
    }

    public File getFile() {
        return file_;
    }

    public String getCanonicalPath() {
        if (path == null) {
            try {
                path = getFile().getCanonicalPath();
            } catch (IOException ex) {
                // On failure "" is returned without caching, so the next call tries again.
                return "";
            }
        }
        return path;
    }

    public FamilyNode getParentFamilyNode() {
        return (FamilyNode) getParent();
    }

    public FamilyNode[] getChildren() {
        // children stays null until the first add, so an empty array stands for no children.
        if (children == null) {
            return new FamilyNode[0];
        }
        FamilyNode[] array = new FamilyNode[children.size()];
        children.copyInto(array);
        return array;
    }

    /**
     *Diffの結果が返ってくる
     *エラー時には-1
     */
    public int getDifference(FamilyNode member) {
        try {
            if ( (getFile() == null) || (member.getFile() == null)) {
                // -1 marks an error; it is below every real score, so FileFamily.build filters it
                // out explicitly.
                return -1;
            } else {
                return Diff.getDifference(getFile(), member.getFile());
            }
        } catch (FileNotFoundException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * familyNodeの時間順序付けに使う．
     * 古い（小さい)-> 新しい（大きい）の順番
     * 同 -> 名前順
     */
    public int compare(Object m1, Object m2) {
        FamilyNode member1 = (FamilyNode) m1;
        FamilyNode member2 = (FamilyNode) m2;
        // Ties on time are broken by path and never return 0: the greater path gives 1 and
        // anything else -1, so compare(x, x) is -1. Example: equal times with paths "/a" and "/b"
        // give -1, placing "/a" first.
        if (member1.getLastModified() == member2.getLastModified()) {
            if (member1.getCanonicalPath().compareTo(member2.getCanonicalPath()) >
                0) {
                return 1;
            } else {
                return -1;
            }
        } else if (member1.getLastModified() < member2.getLastModified()) {
            return -1;
        } else if (member1.getLastModified() > member2.getLastModified()) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isOlderThan(FamilyNode member) {
        // Because compare(x, x) is -1, a node counts as older than itself.
        if (compare(this, member) < 0) {
            return true;
        } else {
            return false;
        }
    }

    public Element getXMLElement(Document document) {
        Element result = document.createElement("version");
        result.setAttribute("filename", getCanonicalPath());
        result.setAttribute("type", "raw");
        if (isPatchFile()) {
            result.setAttribute("type", "patch");
        }
        // Written from the file's current timestamp, which diet and restore set to the stored
        // time.
        result.setAttribute("lastModified",
                            Long.toString(getFile().lastModified()));
        // Each export runs a fresh diff against the parent through getResemblance.
        result.setAttribute("resemble",
                            Integer.toString(getResemblance()));
        FamilyNode[] array = getChildren();
        for (int i = 0; i < array.length; i++) {
            result.appendChild(array[i].getXMLElement(document));
        }
        return result;
    }

    /**
     * 子をDietする
     */
    protected void dietChildren() {
        FamilyNode[] array = getChildren();
        for (int i = 0; i < array.length; i++) {
            FamilyNode child = array[i];
            // Leaf children are skipped, so a node without children is never turned into a patch
            // by diet.
            if (child.getChildren().length == 0) {
                continue;
            }
            child.diet();
        }
    }

    /**
     * 自分を中心にパッチ式ダイエットをかける
     */
    public void diet() {

        //特に、自分がpatchFileであるならば、なにもしない
        if (isPatchFile()) {
            return;
        }

        //子があれば，子もdiet()してあげて，独立させる
        dietChildren();

        //自分がRootもしくは親がRootであったら、なにもしない
        if ( (getParent() == null) || (getParent() == getRoot())) {
            // Direct children of the root stay full files, since the root has no file to patch
            // against.
            return;
        }

        //親がすでにpatchファイルなら、何もしない
        if (getParentFamilyNode().isPatchFile()) {
            // Children were patched above while this file was still full text; a patch parent is
            // skipped because the new patch would be taken against the parent's patch text rather
            // than its content.
            return;
        }

        //親との差分からpatchファイルを作成する
        Diff diff = new Diff();
        try {
            File patch = new File(new StringBuffer(
                    getCanonicalPath()).append(".patch").
                                  toString());
            diff.createPatch(getParentFamilyNode().getFile(),
                             getFile(), patch);
            // The patch takes the original's timestamp so ordering and a later restore keep the
            // same time.
            patch.setLastModified(getLastModified());
            patchFlag_ = true;
            // The full file is deleted and the node now refers to the patch.
            getFile().delete();
            file_ = patch;
            path = null;
        } catch (FileNotFoundException ex) {
            System.out.println("ファイルがみつかりません");
        } catch (IOException ex) {
            // createPatchが失敗を表示済み．元のファイルは消さずに残す
        }
    }

    public void restore() {
        if (isPatchFile()) {
            // ファイルの復元とfile_の書き換え（".patch"を取り除く）
            Diff diff = new Diff();
            // Drops the trailing ".patch" (six characters) that diet appended.
            File newfile = new File(getCanonicalPath().substring(0,
                    getCanonicalPath().length() - 6));
            // The parent must already be a full file; restore handles a node before its children,
            // so starting from the root rebuilds each level after the one above it.
            try {
                diff.patch(getParentFamilyNode().getFile(), newfile,
                                 getFile());
            } catch (IOException ex) {
                // パッチが当たらなければパッチファイルを残し，子も復元しない
                return;
            }
            newfile.setLastModified(getLastModified());
            file_.delete();
            file_ = newfile;
            path = null;
            setPatchFlag(false);
        }

        // 子のrestore()を呼ぶ
        FamilyNode[] array = getChildren();
        for (int i = 0; i < array.length; i++) {
            FamilyNode child = array[i];
            if (child.getChildren().length == 0) {
                continue;
            }
            child.restore();
        }
    }

    public long getLastModified() {
        return LastModified_;
    }

    public void setLastModified(long lastModified_) {
        this.LastModified_ = lastModified_;
    }

    public String toString() {
        return getCanonicalPath();
    }

    public int getResemblance() {
        // Direct children of the root see a parent with no file and get DIFFERENT without running
        // diff.
        if (((FamilyNode) getParent()).getFile() != null) {
            try {
                return Diff.getDifference(((FamilyNode) getParent()).getFile(),
                                          getFile());
            } catch (FileNotFoundException e) {} catch (IOException e2) {}
        }
        return Diff.DIFFERENT;
    }

    public void add(MutableTreeNode node) {
        super.add(node);
    }

}
