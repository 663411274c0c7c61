/*
 * Scores how unalike two text files are by running the external diff command in context format,
 * and writes or applies context patches with the diff and patch commands. getDifference counts
 * both files' lines, passes the output of getDiff to a DiffAnalyzer, and turns the old file's
 * changed and deleted lines into a score where 0 means identical and DIFFERENT means nothing is
 * shared. A score above 5000 becomes DIFFERENT unless IsResemble finds the file names alike. Each
 * command's standard output is read line by line through commandExecute and StreamToVector.
 */
package ff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 'diff'実行と出力
 * 'diff'と'patch'がPATH上にインストールされている必要がある
 */
public class Diff {

    /**
     * Highest score, returned for unrelated files; FileFamily.build only accepts a parent whose
     * score is below it.
     */
    static final public int DIFFERENT = 10000;

    /**
     * Prints the scores for two fixed file pairs and ignores any I/O error.
     */
    public static void main(String[] args) {
        try {
            //Verify
            System.out.println(Diff.getDifference(new File(
                            "c:\\XLearner\\conf\\ICDE-SIGMOD2003\\classes01.tex"),
                    new File(
                            "c:\\XLearner\\conf\\ICDE-SIGMOD2003\\classes00.tex")));
            System.out.println(Diff.getDifference(new File(
                            "c:\\XLearner\\todolist.tex"),
                    new File(
                            "c:\\XLearner\\conf\\DBSJ letters\\de.tex~")));
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }

    }


    /**
     * 二つのファイルの差分を取って，それを係数として返す.
     * 実際には，戻り値は separation(dissimilarity)
     * IOExceptionは値の取り出しがうまくいかなかったとき，
     * FileNotFoundExceptionはファイルが存在しないとき
     */
    public static int getDifference(File file1, File file2) throws IOException,
            FileNotFoundException {
        Vector file1list = StreamToVector(new InputStreamReader(new
                FileInputStream(file1)));
        Vector file2list = StreamToVector(new InputStreamReader(new
                FileInputStream(file2)));
        int oldFileLine = file1list.size();
        int newFileLine = file2list.size();
        DiffAnalyzer analyzer = new DiffAnalyzer();
        analyzer.analyze(getDiff(file1, file2));
        //暫定値
        int change = analyzer.getChangeLinesOld();
        int delete = analyzer.getDeleteLines();
        int inheritLine = oldFileLine - change - delete;

        //差異パーセンテージ
        try {
            // The score is 10000 minus the carried-over lines times 20000 divided by the line
            // total of both files. Example: 100 old and 100 new lines with 10 changed and 10
            // deleted leave 80 carried over; 80*20000/200 = 8000, so the score is 2000 and stays
            // under the 5000 threshold.
            if ((DIFFERENT - (inheritLine * 20000 / (newFileLine + oldFileLine))) >
                5000) {
                //閾値5000
                if (!IsResemble(file1.getName(), file2.getName())) {
                    //名前の類似性がない場合
                    return DIFFERENT;
                }
            }
        } //0で割られないように例外処理
        catch (java.lang.ArithmeticException e) {
            return DIFFERENT;
        }
        // Identical files of n lines give 10000 - n*20000/(2n) = 0; files sharing no line give
        // 10000.
        return DIFFERENT - (inheritLine * 20000 / (newFileLine + oldFileLine));
    }

    /**
     * ファイル名の類似度判定
     * レーベンシュタイン距離を使用
     * @param A ファイル名（ベース）
     * @param B ファイル名（比較対象）
     * @return 類似していればtrue
     */
    private static boolean IsResemble(String A, String B) {

        //拡張子とファイル名を分離（変換テーブル参照など影否定しないために）
        String filename1 = new StringTokenizer(A, ".").nextToken(); //ファイル名
        // The name is the text before the first dot and the extension is everything from that dot
        // on, so "a.b.tex" splits into "a" and ".b.tex"; a name without a dot has an empty
        // extension.
        String extension1 = A.substring(filename1.length(), A.length()); //拡張子

        String filename2 = new StringTokenizer(B, ".").nextToken(); //ファイル名
        String extension2 = B.substring(filename2.length(), B.length()); //拡張子

        // Case-insensitive, so ".TEX" and ".tex" match; any other difference in extension makes
        // the names unlike.
        if (!extension1.equalsIgnoreCase(extension2)) {
            //拡張子が違う場合
            return false;
        }

        int len1 = filename1.length();
        int len2 = filename2.length();
        int bairitu = 10000; //検定値（変更可能）
        int max = 0; //検定内容
        //0〜10000に正規化
        if (len1 > len2) {
            // The allowance is the longer length minus two thirds of the shorter, scaled by
            // bairitu so the integer division keeps the fraction. Example: lengths 8 and 6 give
            // 80000 - 40000 = 40000.
            max = len1 * bairitu - len2 * 2 * bairitu / 3;
        } else {
            max = len2 * bairitu - len1 * 2 * bairitu / 3;
        }

        //レーベンシュタイン距離 * bairitu
        if (max < StringDistance.LD(filename1, filename2) * bairitu) {
            // With an allowance of 40000, a StringDistance.LD value of 5 (50000) rejects the pair
            // while 4 (40000) still passes.
            return false;
        }

        return true;
    }

    /**
     * 二つのファイルを比較して，差分を返す.1行毎に返してくる
     * このクラスでダウンキャストするか，解析クラス作るか！
     * diffがインストールされていること．
     */
    private static Vector getDiff(File file1, File file2) throws IOException,
            FileNotFoundException {
        checkFileExists(file1);
        checkFileExists(file2);
        // -c asks for context format, which DiffAnalyzer parses; -b keeps changes in the amount of
        // whitespace from counting as differences.
        String command =
                new StringBuffer("diff -b -c \"").append(file1.getCanonicalPath()).
                append("\" \"").append(file2.getCanonicalPath()).append("\"").
                toString();
        return commandExecute(command);
    }

    /**
     * 二つのファイルからパッチを生成して，指定したファイルに保存
     */
    public void createPatch(File file1, File file2, File patch) throws
            IOException {

        checkFileExists(file1);
        checkFileExists(file2);
        try {
            // No -b here, so the patch keeps whitespace changes and can rebuild the new file
            // exactly.
            String command = new StringBuffer("diff -c \"").append(file1.
                    getCanonicalPath()).
                    append("\" \"").append(file2.getCanonicalPath()).append(
                    "\"").toString();
            Vector result = commandExecute(command);

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < result.size(); i++) {
                buf.append(result.elementAt(i)).append("\n");
            }

            BufferedWriter bufWriter = new BufferedWriter(new
                    OutputStreamWriter(new FileOutputStream(patch)));
            bufWriter.write(buf.toString(), 0, buf.toString().length());
            bufWriter.close();

        } catch (IOException ex) {
            // I/O errors are printed and passed on, so diet keeps the full file.
            System.out.println("createPatchで例外発生");
            throw ex;
        }
    }

    /**
     * コマンドを実行し，その標準出力を1行毎に返す
     */
    private static Vector commandExecute(String command) throws IOException {
        Process process = Runtime.getRuntime().exec(new String[] {"sh", "-c", command});
        Vector lines = StreamToVector(new InputStreamReader(process.getInputStream()));
        try {
            // diffは差分ありで1を返すので，2以上を失敗とする
            if (process.waitFor() > 1) {
                throw new IOException(command);
            }
        } catch (InterruptedException ex) {
            throw new IOException(command);
        }
        return lines;
    }

    /**
     * ストリームを1行毎に読み込んでVectorにする
     */
    public static Vector StreamToVector(InputStreamReader isr) throws
            IOException {
        BufferedReader br = new BufferedReader(isr);
        Vector lines = new Vector();
        String tmp;
        while ((tmp = br.readLine()) != null) {
            // Lines are interned, so equal lines from any read are the same String object; lcs
            // relies on this by comparing with ==.
            lines.addElement(tmp.intern());
        }
        br.close();
        return lines;
    }

    /**
     *ファイル存在チェック
     */
    public static void checkFileExists(File file) throws FileNotFoundException {
        try {
            if (!file.exists()) {
                System.out.println(new StringBuffer("例外：").append(file.
                        getCanonicalPath()).append("が見つかりません").toString());
                throw new FileNotFoundException();
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it is caught first and
            // rethrown to reach the caller.
            throw ex;
        } catch (IOException ex) {
            System.out.println("checkFileExistsで例外発生");
        }
    }

    /**
     *ファイルにパッチを適用
     */
    public void patch(File original, File newfile, File patch) throws IOException {
        try {
            // patch reads the original and the context patch and writes the result to newfile,
            // leaving the original in place. A hunk that does not apply ends patch with 1, which
            // counts as failure here.
            String command = new StringBuffer("patch -c --output=\"").append(
                    newfile.getCanonicalPath()).
                    append("\" \"").append(original.getCanonicalPath()).append(
                    "\" \"").
                    append(patch.getCanonicalPath()).
                    append("\" || exit 2").toString();
            commandExecute(command);
        } catch (IOException ex) {
            System.out.println("patchで例外発生");
            throw ex;
        }
    }

    /**
     * Length of the longest common subsequence of two lists, by dynamic programming where
     * table[i][j] covers the first i items of x and the first j of y. Example: lines A B C against
     * A C give 2.
     */
    private static int lcs(List x, List y) {
        int[][] table = new int[x.size() + 1][y.size() + 1];
        for (int j = 0; j <= x.size(); j++) {
            table[j][0] = 0;
        }
        for (int i = 0; i <= y.size(); i++) {
            table[0][i] = 0;
        }
        for (int i = 1; i <= x.size(); i++) {
            for (int j = 1; j <= y.size(); j++) {
                // Elements match only when they are the same object, which holds for equal
                // interned lines from StreamToVector.
                if (x.get(i - 1) == y.get(j - 1)) {
                    table[i][j] = table[i - 1][j - 1] + 1;
                } else {
                    table[i][j] = table[i - 1][j] >
                                  table[i][j - 1] ? table[i - 1][j] : table[i][
                            j - 1];
                }
            }
        }
        return table[x.size()][y.size()];
    }
}
