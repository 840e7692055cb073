/*
 * Collects appended text and hands it out in chunks counted in Unicode code points. It keeps a
 * read position so that a surrogate pair is never split across two reads.
 */
package com.galdarex.fishes.ui.ai;

final class CodePointBuffer {

  private final StringBuilder buffer = new StringBuilder();
  private int position;

  /**
   * Each loop pass consumes one code point: a char, or a high surrogate plus its low surrogate.
   * For example, with buffer "a😀b" and position 0, readCodePoints(2) returns "a😀" and leaves
   * position at 3. A high surrogate not followed by a low one is taken alone.
   */
  String readCodePoints(int maxCodePoints) {
    final int start = position;
    for (int end = 0; end < maxCodePoints && position < buffer.length(); end++) {
      if (Character.isHighSurrogate(buffer.charAt(position++))) {
        if (position == buffer.length()) {
          // High surrogate at the end without its pair; leave it unread.
          position--;
          break;
        } else if (Character.isLowSurrogate(buffer.charAt(position))) {
          position++;
        }
      }
    }
    return buffer.substring(start, position);
  }

  /**
   * Turns a trailing high surrogate, which readCodePoints would otherwise hold back indefinitely,
   * into U+FFFD so that it can be read.
   */
  void replaceDanglingSurrogate() {
    if (buffer.length() > 0 && Character.isHighSurrogate(buffer.charAt(buffer.length() - 1))) {
      buffer.setCharAt(buffer.length() - 1, '\uFFFD');
    }
  }

  String consumed() {
    return buffer.substring(0, position);
  }

  void append(String text) {
    if (text != null) {
      buffer.append(text);
    }
  }

  /**
   * Counts UTF-16 chars, not code points.
   */
  int remaining() {
    return buffer.length() - position; 
  }

  boolean hasRemaining() {
    return position < buffer.length();
  }
}
