/*
 * Base of the diff-line states: changeState switches to the old section on a line starting "***",
 * hunk separators included, and to the new section on "---"; other lines keep the current state.
 */
package ff;

abstract class State {
    protected DiffAnalyzer analyzer_ = null;

    public State(DiffAnalyzer analyzer) {
        analyzer_ = analyzer;
    }

    public abstract State analyze(String text);

    protected State changeState(String text) {
        if (text.length() < 3) {
            return this;
        }
        if (text.indexOf("***") == 0) {
            return new OldFileState(analyzer_);
        }
        if (text.indexOf("---") == 0) {
            return new NewFileState(analyzer_);
        }
        return this;
    }
}
