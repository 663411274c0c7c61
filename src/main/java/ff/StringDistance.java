/*
 * Levenshtein distance between two strings, used by Diff.IsResemble to compare file names and by
 * FileFamily.test to count near-identical paths.
 */
package ff;

/**
 * 文字列間の距離
 */
public class StringDistance {

    /**
     * レーベンシュタイン距離（挿入・削除・置換をそれぞれ1とする）
     */
    public static int LD(String s, String t) {
        int[][] d = new int[s.length() + 1][t.length() + 1];
        for (int i = 0; i <= s.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= t.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= s.length(); i++) {
            for (int j = 1; j <= t.length(); j++) {
                int cost = (s.charAt(i - 1) == t.charAt(j - 1)) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1),
                                   d[i - 1][j - 1] + cost);
            }
        }
        return d[s.length()][t.length()];
    }
}
