/*
 * Moves files between machines. receive starts two receive_l listener threads, passing 4 and 6, on
 * a port built from the kind. send sends one UDP datagram with a fixed-width header to each server
 * in a ';'-separated list. client opens TCP port 65432 on z_lp.server_name_s, sends a request
 * line, then calls read to upload or write to download. read and write are the two halves of one
 * lockstep frame protocol: each frame is at most 1026 bytes, its first byte is a status where '0'
 * means success, and the receiver answers each frame before the next is sent.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

/**
* name                     ii_socket_l.java
*/
   public class ii_socket_l {
   /*====================*/
   Thread                  Thread_receive4_n  = null  ;
   Thread                  Thread_receive6_n  = null  ;
   receive_l               receive4_n                 ;
   receive_l               receive6_n                 ;

   /**
    * 0 while no listener is running; receive_cancel resets it.
    */
   int                     receive_port       = 0     ;

   /*--------------------------------------------------------------*/
   public int receive_cancel () {
   /*===========================*/
      if (null != Thread_receive4_n) receive4_n.close_v () ;
      // Each listener is told to close, then the thread references are dropped; the threads are
      // not joined here.
      if (null != Thread_receive6_n) receive6_n.close_v () ;
      this.receive_port  = 0     ;
      this.Thread_receive4_n  = null  ;
      this.Thread_receive6_n  = null  ;

      return (0)                 ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public int receive (String kind, ii_z_l z_lp, ii_z_mt_l z_mt_lp) {
   /*=====================================================*/
      int                     rc                 ;
      /*--------------------------------------------------------------*/
      /* 今現在、リッスンしていれば、リッスンを終わる */
      /*--------------------------------------------------------------*/
      receive_cancel ()               ;

      // The port is "654" followed by kind, so kind "32" gives 65432. A kind that does not parse
      // returns 1 before any thread starts.
      receive_port = z_lp.to_int ("654" + kind, '-', 0, 0) ;
      if (! z_lp.return_b) {
         z_lp.err_s = "receive no ?(" + kind + ")" ;
         return (1)                    ;
      }
      /*--------------------------------------------------------------*/
      receive4_n = new receive_l (receive_port, z_lp, z_mt_lp, 4);
      Thread_receive4_n = receive4_n ;
      receive4_n.start() ;
      /*--------------------------------------------------------------*/
      receive6_n = new receive_l (receive_port, z_lp, z_mt_lp, 6);
      Thread_receive6_n = receive6_n ;
      receive6_n.start() ;
      /*--------------------------------------------------------------*/
      /* 以下、リッスンしているスレッドがあったら、ここでエンド */
      /*--------------------------------------------------------------*/
      rc = 99 ;
      // The rc values are read as they stand just after start() returns. The result is 0 if either
      // listener shows 0, and otherwise receive6_n's code.
      if (0 == receive4_n.rc) {
         rc = 0 ;
      } else {
         rc = receive4_n.rc ;
      }
      if (0 == receive6_n.rc) {
         if (0 != rc) rc = 0 ;
      } else {
         if (0 != rc) rc = receive6_n.rc ;
      }
      return (rc)                    ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public int send (String kind, String server_name_s, String file_name_s, ii_z_l z_lp) {
      /*--------------------------------------------------------------*/
      byte[]      wb_x            ;
      int         idx             ;
      int         rc              ;
      String      send_s       = "" ;
      DatagramSocket socket_n  = null ;
      DatagramPacket w_packet_n  ;
      String[]    server_namex ;
      int         port         ;
      /*--------------------------------------------------------------*/
      rc             = 0    ;
      // Each name is trimmed, and an empty name means this machine (see the InetAddress lookup
      // below).
      server_namex  = z_lp.split_sx (server_name_s, ';');
      z_lp.err_s    = ""  ;
      /*--------------------------------------------------------------*/
      for (idx = 0; idx < z_lp.count (server_namex); idx ++) {
      //==========================================================*/
         server_name_s = z_lp.trim_s (server_namex [idx]) ;
         try {
            // Same port rule as receive. On failure the server name and message are added to
            // err_s, rc becomes 1 and the next server is tried.
            port        = z_lp.to_int("654" + kind);
            socket_n = new DatagramSocket (); 
         } catch (Exception ei) {
            z_lp.err_s = z_lp.err_s + "(" + server_name_s + ")" + z_lp.message_s (ei) ;
            rc = 1 ;
            continue ;
         }
         /*--------------------------------------------------------------*/
         send_s = z_lp.fix_form_length_s (z_lp.lang_s,      2)   +   
                  z_lp.fix_form_length_s (z_lp.test_s,      4)   +
                  z_lp.fix_form_length_s (z_lp.system_s,    8)   +
                  z_lp.fix_form_length_s (z_lp.job_s,      10)   +
                  z_lp.fix_form_length_s (z_lp.person_s,    8)   + 
                  z_lp.fix_form_length_s (z_lp.to_upper_s(z_lp.machine_name_s ()), 15) + 
                  z_lp.set_form_length_s (file_name_s,    128)  ;
         // The value from pwd15_setup_s over the header is put in front of it, then the whole text
         // is sent as UTF-8.
         send_s = ii_password_l.pwd15_setup_s (z_lp, send_s) + send_s ;
         wb_x = z_lp.to_utf8_yx (send_s) ;
         try {
            w_packet_n = new DatagramPacket (wb_x, wb_x.length, InetAddress.getByName (z_lp.equal_b (server_name_s, "") ? z_lp.machine_name_s () : server_name_s), port ); 
            socket_n.send (w_packet_n) ;
         } catch (Exception ew) {
            z_lp.err_s = z_lp.err_s + "(" + server_name_s + ")" + z_lp.message_s (ew) ;
            rc = 1 ;
         } 
         /*--------------------------------------------------------------*/
         try {
         //====*/
            if (null != socket_n)  {
               // Each server gets its own DatagramSocket, closed here. After the loop, rc is 1 if
               // any server failed, and err_s holds one "(name)message" entry for each failure.
               socket_n.close ()  ;
               socket_n  = null     ;
            }
         } catch (Exception ec) {
         }
         /*--------------------------------------------------------------*/
      }
      /*--------------------------------------------------------------*/
      return (rc) ;
      //===========*/
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public int read (Socket sock_n, String file_name_s, ii_z_l z_lp) {
      /*--------------------------------------------------------------*/
      FileInputStream     file_n         = null ;
      DataOutputStream    out_n          = null ;
      DataInputStream     in_n           = null ;
      /*--------------------------------------------------------------*/
      byte[]         rb_x         ;
      byte[]         wb_x         ;
      int            send_len     ;
      int            read_len     ;
      int            rc           ;
      int            sw           ;
      /*--------------------------------------------------------------*/
      rb_x     = new byte [1026] ;
      wb_x     = new byte [1026] ;
      // The status byte is set once; file data is always read from offset 1, so it stays '0'.
      wb_x [0] = '0' ;
      //==============*
      rc = 0 ;
      sw = 0 ;
      /*--------------------------------------------------------------*/
      try {
         file_n = new FileInputStream (file_name_s);
         //================================================*/
         out_n  = new DataOutputStream (sock_n.getOutputStream ());
         in_n   = new DataInputStream  (sock_n.getInputStream  ());
      } catch (Exception er) {
         z_lp.err_s  = z_lp.message_s (er);
         // -1 marks a local failure, which client reports to the peer as "9" plus err_s. sw=1
         // skips the transfer loop.
         rc = -1 ;
         sw = 1 ;
      }
      /*--------------------------------------------------------------*/
      while (0 >= sw) {
      //================*/
         try {
            send_len = Math.max (0, file_n.read (wb_x, 1, 1024)) + 1 ;
         } catch (Exception ef) {
            z_lp.err_s  = z_lp.message_s (ef) ;
            // A file read failure is local too, so -1 is returned.
            rc = -1 ;
            break ;
         }
         try {
            // Each frame is sent with the bytes read, and the next one waits for the peer's reply,
            // so the transfer runs in lockstep. The frame with no data ends it.
            out_n.write (wb_x, 0, send_len) ;
            read_len = in_n.read (rb_x, 0, 1026) ;
         } catch (Exception eio) {
            z_lp.err_s  = z_lp.message_s (eio) ;
            rc = 1 ;
            break ;
         }
         // A reply whose first byte is not '0' carries the peer's error text in the rest, which is
         // copied to err_s.
         if ('0' != rb_x [0]) {
            if (1 < read_len)   z_lp.err_s = z_lp.to_utf8_s (rb_x, 1, (read_len -1)) ; else z_lp.err_s = "";
            rc = 1 ;
            break ;
         }
         /*=================================================*/
         if (1 == send_len) break ;
      }
      /*--------------------------------------------------------------*/
      try {
         // Only the file is closed here; client closes the socket.
         if (null != file_n)  file_n.close () ;
      } catch (Exception ec) {
      }
      return (rc) ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public int write (Socket sock_n, String file_name_s, ii_z_l z_lp) {
   /*======================================================================*/
      FileOutputStream    file_n         = null ;
      DataOutputStream    out_n          = null ;
      DataInputStream     in_n           = null ;
      byte[]         rb_x         ;
      byte[]         wb_x         ;
      int            read_len     ;
      int            rc           ;
      int            open_sw      ;
      /*--------------------------------------------------------------*/
      rb_x     = new byte [1026]   ;
      wb_x     = new byte [1026]   ;
      // The reply frame is the whole 1026-byte buffer, with '0' first and zeros after.
      wb_x [0] = '0'               ;
      //==============*
      rc = 0 ;
      /*--------------------------------------------------------------*/
      open_sw = 0                  ;
      try {
         in_n  = new DataInputStream  (sock_n.getInputStream  ());
         out_n = new DataOutputStream (sock_n.getOutputStream ());
         //================================================*/
      } catch (Exception er) {
         z_lp.err_s  = z_lp.message_s (er) ;
         rc = 1 ;
      }
      /*--------------------------------------------------------------*/
      while (0 == rc) {
         //=============*
         try {
            read_len = in_n.read (rb_x, 0, 1026) ;
         } catch (Exception ef) {
            z_lp.err_s  = z_lp.message_s (ef) ;
            rc = 1 ;
            break ;
         }
         if ('0' != rb_x [0]) {
            if (1 < read_len)   z_lp.err_s = z_lp.to_utf8_s (rb_x, 1, (read_len -1)) ; else z_lp.err_s = "";
            rc = 1 ;
            break ;
         }
         /*--------------------------------------------------------------*/
         try {
         //====*/
            if (null == file_n) {
               // The file is created only after the first frame with a good status, so an error
               // status before any data leaves no file. open_sw records that the file was created.
               file_n = new FileOutputStream (file_name_s);
               open_sw = 1 ;
            }
            /*--------------------------------------------------------------*/
            if (1 >= read_len) break ;
            file_n.write (rb_x, 1, (read_len-1)) ;
         } catch (Exception eio) {
            z_lp.err_s  = z_lp.message_s (eio) ;
            // A local file failure returns -1, so client can send the error text to the peer.
            rc = -1 ;
            break ;
         }
         /*--------------------------------------------------------------*/
         try {
            out_n.write (wb_x, 0, wb_x.length) ;
         } catch (Exception ew) {
            z_lp.err_s  = z_lp.message_s (ew) ;
            rc = 1 ;
            break ;
         }
      }
      /*--------------------------------------------------------------*/
      try {
         if (null != file_n)  file_n.close () ;
         if (0 != rc) {
            // On any nonzero rc a file this call created is deleted, so no partial file is left.
            if (0 != open_sw) z_lp.delete_file_b (file_name_s, "") ;
         }
      } catch (Exception ec) {
      }
      return (rc) ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   public int client (String send_kind, String strdata_s, String file_name_s, ii_z_l z_lp, ii_z_mt_l z_mt_lp) {
   /*=====================================================================================================*/
      /*--------------------------------------------------------------*/
      byte[]      wb_x                 ;
      byte[]      rb_x                 ;
      int         rc                   ;
      int         read_len             ;
      String      proc_name_s       = "" ;
      String      s                 = "" ;
      Socket      socket_n             = null ;
      DataInputStream din_n            = null ;
      DataOutputStream dout_n          = null ;
      /*--------------------------------------------------------------*/
      rb_x     = new byte [1026] ;
      //==============*
      rc       = 0 ;
      /*--------------------------------------------------------------*/
      end : {
      try {
      //===*
         socket_n  = new Socket (z_lp.server_name_s, 65432)     ;
         din_n   = new DataInputStream  (socket_n.getInputStream  ());
         dout_n  = new DataOutputStream (socket_n.getOutputStream ());
      } catch (Exception ef) {
         z_lp.err_s  = z_lp.message_s (ef) ;
         rc = 1 ;
         break end ;
      }
      /*--------------------------------------------------------------*/
      s = "0" + send_kind + " " + strdata_s + z_mt_lp.bat_param_s () + file_name_s ;
      // A value from pwd15_server_name_s, taken over the request plus the 6 characters at offset 8
      // of sql_time_s, goes between a new leading "0" and the request.
      s = "0"  
        + ii_password_l.pwd15_server_name_s (z_lp, s + z_lp.substring_s (z_mt_lp.sql_n.sql_time_s (), 8, 6)) 
        + s;
      wb_x = z_lp.to_utf8_yx (s) ;
      try {
         dout_n.write (wb_x, 0, wb_x.length) ;
      } catch (Exception ew) {
         z_lp.err_s  = z_lp.message_s (ew) ;
         rc = 1 ;
         break end ;
      }
      /*--------------------------------------------------------------*/
      if (z_lp.equal_b (send_kind, "SERVER_PUT", "SERVER_BAT")) {
         try {
            read_len = din_n.read (rb_x, 0, 1026) ;
         } catch (Exception eio) {
            z_lp.err_s  = z_lp.message_s (eio) ;
            rc = 1 ;
            break end ;
         }
         if ('0' != rb_x [0]) {
            if (1 < read_len)   z_lp.err_s = z_lp.to_utf8_s (rb_x, 1, (read_len -1)) ; else z_lp.err_s = "";
            rc = 1 ;
            break end ;
         }
         /*--------------------------------------------------------------*/
         if (z_lp.equal_b (send_kind, "SERVER_BAT")) break end ;
      }
      /*--------------------------------------------------------------*/
      proc_name_s = z_lp.get_tmp_path_s  (z_lp.dir_s) + file_name_s ;
      // SERVER_PUT sends the local file with read; every other kind receives into the local file
      // with write.
      if      (! z_lp.equal_b (send_kind, "SERVER_PUT")) {
         rc = write (socket_n, proc_name_s, z_lp) ; 
      } else                                                {
         rc = read  (socket_n, proc_name_s, z_lp) ;
      }
      /*--------------------------------------------------------------*/
      if        (-1 == rc)                                {
         /*--------------------------------------------------------------*/
         wb_x = z_lp.to_utf8_yx ("9" + z_lp.err_s) ;
         try {
            dout_n.write (wb_x, 0, wb_x.length) ;
         } catch (Exception ew) {
            z_lp.err_s = z_lp.message_s (ew) ;
            rc = 1 ;
         }
      } else if (z_lp.equal_b (send_kind, "SERVER_PUT")) {
         /*--------------------------------------------------------------*/
         try {
            // After an upload that did not fail locally, a final status reply from the server is
            // awaited; a reply that does not start with '0' gives rc 1.
            read_len = din_n.read (rb_x, 0, 1026) ;
         } catch (Exception eio) {
            z_lp.err_s  = z_lp.message_s (eio) ;
            rc = 1 ;
            break end ;
         }
         if ('0' != rb_x [0]) {
            if (1 < read_len)   z_lp.err_s = z_lp.to_utf8_s (rb_x, 1, (read_len -1)) ; else z_lp.err_s = "";
            rc = 1 ;
         }
         /*-----------------------------------------------------------*/
      }
      }
      /*--------------------------------------------------------------*/
      try {
      //====*/
         if (null != socket_n)  {
            // The socket and its input stream are closed here whatever the outcome; rc carries the
            // result.
            socket_n.close ()  ;
            socket_n  = null     ;
         }
         if (null != din_n)  {
            din_n.close ()  ;
            din_n  = null     ;
         }
      } catch (Exception ec) {
      }
      /*--------------------------------------------------------------*/
      return (rc);
   }
   /*============*/

}
