/**
* name                     ii_z_mt_l.java
* A caller's per-thread context: its database access sql_n, its trace and the request fields of
* ii_socket_l.client. Set z's database fields before it is made: sql_n builds its connection from
* them.
*/
   public class ii_z_mt_l {
   /*====================*/
   ii_z_l                 z_n               ;
   public ii_sql2_l       sql_n             ;

   /*--------------------------------------------------------------*/
   public ii_z_mt_l (ii_z_l z_lp) {
      z_n   = z_lp                                                             ;
      sql_n = new ii_sql2_l (z_lp, this)                                       ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   /* one line of trace on the standard output */
   public void trace_v (int level, String text_s) {
      System.out.println (text_s)                                              ;
   }
   /*============*/

   /*--------------------------------------------------------------*/
   /* " lang lang_system test system job ": the server reads lang_system, test, system and job in
      fields 3 to 6 of the request */
   public String bat_param_s () {
      return " " + z_n.lang_s + " " + z_n.lang_system_s + " " + z_n.test_s + " " + z_n.system_s
           + " " + z_n.job_s + " "                                             ;
   }
   /*============*/
}
