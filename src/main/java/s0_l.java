/*
 * A thread that listens on TCP port 65432, with a backlog of 50, at the first address of the
 * chosen IP family that server_name_s resolves to. It builds a fresh ii_z_l for each accepted
 * socket, copies os_drive_s and server_name_s into it from the listener's context, and hands both
 * to a new server_thread_l. Any exception, whether from resolving, binding or accepting, ends the
 * loop and is logged at level 9.
 */
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
* name                     s0_l.java
* Listens on TCP 65432 at the address of z_n.server_name_s (IPv4 for 4, IPv6 for 6) and starts a
* server_thread_l, with a context of its own, for each connection.
*/
   public class s0_l extends Thread {
   /*====================*/
   ii_z_l                 z_n               ;
   server_l               server_n          ;
   int                    ip                ;

   /*--------------------------------------------------------------*/
   public s0_l (ii_z_l z_lp, server_l server_lp, int ip) {
      z_n      = z_lp                                                          ;
      server_n = server_lp                                                     ;
      this.ip  = ip                                                            ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public void run () {
      try (ServerSocket listen_n = new ServerSocket (65432, 50, address_n ())) {
         while (true) {
            Socket socket_n = listen_n.accept ()                               ;
            // A fresh context for each connection keeps err_s, return_b and the database fields of
            // concurrent requests apart. Only the two fields copied below carry over; the others
            // come from the constructor and the environment.
            ii_z_l z_thread_n = new ii_z_l (z_n.main_program_s)                ;
            z_thread_n.os_drive_s    = z_n.os_drive_s                          ;
            z_thread_n.server_name_s = z_n.server_name_s                       ;
            new server_thread_l (socket_n, z_thread_n, server_n).start ()      ;
         }
      } catch (Exception e) {
         // One exception, from bind or from any accept, stops this listener for good, and the try
         // block closes the port.
         server_n.log_file (9, "Thread(" + ip + ")" + z_n.message_s (e), z_n)  ;
      }
   }
   /*============*/

   InetAddress address_n () throws Exception {
      for (InetAddress a : InetAddress.getAllByName (z_n.server_name_s)) {
         if (4 == ip ? a instanceof Inet4Address : a instanceof Inet6Address)  return a ;
      }
      throw new Exception ("no IPv" + ip + " address for " + z_n.server_name_s) ;
   }
}
