/*
 * Reads lines of a hunk's new-file section, counting "! " lines as changed and "+ " lines as
 * added.
 */
package ff;

class NewFileState extends State {

    public NewFileState(DiffAnalyzer analyzer) {
        super(analyzer);
    }

    public State analyze(String text) {
        if (text.indexOf("! ") == 0) {
            analyzer_.ChangeLinesNewIncrement();
        } else if (text.indexOf("+ ") == 0) {
            analyzer_.AddLinesIncrement();
        }
        return changeState(text);
    }
}
