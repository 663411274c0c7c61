/*
 * Reads lines of a hunk's old-file section, counting "! " lines as changed and "- " lines as
 * deleted.
 */
package ff;

class OldFileState extends State {

    public OldFileState(DiffAnalyzer analyzer) {
        super(analyzer);
    }

    public State analyze(String text) {
        if (text.indexOf("! ") == 0) {
            analyzer_.ChangeLinesOldIncrement();
        } else if (text.indexOf("- ") == 0) {
            analyzer_.DeleteLinesIncrement();
        }
        return changeState(text);
    }
}
