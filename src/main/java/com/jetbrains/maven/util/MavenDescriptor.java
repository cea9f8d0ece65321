/*
 * Describes one Maven installation found in a home directory. The static factory loads the JARs
 * under lib into a separate class loader only to read maven-core's pom.properties. It turns that
 * file's version property into a MavenVersion, then recursively collects the boot JARs from a
 * directory chosen by that version. The resulting instance is immutable and answers which launcher
 * class to start and which JARs belong on its class path.
 */
package com.jetbrains.maven.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Represent individual Maven installation (its version and boot JARs).
 */
public class MavenDescriptor {

  private static final String LAUNCHER2 = "org.codehaus.classworlds.Launcher";
  private static final String LAUNCHER3 = "org.codehaus.plexus.classworlds.launcher.Launcher";

  private static final MavenVersion MAVEN_2_0_6_VERSION = new MavenVersion("2.0.6");

  private static final String PROPERTIES_PATH = "META-INF/maven/org.apache.maven/maven-core/pom.properties";

  @NotNull private final MavenVersion myVersion;
  @NotNull private final Collection<File> myBootJars;

  /**
   * Creates {@link MavenDescriptor}.
   *
   * @param mavenHome Maven installation directory.
   * @return Created <code>MavenDescriptor</code>.
   * @throws UnrecognizedMavenException If given <code>mavenHome</code> is not a <code>File</code> pointing to a directory or
   *   it does not contain a folder <code>lib</code> which contains necessary Maven core JARs.
   */
  public static MavenDescriptor create(@NotNull final File mavenHome) throws UnrecognizedMavenException {
    if (!mavenHome.isDirectory())
      throw new UnrecognizedMavenException("Cannot locate Maven: " + mavenHome + " doesn't exist or not a directory");

    // A null parent keeps lookups off the application class path, so the properties can come only
    // from this installation's lib JARs or the bootstrap loader. A missing lib yields no URLs and
    // ends in the missing-resource error below.
    final URLClassLoader cl = new URLClassLoader(convertToURLs(collectJars(new File(mavenHome, "lib"))), null);
    final Properties mavenCoreProps = new Properties();
    try {
      // The loader and the stream are closed even when reading fails; an I/O error becomes
      // unchecked, not UnrecognizedMavenException.
      try {
        final InputStream stream = cl.getResourceAsStream(PROPERTIES_PATH);
        if (stream == null)
          throw new UnrecognizedMavenException("Unrecognized Maven installation: it doesn't contain required resources");

        try {
          mavenCoreProps.load(stream);
        }
        finally {
          stream.close();
        }
      }
      finally {
        cl.close();
      }
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }

    String version = mavenCoreProps.getProperty("version");
    if (version == null)
      throw new UnrecognizedMavenException("Unrecognized Maven installation: couldn't determine Maven version");

    MavenVersion mavenVersion;
    try {
      // A first part that is not a number, as in x.1, is reported as an unrecognized installation
      // rather than as an IllegalArgumentException.
      mavenVersion = new MavenVersion(version);
    }
    catch (IllegalArgumentException e) {
      throw new UnrecognizedMavenException(e.getMessage(), e);
    }

    // If the chosen boot directory does not exist, the descriptor gets an empty boot JAR list
    // instead of failing.
    return new MavenDescriptor(mavenVersion, collectJars(getBootJarDir(mavenHome, mavenVersion)));
  }

  @NotNull
  public MavenVersion getVersion() {
    return myVersion;
  }

  @NotNull
  public String getLauncherClassName() {
    // Only major version 2 uses the classworlds launcher; every other major, including 3 and
    // later, gets the plexus one.
    return myVersion.getMajorVersion() == 2 ? LAUNCHER2 : LAUNCHER3;
  }

  @NotNull
  public Collection<File> getBootJars() {
    return myBootJars;
  }

  private MavenDescriptor(@NotNull final MavenVersion version, @NotNull final Collection<File> bootJars) {
    myVersion = version;
    myBootJars = bootJars;
  }

  private static Collection<File> collectJars(final File dir) {
    ArrayList<File> result = new ArrayList<File>();
    collectJarsRec(dir, result);
    // A read-only view, so callers of getBootJars cannot change the descriptor's list.
    return Collections.unmodifiableCollection(result);
  }

  private static void collectJarsRec(final File dir, final Collection<File> result) {
    // Files match on a case-insensitive .jar suffix; each directory's own JARs are added before
    // those of its subdirectories, walked depth-first.
    final File[] jars = dir.listFiles(new FileFilter() {
      public boolean accept(final File pathname) {
        return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".jar");
      }
    });
    // listFiles returns null when dir is not a directory or cannot be read, which is treated as
    // holding nothing.
    if (jars != null)
      result.addAll(Arrays.asList(jars));

    final File[] subdirs = dir.listFiles(new FileFilter() {
      public boolean accept(final File pathname) {
        return pathname.isDirectory();
      }
    });
    if (subdirs != null) {
      for (File subdir : subdirs) {
        collectJarsRec(subdir, result);
      }
    }
  }

  private static URL[] convertToURLs(@NotNull final Collection<File> jars) {
    final ArrayList<URL> urls = new ArrayList<URL>(jars.size());
    for (File jar : jars) {
      try {
        // A file whose URL cannot be formed is left out, so the array may be shorter than the
        // input.
        urls.add(jar.toURI().toURL());
      }
      catch (MalformedURLException e) {
        // ignore
      }
    }
    return urls.toArray(new URL[urls.size()]);
  }

  private static File getBootJarDir(final File mavenHome, final MavenVersion mavenVersion) {
    // Example: 2.0.5 compares below 2.0.6, giving core; 2.0.6 and 3.0.4 give boot.
    return new File(mavenHome, mavenVersion.compareTo(MAVEN_2_0_6_VERSION) < 0 ? "core" : "boot");
  }
}
