/*
 * Empty class in the lyric conversion package, with no members.
 */
package lyric.convert;

public class LyricStub {
}
