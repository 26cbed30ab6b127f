/*
 * A source that looks up suggestion names by membership, by index and by position.
 */
package com.renratro.android.obfuscated;

public interface SearchSuggestionSource {
  boolean containsName(String name);
  int indexOfName(String name);
  String getNameAt(int location);
}
