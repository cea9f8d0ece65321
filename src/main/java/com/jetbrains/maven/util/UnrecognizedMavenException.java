/*
 * A checked exception thrown when a directory cannot be recognized as a Maven installation or its
 * version cannot be determined.
 */
package com.jetbrains.maven.util;

public class UnrecognizedMavenException extends Exception {
  public UnrecognizedMavenException() {
  }

  public UnrecognizedMavenException(final String message) {
    super(message);
  }

  public UnrecognizedMavenException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public UnrecognizedMavenException(final Throwable cause) {
    super(cause);
  }
}
