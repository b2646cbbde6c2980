/* Stand-in for the B4A runtime: regular expressions. */
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
	public static String[] Split(String pattern, String text) {
		return Pattern.compile(pattern).split(text);
	}

	public static MatcherWrapper Matcher(String pattern, String text) {
		return new MatcherWrapper(Pattern.compile(pattern).matcher(text));
	}

	public static class MatcherWrapper {
		private final java.util.regex.Matcher m;

		MatcherWrapper(java.util.regex.Matcher m) {
			this.m = m;
		}

		public boolean Find() {
			return m.find();
		}

		public String getMatch() {
			return m.group();
		}
	}
}
