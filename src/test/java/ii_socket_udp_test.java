/*
 * Exercises UDP notices through ii_socket_l. receive starts a listener of kind "11" whose callback
 * records each notice text in traces. send delivers a file name to each server in a
 * semicolon-separated list. receive_cancel in the after-each hook stops the listener so the next
 * test can bind the port again. Delivery is asynchronous, so wait_for polls the trace list before
 * asserting its size.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** UDP notices on port 65411 (kind "11"). */
class ii_socket_udp_test
{
  ii_z_l z = new ii_z_l("TEST");
  List<String> traces = new CopyOnWriteArrayList<String>();
  ii_socket_l socket = new ii_socket_l();
  String notice;

  int receive()
  {
    z.lang_s = "J";
    z.test_s = "T1";
    z.system_s = "TEST";
    z.job_s = "JOB1";
    z.person_s = "P1";
    // The expected notice is the context fields and file name joined by tabs, with the machine
    // name passed through set_form_length_s at 15 and to_upper_s, matching what the receiver
    // traces.
    notice = "J\tT1\tTEST\tJOB1\tP1\t" + z.to_upper_s(z.set_form_length_s(z.machine_name_s(), 15)) + "\tfile.txt";
    return socket.receive("11", z, new ii_z_mt_l(z)
    {
      public void trace_v(int level, String text_s) { traces.add(text_s); }
    });
  }

  void wait_for(int n) throws Exception
  {
    for (int i = 0; 100 > i && n > traces.size(); i++) Thread.sleep(50);
    // The extra pause after the count is reached lets any surplus notice arrive, so the size check
    // also catches too many traces.
    Thread.sleep(200);
    assertEquals(n, traces.size(), traces.toString());
  }

  @AfterEach
  void cancel() { socket.receive_cancel(); }

  @Test
  void a_notice_reaches_each_server_in_the_list() throws Exception
  {
    assertEquals(0, receive());
    assertEquals(0, socket.send("11", "localhost; localhost", "file.txt", z), z.err_s);
    wait_for(2);
    assertEquals(List.of(notice, notice), traces);
  }

  @Test
  void a_wrong_password_is_not_taken() throws Exception
  {
    assertEquals(0, receive());
    // A datagram whose leading 15 characters are not the right password must be dropped, so only
    // the genuine send that follows may add a trace.
    byte[] b = z.to_utf8_yx("XXXXXXXXXXXXXXXJ T1  TEST    JOB1      P1      MACHINE        file.txt");
    try (DatagramSocket s = new DatagramSocket())
    {
      s.send(new DatagramPacket(b, b.length, InetAddress.getByName("localhost"), 65411));
    }
    assertEquals(0, socket.send("11", "localhost", "file.txt", z));
    wait_for(1);
  }

  @Test
  void a_name_that_does_not_resolve_fails_alone() throws Exception
  {
    assertEquals(0, receive());
    assertEquals(1, socket.send("11", "localhost;nosuch.invalid;localhost", "file.txt", z));
    assertTrue(z.err_s.startsWith("(nosuch.invalid)"), z.err_s);
    wait_for(2);
  }

  @Test
  void a_kind_that_is_no_number_fails() throws Exception
  {
    assertEquals(1, socket.receive("x", z, new ii_z_mt_l(z)));
    assertEquals(1, socket.send("x", "localhost", "file.txt", z));
  }

  @Test
  void receive_cancel_frees_the_port() throws Exception
  {
    assertEquals(0, receive());
    socket.receive_cancel();
    new DatagramSocket(65411).close();
    assertEquals(0, receive());
  }
}
