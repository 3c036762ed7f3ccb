/*
 * Checks that ixroot_l prints its command line and exits while the started shell command still
 * runs. The marker file is absent when ixroot_l has exited and appears later, within 15 seconds of
 * polling.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ixroot_test
{
  @TempDir Path folder;

  @Test
  void starts_the_program_without_waiting() throws Exception
  {
    Path done = folder.resolve("done");
    Process root = test_program_l.java_n("ixroot_l", "sh", "-c", "sleep 4; touch " + done)
                   .redirectErrorStream(true).start();
    String out = new String(root.getInputStream().readAllBytes());
    assertTrue(root.waitFor(30, TimeUnit.SECONDS));
    assertEquals("I?ROOT??.EXE sh -c sleep 4; touch " + done + " ", out.strip() + " ");
    assertFalse(Files.exists(done));
    for (int i = 0; 150 > i && !Files.exists(done); i++) Thread.sleep(100);
    assertTrue(Files.exists(done));
  }
}
