/**
 * Creates the SRVC context, logs Begin and Start, then calls start() on a new s0_l built with 4,
 * logging any failure.
 */
public class ixsrvc_l
{
  public static void main()
  {
    ii_z_l lii_z_l = new ii_z_l("SRVC");
    server_l lserver_l = new server_l();
    lserver_l.log_file(0,"Begin",lii_z_l);
    lserver_l.log_file(1,"Start",lii_z_l);

    try { (new s0_l(lii_z_l,lserver_l,4)).start(); }
    catch(Exception e)
    {
      lserver_l.log_file(9,"Thread(4)thread_start/"+lii_z_l.message_s(e),lii_z_l);
    }
  }
}
