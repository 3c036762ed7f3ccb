/*
 * Runs the SRVC server in its own JVM, once for the whole class, with I_DRIVE at a prepared folder
 * tree holding two scripts, and waits until port 65432 accepts connections. Each test acts as a
 * client through ii_socket_l.client, whose kind fetches a file, sends one, or runs a script from
 * the server's BAT folder. The client helper sets the request fields on z and opens the database
 * connection once per test instance.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Random;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SRVC started as a user starts it, with I_DRIVE at a folder of its own; the client in this JVM. */
class ixsrvc_test
{
  @TempDir static Path server_drive;
  @TempDir Path client_drive;
  static Process server;
  static Path server_i;

  @BeforeAll
  static void start() throws Exception
  {
    server_i = server_drive.resolve("I");
    Files.createDirectories(server_i.resolve("TMP"));
    Files.createDirectories(server_i.resolve("SHARE1"));
    Files.createDirectories(server_i.resolve("TEST.I/T1/DATA"));
    Path bat = Files.createDirectories(server_i.resolve("TEST.I/BAT"));
    // ok.sh writes its arguments to a file that a test can read, and fail.sh exits with 3 so the
    // command error report can be checked.
    Files.writeString(bat.resolve("ok.sh"), "#!/bin/sh\necho \"$@\" > " + server_i.resolve("TMP/args") + "\n");
    Files.writeString(bat.resolve("fail.sh"), "#!/bin/sh\nexit 3\n");
    bat.resolve("ok.sh").toFile().setExecutable(true);
    bat.resolve("fail.sh").toFile().setExecutable(true);
    ProcessBuilder srvc = test_program_l.java_n("ixsrvc_l").inheritIO();
    srvc.environment().put("I_DRIVE", server_drive.toString());
    srvc.environment().remove("I_SERVER");
    server = srvc.start();
    for (int i = 0; ; i++)
    {
      // Retries for roughly ten seconds, 100 ms apart, then rethrows the last connection error.
      try (Socket s = new Socket("localhost", 65432)) { break; }
      catch (Exception e) { if (100 < i) throw e; Thread.sleep(100); }
    }
  }

  @AfterAll
  static void stop() { server.destroy(); }

  ii_z_l z = new ii_z_l("TEST");
  ii_z_mt_l z_mt;

  /** The client's context: its own I/TMP and an open database connection. */
  int client(String kind, String data, String file) throws Exception
  {
    Files.createDirectories(client_drive.resolve("I/TMP"));
    z.os_drive_s = client_drive.toString();
    z.db_c = 'P';
    z.lang_s = "J";
    z.lang_system_s = "JA";
    z.system_s = "TEST";
    z.test_s = "T1";
    z.job_s = "JOB1";
    if (null == z_mt)
    {
      z_mt = new ii_z_mt_l(z);
      assertEquals(0, z_mt.sql_n.sql(new ArrayList<String>(), "SQL", "itest", "itest", "SELECT 1", "", "", ""));
    }
    return new ii_socket_l().client(kind, data, file, z, z_mt);
  }

  byte[] bytes(int n)
  {
    byte[] b = new byte[n];
    // Seeding Random with the length makes bytes(n) repeatable, so the expected content is rebuilt
    // rather than stored.
    new Random(n).nextBytes(b);
    return b;
  }

  @Test
  void server_get_brings_files_byte_for_byte() throws Exception
  {
    String log = Files.readString(server_i.resolve("TMP/SRVC.LOG"));
    assertTrue(log.contains(" 0 Begin") && log.contains(" 1 Start"), log);
    Files.write(server_i.resolve("TMP/big.bin"), bytes(3000));
    Files.write(server_i.resolve("TMP/empty.bin"), new byte[0]);
    // The data word picks the server folder: TMP and SHARE1 under I, and DATA under TEST.I/T1 from
    // the system and test fields. The file always lands in the client's I/TMP.
    Files.write(server_i.resolve("TEST.I/T1/DATA/d.bin"), bytes(1024));
    Files.write(server_i.resolve("SHARE1/s.bin"), bytes(10));
    assertEquals(0, client("SERVER_GET", "TMP", "big.bin"), z.err_s);
    assertArrayEquals(bytes(3000), Files.readAllBytes(client_drive.resolve("I/TMP/big.bin")));
    assertEquals(0, client("SERVER_GET", "TMP", "empty.bin"), z.err_s);
    assertArrayEquals(new byte[0], Files.readAllBytes(client_drive.resolve("I/TMP/empty.bin")));
    assertEquals(0, client("SERVER_GET", "DATA", "d.bin"), z.err_s);
    assertArrayEquals(bytes(1024), Files.readAllBytes(client_drive.resolve("I/TMP/d.bin")));
    assertEquals(0, client("SERVER_GET", "SHARE1", "s.bin"), z.err_s);
    assertArrayEquals(bytes(10), Files.readAllBytes(client_drive.resolve("I/TMP/s.bin")));
  }

  @Test
  void server_put_sends_a_file() throws Exception
  {
    Files.createDirectories(client_drive.resolve("I/TMP"));
    Files.write(client_drive.resolve("I/TMP/put.bin"), bytes(2500));
    assertEquals(0, client("SERVER_PUT", "TMP", "put.bin"), z.err_s);
    assertArrayEquals(bytes(2500), Files.readAllBytes(server_i.resolve("TMP/put.bin")));
  }

  @Test
  void server_bat_runs_a_command_with_the_request_fields() throws Exception
  {
    assertEquals(0, client("SERVER_BAT", "ok.sh", ""), z.err_s);
    // The script gets the language, language system, test, system and job fields as arguments, in
    // that order.
    assertEquals("J JA T1 TEST JOB1", Files.readString(server_i.resolve("TMP/args")).strip());
    assertEquals(1, client("SERVER_BAT", "fail.sh", ""));
    assertTrue(z.err_s.startsWith("Command error " + server_i.resolve("TEST.I/BAT/fail.sh")), z.err_s);
  }

  @Test
  void refusals_give_the_server_message() throws Exception
  {
    assertEquals(1, client("SERVER_GET", "TMP", "none.bin"));
    assertTrue(z.err_s.contains("none.bin"), z.err_s);
    assertEquals(1, client("SERVER_PUT", "..", "x.bin"));
    assertEquals("../ found", z.err_s);
    Files.write(server_i.resolve("TMP/dir.bin"), bytes(5));
    Files.createDirectories(client_drive.resolve("I/TMP/dir.bin"));
    // A directory where the client must write the file gives -1, unlike the server refusals, which
    // give 1.
    assertEquals(-1, client("SERVER_GET", "TMP", "dir.bin"));
    String s = "0SERVER_GET TMP J JA T1 TEST JOB1";
    // The raw request is "0", the value of pwd15_server_name_s over the request text plus part of
    // the current date-time string, then the request itself; the server answers it with the byte
    // '9'.
    s = "0" + ii_password_l.pwd15_server_name_s(z, s + z.substring_s(z.date_time_s(z.date_time_now_s(), 0), 8, 6)) + s;
    try (Socket short_n = new Socket("localhost", 65432))
    {
      short_n.setSoTimeout(5000);
      short_n.getOutputStream().write(z.to_utf8_yx(s));
      assertEquals('9', short_n.getInputStream().read());
    }
    z.server_name_s = "127.0.0.1";
    assertEquals(1, client("SERVER_GET", "TMP", "big.bin"));
    assertEquals("password No good", z.err_s);
  }
}
