import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Starts a program of the build as a user starts it: java -cp "target/classes:target/lib/*" ... */
class test_program_l
{
  static ProcessBuilder java_n(String class_s, String... p)
  {
    ArrayList<String> command_nx = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp",
        "target/classes" + File.pathSeparator + "target/lib/*", class_s));
    command_nx.addAll(Arrays.asList(p));
    return new ProcessBuilder(command_nx);
  }
}
