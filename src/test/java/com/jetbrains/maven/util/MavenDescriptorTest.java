/*
 * Builds fake Maven homes in a JUnit temporary folder and checks what MavenDescriptor.create
 * derives from them. Each home is a lib/maven-core.jar holding only a pom.properties entry, plus
 * empty files where boot JARs may lie. The tests cover the version, the launcher class, the boot
 * JARs, rejection of non-Maven directories through UnrecognizedMavenException, and that no JAR
 * stays open.
 */
package com.jetbrains.maven.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MavenDescriptorTest {

  /**
   * JUnit makes a fresh root before each test and deletes it afterwards.
   */
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();

  @Test
  public void describesMaven3Home() throws Exception {
    final File home = mavenHome("version=3.8.7\n");
    final File plain = createFile(home, "boot/plexus-classworlds.jar");
    final File nested = createFile(home, "boot/ext/extra.JAR");
    createFile(home, "boot/readme.txt");
    createFile(home, "core/old.jar");

    final MavenDescriptor descriptor = MavenDescriptor.create(home);
    assertEquals(new MavenVersion("3.8.7"), descriptor.getVersion());
    assertEquals("org.codehaus.plexus.classworlds.launcher.Launcher", descriptor.getLauncherClassName());
    // Boot JARs are matched by a .jar suffix in any case, subdirectories included, with plain
    // before nested; readme.txt and everything under core/ are left out.
    assertEquals(Arrays.asList(plain, nested), new ArrayList<File>(descriptor.getBootJars()));
  }

  @Test
  public void takesBootJarsFromCoreBefore206() throws Exception {
    for (String version : new String[]{"2.0.5", "2.0.6"}) {
      final File home = mavenHome("version=" + version + "\n");
      final File core = createFile(home, "core/classworlds.jar");
      final File boot = createFile(home, "boot/classworlds.jar");

      final MavenDescriptor descriptor = MavenDescriptor.create(home);
      assertEquals("org.codehaus.classworlds.Launcher", descriptor.getLauncherClassName());
      // The switch lies between 2.0.5, which reads core/, and 2.0.6, which reads boot/; both
      // versions use the older classworlds launcher.
      assertEquals(Arrays.asList(version.equals("2.0.5") ? core : boot), new ArrayList<File>(descriptor.getBootJars()));
    }
  }

  @Test
  public void refusesWhatIsNotMaven() throws Exception {
    assertUnrecognized(new File(myTemp.getRoot(), "missing"));

    final File noProperties = myTemp.newFolder();
    // A lib JAR whose pom.properties sits under another group does not count as Maven.
    writeJar(new File(noProperties, "lib/other.jar"), "META-INF/maven/org.example/other/pom.properties", "version=1.0\n");
    assertUnrecognized(noProperties);

    // A maven-core properties entry that lacks a version key is rejected as well.
    assertUnrecognized(mavenHome("groupId=org.apache.maven\n"));
  }

  @Test
  public void keepsCauseOfUnparsableVersion() throws Exception {
    // MavenVersion's parse failure must stay reachable as the cause.
    assertTrue(assertUnrecognized(mavenHome("version=beta\n")).getCause() instanceof IllegalArgumentException);
  }

  @Test
  public void closesLibJars() throws Exception {
    MavenDescriptor.create(mavenHome("version=3.8.7\n"));
    final File noProperties = myTemp.newFolder();
    writeJar(new File(noProperties, "lib/other.jar"), "other.txt", "");
    assertUnrecognized(noProperties);

    // Linux-specific: /proc/self/fd holds one link per descriptor this process has open. A link
    // resolving into the temporary folder means create left a JAR open, whether or not it
    // recognized the home.
    for (File fd : new File("/proc/self/fd").listFiles()) {
      final String target = fd.getCanonicalPath();
      assertFalse(target, target.startsWith(myTemp.getRoot().getCanonicalPath()));
    }
  }

  /**
   * Returns the exception for further checks; falling through means create succeeded, which fails
   * the test.
   */
  private static UnrecognizedMavenException assertUnrecognized(final File home) {
    try {
      MavenDescriptor.create(home);
    }
    catch (UnrecognizedMavenException e) {
      return e;
    }
    throw new AssertionError("recognized as Maven: " + home);
  }

  private File mavenHome(final String properties) throws IOException {
    final File home = myTemp.newFolder();
    writeJar(new File(home, "lib/maven-core.jar"), "META-INF/maven/org.apache.maven/maven-core/pom.properties", properties);
    return home;
  }

  private static void writeJar(final File jar, final String entry, final String content) throws IOException {
    jar.getParentFile().mkdirs();
    final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
    try {
      out.putNextEntry(new ZipEntry(entry));
      out.write(content.getBytes("UTF-8"));
    }
    finally {
      out.close();
    }
  }

  private static File createFile(final File dir, final String path) throws IOException {
    final File file = new File(dir, path);
    file.getParentFile().mkdirs();
    // Fails if the file already exists, so each path is created only once per home.
    assertTrue(file.createNewFile());
    return file;
  }
}
