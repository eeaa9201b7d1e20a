/*
 * Lists console message types and reads them from one-letter codes. Letters are case-sensitive,
 * and anything unmatched, such as 'E', gives NOTYPE. Text form is lowercase.
 */
package basicElement.console;

public enum ConsoleMessageType {
    ERROR,WARNING,INFO,COMMAND,DEBUG, NOTYPE;

    public static ConsoleMessageType parse(char c) {
        switch (c) {
            case 'e':
                return ERROR;
            case 'w':
                return WARNING;
            case 'i':
                return INFO;
            case 'c':
                return COMMAND;
            case 'd':
                return DEBUG;
            default:
                return NOTYPE;
        }
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    /**
     * Counts every constant, NOTYPE included, so it returns 6.
     */
    public static int length(){
        return ConsoleMessageType.values().length;
    }
}
