/*
 * A thread that reads UDP datagrams on one port and checks each one: its first 15 characters must
 * equal the digest of the rest. Each datagram that passes is cut into fixed-width fields and
 * traced as one tab-separated line. The order of calls is construct, check rc, start, and close_v
 * to stop.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
* name                     receive_l.java
* Receives the UDP notices of ii_socket_l.send on one port, IPv4 (4) or IPv6 (6). The constructor
* binds and sets rc: 0 bound, else 1 with z_n.err_s. A notice whose password checks is traced.
*/
   public class receive_l extends Thread {
   /*====================*/
   ii_z_l                 z_n               ;
   ii_z_mt_l              z_mt_n            ;
   DatagramSocket         socket_n = null   ;
   public int             rc                ;

   /*--------------------------------------------------------------*/
   public receive_l (int port, ii_z_l z_lp, ii_z_mt_l z_mt_lp, int ip) {
      z_n    = z_lp                                                            ;
      z_mt_n = z_mt_lp                                                         ;
      try {
         // Binding the wildcard address accepts datagrams on every local interface. Any ip other
         // than 4 takes the IPv6 wildcard.
         socket_n = new DatagramSocket (new InetSocketAddress (InetAddress.getByName (4 == ip ? "0.0.0.0" : "::"), port)) ;
         rc = 0                                                                ;
      } catch (Exception e) {
         z_n.err_s = "receive(" + port + ")" + z_n.message_s (e)               ;
         rc = 1                                                                ;
      }
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public void run () {
      // receive cuts a datagram longer than 2048 bytes to the buffer size, so the check below runs
      // on the cut text.
      byte[] rb_x = new byte [2048]                                            ;
      // Testing rc makes a thread started after a failed bind end at once, without touching the
      // null socket.
      while (0 == rc && ! socket_n.isClosed ()) {
         DatagramPacket packet_n = new DatagramPacket (rb_x, rb_x.length)      ;
         try {
            socket_n.receive (packet_n)                                        ;
         } catch (Exception e) {
            // When close_v closes the socket, a blocked receive throws; break then ends run.
            break                                                              ;
         }
         // getLength is the size of this datagram alone. The buffer is reused, so bytes left past
         // it from a longer earlier datagram are ignored.
         String s = z_n.to_utf8_s (rb_x, 0, packet_n.getLength ())             ;
         String body_s = z_n.substring_s (s, 15)                               ;
         // The first 15 characters must equal pwd15_setup_s of the rest, which is the first 15
         // upper-case hex digits of its SHA-256. A datagram that fails is dropped without setting
         // err_s or tracing anything.
         if (! z_n.equal_b (z_n.substring_s (s, 0, 15), ii_password_l.pwd15_setup_s (z_n, body_s))) continue ;
         // lang 2, test 4, system 8, job 10, person 8, machine 15, then the file name
         String trace_s = ""                                                   ;
         int start = 0                                                         ;
         for (int len : new int[] { 2, 4, 8, 10, 8, 15, 128 }) {
            // The fields are fixed-width slices at offsets 0, 2, 6, 14, 24, 32 and 47, each one
            // trimmed. substring_s clamps, so a short body gives empty trailing fields instead of
            // an exception, and anything past offset 175 is dropped.
            trace_s += z_n.trim_s (z_n.substring_s (body_s, start, len)) + (128 == len ? "" : "\t") ;
            start   += len                                                     ;
         }
         z_mt_n.trace_v (0, trace_s)                                           ;
      }
   }
   /*============*/

   /*--------------------------------------------------------------*/
   /* Ends run () and waits for it: the port is free only once its receive has returned. */
   public void close_v () {
      if (null != socket_n) socket_n.close ()                                  ;
      try {
         // If run was never started, join returns at once, because the thread is not alive.
         join ()                                                               ;
      } catch (InterruptedException e) {
      }
   }
   /*============*/
}
