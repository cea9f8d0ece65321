/*
 * Builds a MavenDescriptor from the directory given as the only argument and prints its version,
 * launcher class name and each boot JAR, one per line.
 */
import java.io.File;

import com.jetbrains.maven.util.MavenDescriptor;
import com.jetbrains.maven.util.UnrecognizedMavenException;

/**
 * Prints the version, launcher class and boot JARs of the Maven installation named on the command line.
 * Run from the project's root after building: java -cp target/classes example/DescribeMaven.java MAVEN_HOME
 */
public class DescribeMaven {
  public static void main(final String[] args) {
    if (args.length != 1) {
      System.err.println("Usage: java -cp target/classes example/DescribeMaven.java MAVEN_HOME");
      // Status 2 marks a usage error and 1 a directory that create rejects; exiting here also
      // keeps args[0] from being read when it is absent.
      System.exit(2);
    }
    try {
      final MavenDescriptor descriptor = MavenDescriptor.create(new File(args[0]));
      System.out.println("Version: " + descriptor.getVersion());
      System.out.println("Launcher: " + descriptor.getLauncherClassName());
      for (File jar : descriptor.getBootJars()) {
        System.out.println("Boot JAR: " + jar);
      }
    }
    catch (UnrecognizedMavenException e) {
      System.out.println(e.getMessage());
      System.exit(1);
    }
  }
}
