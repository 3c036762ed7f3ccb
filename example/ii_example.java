import java.util.ArrayList;

/**
 * The library in short: java -cp "target/classes:target/lib/*" example/ii_example.java
 *   <db_c> <system> <user> <password> <select> <file>
 * runs the query through sql_n and prints its rows, then fetches I/TMP/<file> from the SRVC server
 * named by I_SERVER into this machine's I/TMP (the folder above I is I_DRIVE).
 */
class ii_example
{
  public static void main(String p[])
  {
    ii_z_l z = new ii_z_l("EXAMPLE");
    z.db_c = p[0].charAt(0);
    z.system_s = p[1];
    ii_z_mt_l z_mt = new ii_z_mt_l(z);
    ArrayList<String> list = new ArrayList<String>();
    if (0 != z_mt.sql_n.sql(list, "SQL", p[2], p[3], p[4], "", "", ""))
    {
      System.out.println(z.err_s);
      System.exit(1);
    }
    for (int i = 0; list.size() > i; i += z.db_column_cnt)
      System.out.println(String.join("\t", list.subList(i, i + z.db_column_cnt)));
    int rc = new ii_socket_l().client("SERVER_GET", "TMP", p[5], z, z_mt);
    System.out.println("SERVER_GET " + p[5] + ": " + (0 == rc ? "rc 0, " + z.get_tmp_path_s(z.dir_s) + p[5] : "rc " + rc + " " + z.err_s));
    System.exit(rc);
  }
}
