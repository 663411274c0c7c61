/*
 * Groups the files under a directory into families of versions. The constructor loads the allowed
 * extensions, findFamily collects matching files into memberList_, and build hangs each unparented
 * member under its most similar older member or under root_. attachXML rebuilds root_ and
 * memberList_ from a saved XML tree, outputXML writes the tree back, and diet and restore turn it
 * into patches or back into full files. Calling attachXML before build keeps saved links, since
 * build skips members that already have a parent.
 */
package ff;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileFamily {
    /**
     * Charset used both to read the XML in attachXML and to write it through getTransformer.
     */
    private static String ENCODING = "Shift_JIS";

    private FamilyNode root_ = new FamilyRootNode();
    FileFilter filter = new ExtensionFileFilter();
    /**
     * Set of FamilyNode keyed by canonical path through FamilyNode.equals and hashCode, so a file
     * is registered once; null throws NullPointerException and any other type ClassCastException.
     */
    private Set memberList_ = new HashSet() {
        public boolean add(Object o) {
            if (o == null) {
                throw new NullPointerException();
            }
            // FamilyNode以外はClassCastExceptionで拒否
            FamilyNode e = (FamilyNode) o;
            return super.add(o);
        }
    };

    public FileFamily() {
        ExtensionFileFilter tempfilter = (ExtensionFileFilter) filter;
        try {
            //拡張子リストファイルからファイル名を読み込む
            List list = Diff.StreamToVector(new InputStreamReader(new
                    FileInputStream(
                    "extention.txt")));
            //拡張子リストに書き込む
            for (int i = 0; i < list.size(); i++) {
                //通常時+_tmpファイル（emacs用）
                String ext = (String) list.get(i);
                // Each extension is also registered with a trailing "~", so backup copies such as
                // "x.tex~" are collected; without extention.txt nothing is registered and the
                // filter accepts only directories.
                tempfilter.addExtension(ext);
                tempfilter.addExtension(ext + "~");
            }
            //読み込み終了
        } catch (FileNotFoundException ex) {
            System.out.println("拡張子リストファイルがありません");
        } catch (IOException ex) {
            System.out.println("拡張子リストファイルがよみこめません");
        }

    }

    /**
     *XMLファイルを読み込んで再構成する．存在しないファイルをとり除く
     *存在しないファイルがある場合はwarning
     */
    public void attachXML(File xmlfile) throws FileNotFoundException {
        try {
            // A fresh root replaces the tree but memberList_ is kept, so a file already in it is
            // left out of the new tree together with its saved children.
            root_ = new FamilyRootNode();

            DOMResult domresult = new DOMResult();
            Transformer transformer = getTransformer();

            transformer.transform(
                    new StreamSource(new InputStreamReader(
                    new FileInputStream(xmlfile), ENCODING)),
                    domresult
                    );
            Document document = (Document) domresult.getNode();

            NodeList list = document.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node n = list.item(i);
                // Only the first "project" element is used; without one the tree stays empty.
                if (n.getNodeName().equals("project")) {
                    addTree(n, getRootNode());
                    return;
                }
            }
        } catch (TransformerException ex) {
            System.out.println(ex.getMessageAndLocation());
        } catch (FileNotFoundException ex) {
            throw new FileNotFoundException("XMLファイルが存在しません");
        } catch (UnsupportedEncodingException ex1) {}
    }

    /**
     * XMLノードを再帰的にFamilyNodeの木構造たどり，FileFamilyに登録する
     */
    private void addTree(Node node, FamilyNode parent) {
        if (parent == null) {
            throw new NullPointerException();
        }
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (!n.getNodeName().equalsIgnoreCase("version")) {
                continue;
            }

            Element el = (Element) n;
            String filename = el.getAttribute("filename");
            FamilyNode child = new FamilyNode(new File(filename));
            if (el.getAttribute("type").equals("patch")) {
                child.setPatchFlag(true);
            }
            // The stored time comes from the XML, not from the file, so ordering matches the saved
            // state.
            child.setLastModified(Long.parseLong(el.getAttribute("lastModified")));

            if ( !child.getFile().exists()) {
                System.out.println("warning : " + child.getCanonicalPath()+
                                   "が存在しません。Treeより削除します");
                // A missing file is dropped but its saved children are attached to the current
                // parent. Example: project, a, b with a gone leaves b directly under the project.
                addTree(n, parent);
                continue;
            }

            if (memberList_.add(child)) {
                if (parent != null) {
                    parent.add(child);
                }
                addTree(n, child);
            }
        }
    }

    public static void main(String[] args) {
        //単体テスト

        FileFamily builder = new FileFamily();
        try {
            builder.attachXML(new File("C:\\#develop\\ff\\FileFamily.xml"));
        } catch (FileNotFoundException ex) {
            System.out.println("ＸＭＬファイルが存在しませんでした");
        }
        builder.build(new File("C:\\#develop\\ff"));
        try {
            builder.outputXML("C:\\#develop\\ff\\FileFamily.xml");
        } catch (IOException ioe) {

        }
    }

    public FamilyNode getRootNode() {
        return root_;
    }

    /**
     * JAXP attributes set to "" forbid fetching any external DTD or stylesheet; the same
     * transformer parses in attachXML and writes indented Shift_JIS in outputXML.
     */
    protected Transformer getTransformer() throws TransformerException {
        TransformerFactory tf = TransformerFactory.newInstance();
        // 外部DTD・外部スタイルシートへのアクセスを禁止
        tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
        transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        return transformer;
    }

    public void outputXML(String Filename) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().
                    newDocumentBuilder().
                    newDocument();
            doc.appendChild(getRootNode().getXMLElement(doc));

            Transformer transformer = getTransformer();
            transformer.transform(new DOMSource(doc),
                                  new StreamResult(
                    new File(Filename)));

        } catch (TransformerException e) {
            throw new IOException();
        } catch (ParserConfigurationException e) {
            throw new IOException();
        }
    }

    private void findFamily(File file) {
        FamilyNode member = new FamilyNode(file);
        if (file.isDirectory()) {
            // The filter lets every directory through, so recursion reaches all subdirectories;
            // only files with a registered extension are added, never directories.
            File[] list = file.listFiles(filter);
            for (int i = 0; list != null && i < list.length; i++) {
                findFamily(list[i]);
            }
        } else {
            memberList_.add(member);
        }
    }

    //このサイズのFamilyNodeの木にダイエットをかける
    public void diet() {
        getRootNode().diet();
    }

    public void restore() {
        getRootNode().restore();
    }

    //このサイズのFamilyNodeの木をつくります。すでにあるやつを削除してから登録なさい。
    public void build(File file) {
        // Each pair of members is diffed at most once, so n files cost up to n*(n-1)/2 runs of
        // diff.
        findFamily(file);
        Iterator i = memberList_.iterator();
        while (i.hasNext()) {
            FamilyNode child = (FamilyNode) i.next();
            // Members already linked, by attachXML or an earlier build, keep their parent.
            if (child.getParent() != null) {
                //すでに親が決まっているなら何もしない
                continue;
            }

            int difference = Diff.DIFFERENT;
            FamilyNode candidacy = null;
            // 先祖を見つけるためのループ
            Iterator j = memberList_.iterator();
            while (j.hasNext()) {
                FamilyNode tmpParent = (FamilyNode) j.next();

                //同一のオブジェクトを比較しない
                if (child.equals(tmpParent)) {
                    continue;
                }
                // 比較対象は古いものだけ
                if ((tmpParent.isOlderThan(child) == false)) {
                    continue;
                }

                int tmpdiff = child.getDifference(tmpParent);
                // The smallest score wins and -1 errors are ignored; on a tie the first found in
                // set order is kept. Example: candidates scoring 3000, 1500 and 1500 pick the
                // first 1500.
                if ((difference > tmpdiff) && tmpdiff != -1) {
                    difference = tmpdiff;
                    candidacy = tmpParent;
                }
            }

            //親になる候補ノードが見つかった場合、採用
            //なければルートの子になる
            if ((candidacy != null) && difference < Diff.DIFFERENT) {
                candidacy.add(child);
            } else {
                root_.add(child);
            }
        }
    }

    /**
     * Counts linked members whose path is exactly two characters longer than the parent's and for
     * which StringDistance.LD returns 2.
     */
    public int test() {
        int result = 0;
        Iterator i = memberList_.iterator();
        while (i.hasNext()) {
            FamilyNode child = (FamilyNode) i.next();
            if (child.getParent() == null) {
                continue;
            }

            String childname = child.getCanonicalPath();
            String parent = ((FamilyNode) child.getParent()).getCanonicalPath();
            if (childname.length() - parent.length() != 2) {
                continue;
            }
            if (StringDistance.LD(childname, parent) != 2) {
                continue;
            }
            result++;
        }
        return result;
    }

    public void clear() {
        getRootNode().removeAllChildren();
        memberList_.clear();
    }
}
