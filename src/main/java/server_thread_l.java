/*
 * Serves one client connection on its own thread by reading a single request, checking a
 * time-based password, the path text and a leading status byte, then either running a batch file
 * or handing the socket to ii_socket_l for a file transfer. Request fields are stored on the
 * shared z_n object, which the path helpers also read. Status reaches the client as one '0' byte,
 * or as '9' followed by the message when err_sw is -1. Failures marked with err_sw 1 are logged
 * only after the socket is closed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

class server_thread_l extends Thread{

    Socket Socket_n = null;
    byte zero_y;
    byte[] get_yx;
    byte[] put_yx;
    int get_length;
    int put_length = 1;
    ii_z_l z_n;
    server_l server_n;
    ii_socket_l socket_o;

    public server_thread_l(Socket socket, ii_z_l z, server_l server){ 
        Socket_n = socket;
        z_n = z;
        server_n=server;
        get_yx = new byte[1026];
        put_yx = new byte[1026];
        zero_y = 0x30;
        // With put_length left at 1, only this '0' byte goes out as the success reply, while
        // SERVER_PUT sends the whole 1026-byte buffer as its go-ahead.
        put_yx[0]=zero_y; // It's always "0";
        socket_o = new ii_socket_l();
    }

    DataInputStream DataInputStream_n = null;
    DataOutputStream DataOutputStream_n = null;

    public void run() {
        int i=0 ,rc=0;
        String request_s="", date_time_s="";
        String file_name_s;
        String command_s="", command_d_s="";
        String server_file_path_s;
        String uti_source_path_s="";
        boolean fin_b;
        int err_sw;
        err_sw=0;

        fin_b=false;

        try{
            DataInputStream_n = new DataInputStream(Socket_n.getInputStream());
            DataOutputStream_n = new DataOutputStream(Socket_n.getOutputStream());
        }catch(Exception e){
        }
        try {
          // The request must arrive in this single read of at most 1026 bytes, where byte 0 is a
          // status byte and the text starts at index 1.
          get_length = DataInputStream_n.read(get_yx, 0, 1026);
        } catch (Exception e) {
            err_sw=1;
            z_n.err_s="receive/"+z_n.message_s(e);
            fin_b=true;
        }
        if(!fin_b){
            request_s=z_n.to_utf8_s(get_yx,1,get_length-1);
            if(z_n.length(request_s)<15){
                z_n.err_s="Password No good(Length)";
                err_sw=-1;
                fin_b=true;
            }
            if(!fin_b){
                date_time_s=z_n.date_time_s(z_n.date_time_now_s(),0);
                date_time_s=z_n.substring_s(date_time_s,8,6);
                i=0;
                // Accept a password generated within the last few seconds
                while(10>i && 
                     !z_n.equal_b( z_n.substring_s(request_s,0,15),
                                  ii_password_l.pwd15_server_name_s(z_n, 
                                      z_n.substring_s(request_s,15)+date_time_s)) ){
                    // Each pass moves back one second, so times from now down to nine seconds
                    // earlier are tried, and a password made 3 seconds ago matches at i=3.
                    date_time_s=z_n.before_one_sec_s(date_time_s);
                    i++;
                }
                if(10<=i){
                    z_n.err_s="password No good";
                    err_sw=-1;
                    fin_b=true;
                }
            }
            if(!fin_b){
                // Drops the 15 password characters plus the one after them, so the first field
                // becomes the command.
                request_s=z_n.substring_s(request_s,16);
                if(!z_n.dot_dot_check_b(request_s)){
                    z_n.err_s="../ found";
                    err_sw=-1;
                    fin_b=true;
                }
            }
            if(!fin_b){
                // A first byte other than '0' is rejected, and the request text minus its first
                // character becomes the reply.
                if(zero_y != get_yx[0]){
                    z_n.err_s=z_n.substring_s(request_s,1);
                    err_sw=-1;
                    fin_b=true;
                }
            }
            if(!fin_b){
                String[] ax=z_n.split_sx(request_s, ' ');
                // Eight fields are required because ax[7] is read below.
                if(8>z_n.count(ax)){
                    z_n.err_s=z_n.substring_s(request_s,1);
                    err_sw=-1;
                    fin_b=true;
                }
            }
            if(!fin_b){
                String[] ax=z_n.split_sx(request_s, ' ');
                command_s=ax[0];
                String target_dir_s=ax[1];

                z_n.lang_system_s=ax[3];
                z_n.test_s=ax[4];
                z_n.system_s=ax[5];
                z_n.job_s=ax[6];

                file_name_s=ax[7];

                if(!z_n.equal_b(command_s,"SERVER_BAT")){
                    // Any command except SERVER_GET with a non-TMP target uses the server temp
                    // directory.
                    uti_source_path_s=z_n.server_tmp_path_s()+z_n.dir_s+file_name_s;
                    if(z_n.equal_b(command_s,"SERVER_GET")
                      &&  !z_n.equal_b(target_dir_s,"TMP")){
                        // For example, SERVER_GET with target SHARE1 and file a.txt resolves to
                        // server_i_file_path_s()/SHARE1/a.txt.
                        if(z_n.starts_with_b(target_dir_s,"SHARE")){
                            server_file_path_s=z_n.server_i_file_path_s();
                        }else{
                            server_file_path_s=z_n.server_file_path_s()+z_n.dir_s+
                                    z_n.test_s;
                        }
                        uti_source_path_s=server_file_path_s+z_n.dir_s+target_dir_s+
                                z_n.dir_s+file_name_s;
                    }
                    // The separators are unified for the host OS, with '/' when os_c is 'U' and
                    // '\' otherwise.
                    if('U' == z_n.os_c) uti_source_path_s=z_n.replace_s(uti_source_path_s, '\\', '/');
                    else uti_source_path_s=z_n.replace_s(uti_source_path_s, '/', '\\');
                }else{
                    // Skip the first two space-separated fields; the rest are the batch arguments
                    int n=0, i_space=0;
                    // n stops just after the second space, so "SERVER_BAT x.bat p q" passes "p q"
                    // as arguments to BAT/x.bat.
                    while((z_n.length(request_s)>n) && (2>i_space)){
                        if(' ' == z_n.get_c(request_s,n)) i_space++;
                        n++;
                    }
                    command_d_s=z_n.server_file_path_s()+z_n.dir_s+"BAT"+z_n.dir_s+
                            target_dir_s;
                    // A nonzero return code is reported to the client, and fin_b ends the request
                    // without a transfer.
                    rc=z_n.process(command_d_s,z_n.substring_s(request_s, n),true);
                    if(0!=rc){
                        z_n.err_s="Command error "+command_d_s+" "+
                                z_n.substring_s(request_s, n);
                        err_sw=-1;
                    }
                    fin_b=true;
                }
            }
            if(!fin_b){
                if(!z_n.equal_b(command_s,"SERVER_PUT")){
                    // Every command other than SERVER_PUT, SERVER_GET included, goes through
                    // socket_o.read, and its return value becomes err_sw.
                    err_sw=socket_o.read(Socket_n, 
                                    uti_source_path_s, 
                                    z_n);
                }else{
                    try{
                        DataOutputStream_n.write(put_yx, 0, put_yx.length);
                    } catch (Exception e) {
                        z_n.err_s="Send/"+z_n.message_s(e);
                        err_sw=1;
                        fin_b=true;
                    }
                    if(!fin_b){
                        err_sw=socket_o.write(Socket_n, 
                                         uti_source_path_s, 
                                         z_n);
                    }
                }
            }
        }
        // Besides errors, SERVER_PUT and SERVER_BAT also get a final reply on success, and that
        // reply is just the single '0' byte.
        if(-1==err_sw ||
          z_n.equal_b(command_s,"SERVER_PUT","SERVER_BAT")){
            if(-1==err_sw ){
                // The error reply replaces the buffer, so put_length must follow its new size.
                put_yx = z_n.to_utf8_yx("9"+z_n.err_s);
                put_length=put_yx.length;
            }
            try{
                DataOutputStream_n.write(put_yx, 0, put_length);
            } catch (Exception e) {
                    z_n.err_s="send2/"+z_n.message_s(e);
                    err_sw=1;
            }

        }
        try{
            Socket_n.close();
        }catch(Exception e){
        }
        // Only I/O failures (err_sw 1) with a message are logged, while -1 errors were already
        // sent to the client.
        if((1==err_sw) && !z_n.equal_b(z_n.err_s,"")){
            server_n.log_file(9,z_n.err_s, z_n);
        }
    }
}
