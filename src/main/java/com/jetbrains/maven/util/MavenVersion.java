/*
 * Holds a Maven version as its dot-separated parts plus the first part parsed as the major number,
 * which must be an integer or construction fails. Ordering compares parts pairwise, while equality
 * and hashing use the exact part strings.
 */
package com.jetbrains.maven.util;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MavenVersion implements Comparable<MavenVersion> {

  @NotNull private final String[] myVersionParts;
  private final int myMajorVersion;

  public MavenVersion(@NotNull final String version) {
    myVersionParts = version.split("\\.");
    try {
      myMajorVersion = Integer.parseInt(myVersionParts[0]);
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("Unrecognized Maven version: " + version);
    }
  }

  public int getMajorVersion() {
    return myMajorVersion;
  }

  public int compareTo(final MavenVersion o) {
    // When the common prefix is equal, the version with more parts is greater, so 2.0 sorts before
    // 2.0.1.
    for (int i=0; i<Math.min(myVersionParts.length, o.myVersionParts.length); i++) {
      final int r = compareStringsAsNumbers(myVersionParts[i], o.myVersionParts[i]);
      if (r != 0)
        return r;
    }

    return myVersionParts.length - o.myVersionParts.length;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    MavenVersion that = (MavenVersion)o;

    if (!Arrays.equals(myVersionParts, that.myVersionParts))
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(myVersionParts);
  }

  @Override
  @NotNull
  public String toString() {
    // split drops trailing empty parts, so a version given as 3.0. prints as 3.0.
    StringBuilder sb = new StringBuilder();
    for (int i=0; i<myVersionParts.length; i++) {
      sb.append(myVersionParts[i]);
      if (i < myVersionParts.length - 1)
        sb.append('.');
    }
    return sb.toString();
  }

  private int compareStringsAsNumbers(@Nullable final String s1, @Nullable final String s2) {
    if (s1 == null & s2 == null)
      return 0;

    if (s1 == null)
      return -1;

    if (s2 == null)
      return 1;

    final int i1;
    final int i2;
    try {
      // Both parts must parse as integers. 10 against 9 gives 1, but 0-alpha against 0 falls back
      // to string order.
      i1 = Integer.parseInt(s1);
      i2 = Integer.parseInt(s2);
    }
    catch (NumberFormatException e) {
      // non-numeric parts are compared as strings
      return s1.compareTo(s2);
    }

    return i1 - i2;
  }
}
