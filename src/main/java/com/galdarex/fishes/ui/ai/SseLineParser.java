/*
 * Turns a server-sent event stream, fed line by line in arrival order, into one string per event.
 * The only state is the data of the event still open, so one parser must serve one stream: "data:
 * a", "data:b" and then "" return null, null and "a\nb".
 */
package com.galdarex.fishes.ui.ai;

/**
 * Reads a text/event-stream one line at a time, as AiStreamClient feeds it. "data:" lines of one
 * event are joined with "\n" (one space after the colon is dropped); the blank line that ends the
 * event returns the joined data. Comment lines (":") and the other fields (event, id, retry) carry
 * no data and are skipped.
 */
final class SseLineParser {
    private StringBuilder data;

    /**
     * @return the data of the event this line ends, or null while no event is complete
     */
    String parseLine(String line) {
        if (line.isEmpty()) {
            // A blank line with nothing gathered, such as a second blank line in a row, ends no
            // event.
            if (data == null) return null;
            String event = data.toString();
            data = null;
            return event;
        }
        if (line.startsWith(":")) return null;
        int colon = line.indexOf(':');
        String field = colon < 0 ? line : line.substring(0, colon);
        if (!"data".equals(field)) return null;
        String value = colon < 0 ? "" : line.substring(colon + 1);
        if (value.startsWith(" ")) value = value.substring(1);
        if (data == null) {
            data = new StringBuilder(value);
        } else {
            data.append('\n').append(value);
        }
        return null;
    }
}
