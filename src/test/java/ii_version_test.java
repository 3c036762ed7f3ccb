/*
 * Checks that version_b writes VERSION_SRVC.TXT under I/TMP of z.os_drive_s for the arguments
 * version, VERSION, and returns false without writing when given a lone VERSION or a wrong second
 * word.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ii_version_test
{
  @TempDir Path drive;

  @Test
  void version_version_writes_the_version_file() throws Exception
  {
    Path tmp = Files.createDirectories(drive.resolve("I").resolve("TMP"));
    ii_z_l z = new ii_z_l("SRVC");
    z.os_drive_s = drive.toString();
    assertFalse(ii_version_l.version_b(new String[] { "VERSION" }, z));
    assertFalse(ii_version_l.version_b(new String[] { "VERSION", "X" }, z));
    assertFalse(Files.exists(tmp.resolve("VERSION_SRVC.TXT")));
    assertTrue(ii_version_l.version_b(new String[] { "version", "VERSION" }, z));
    assertEquals("10\t1", Files.readString(tmp.resolve("VERSION_SRVC.TXT")).strip());
  }
}
