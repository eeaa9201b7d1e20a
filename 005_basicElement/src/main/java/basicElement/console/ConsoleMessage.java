/*
 * Holds one console line: the constructor prefixes the message with the local time as [HH:MM:SS],
 * for example "[09:05:03] done", and toString puts the type's uppercase constant name before that.
 */
package basicElement.console;

import java.time.LocalDateTime;

public class ConsoleMessage {
    public String text;
    ConsoleMessageType type;
    public ConsoleMessage(String message, ConsoleMessageType type){
        this.type = type;
        LocalDateTime now = LocalDateTime.now();
        int hour = now.getHour();
        int minute = now.getMinute();
        int second = now.getSecond();
        String nowString = String.format("[%02d:%02d:%02d]", hour, minute, second);
        text = nowString + " " + message;
    }

    public ConsoleMessageType getType(){
        return type;
    }

    @Override
    public String toString() {
        // Uses name() rather than the enum's toString, so the type shows in uppercase here.
        return type.name() + " " + text;
    }
}
