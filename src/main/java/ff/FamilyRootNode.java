/*
 * Top of the family tree, standing for no file: it has no parent, an empty path, time 0 and is
 * never a patch, so every member counts as newer and diet and restore pass through it. It is
 * written as the "project" element that FileFamily.attachXML looks for.
 */
package ff;

import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FamilyRootNode extends FamilyNode {

    public static void main(String[] args) {}

    /**
     * 常に０
     * @return 0
     */
    public long getLastModified() {
        return 0;
    }

    /**
     * 常にtrue
     */
    public boolean isOlderThan(FamilyNode member) {
        return true;
    }

    public boolean isPatchFile() {
        return false;
    }
    /**
     * Setters are ignored so the root's fixed values never change.
     */
    public void setLastModified(long LastModified_) {}
    public void setPatchFlag(boolean flag) {}

    public String getCanonicalPath() {
        return "";
    }

    public Element getXMLElement(Document document) {
        Element result = document.createElement("project");
        FamilyNode[] array = getChildren();
        for (int i = 0; i < array.length; i++) {
            result.appendChild(array[i].getXMLElement(document));
        }
        return result;
    }

    public FamilyNode getParentFamilyNode() {
        return null;
    }

    public TreeNode getParent() {
        return null;
    }

    public String toString() {
        return "ProjectRoot";
    }


    public int getResemblance() {
        //親はいない
        return Diff.DIFFERENT;
    }
}
