/*
 * Checks MavenVersion: comparison goes part by part, while equality and hashCode use the part
 * text, so "2.0" and "2.00" compare as 0 yet are not equal.
 */
package com.jetbrains.maven.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MavenVersionTest {

  @Test
  public void ordersPartByPart() {
    assertTrue(compare("2.0.10", "2.0.9") > 0);
    // A missing trailing part makes the shorter version lower.
    assertTrue(compare("2.0", "2.0.6") < 0);
    // Expected below zero even though 10 exceeds 9, so a qualified part such as "9-beta" is not
    // compared as the number 9.
    assertTrue(compare("2.10", "2.9-beta") < 0);
    assertEquals(0, compare("2.0", "2.00"));
  }

  @Test
  public void equalsByPartText() {
    assertEquals(new MavenVersion("2.0.6"), new MavenVersion("2.0.6"));
    assertEquals(new MavenVersion("2.0.6").hashCode(), new MavenVersion("2.0.6").hashCode());
    assertFalse(new MavenVersion("2.0").equals(new MavenVersion("2.00")));
    assertEquals("3.0-beta", new MavenVersion("3.0-beta").toString());
  }

  @Test
  public void majorVersionIsFirstPart() {
    assertEquals(3, new MavenVersion("3.0-beta").getMajorVersion());
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesNonNumericMajor() {
    new MavenVersion("beta");
  }

  private static int compare(final String v1, final String v2) {
    return new MavenVersion(v1).compareTo(new MavenVersion(v2));
  }
}
