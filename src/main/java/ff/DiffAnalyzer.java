/*
 * Tallies changed, deleted and added lines in context-format diff output by handing each line to
 * the current State, which bumps a counter here and returns the State for the next line.
 */
package ff;

import java.util.Vector;

/**
 * Diffで出力された文字列を解析し，
 * 変化，追加，削除を行数で取得
 */
public class DiffAnalyzer {

    public static void main(String[] args) {
    }

    int oldchange_; //!
    int delete_; //-
    int newchange_; //!
    int add_; //+

    public void analyze(Vector text) {
        State state = new OldFileState(this);
        // Starts at index 2 to skip the two header lines naming the compared files; counters keep
        // adding up over repeated calls.
        for (int i = 2; i < text.size(); i++) {
            state = state.analyze( (String) text.elementAt(i));
        }
    }

    public int getChangeLinesOld() {
        return oldchange_;
    }
    public int getChangeLinesNew() {
        return newchange_;
    }
    public int getAddLines() {
        return add_;
    }
    public int getDeleteLines() {
        return delete_;
    }

    public void ChangeLinesOldIncrement() {
        oldchange_++;
    }
    public void ChangeLinesNewIncrement() {
        newchange_++;
    }
    public void AddLinesIncrement() {
        add_++;
    }
    public void DeleteLinesIncrement() {
        delete_++;
    }
}
