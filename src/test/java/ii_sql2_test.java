/*
 * Runs ii_sql2_l against the two database kinds chosen by z.db_c. It checks results returned as a
 * flat list of column values or written to a CSV or tab-separated file, along with the counters on
 * z, transaction keywords, error classes and the server clock. Each test calls open first, which
 * connects through a fresh ii_z_mt_l and recreates i_test_t, so no test depends on another's data.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** On PostgreSQL ('P', database i_test) and MariaDB ('L'), with the users that .ci/run makes. */
class ii_sql2_test
{
  @TempDir Path folder;
  ii_z_l z = new ii_z_l("TEST");
  ii_sql2_l sql_n;
  ArrayList<String> list = new ArrayList<String>();

  int sql(String sql_s)
  {
    // Always uses the "SQL" mode as user itest; list holds only the latest query's values, and the
    // return is 0 on success or 5 on the database errors below.
    return sql_n.sql(list, "SQL", "itest", "itest", sql_s, "", "", "");
  }

  /** A fresh table i_test_t with three rows. */
  void open(char db_c)
  {
    z.db_c = db_c;
    z.system_s = "TEST";
    sql_n = new ii_z_mt_l(z).sql_n;
    assertEquals(0, sql("DROP TABLE IF EXISTS i_test_t"), z.err_s);
    assertEquals(0, sql("CREATE TABLE i_test_t (id INT PRIMARY KEY, name VARCHAR(10), d TIMESTAMP)"));
    // The rows cover a trailing space, a comma with a double quote, and a NULL timestamp: the
    // cases the list and file outputs must handle.
    assertEquals(0, sql("INSERT INTO i_test_t VALUES (1, 'a ', '2026-01-02 03:04:05'), (2, 'b,\"c', NULL), (3, 'd', '2026-12-31 23:59:59')"));
    assertEquals(3, z.db_affected_cnt);
  }

  @ParameterizedTest @ValueSource(chars = { 'P', 'L' })
  void query_into_a_list(char db_c)
  {
    open(db_c);
    String q = 'P' == db_c ? "\"" : "`";
    assertEquals(0, sql("SELECT id, name, d, 'x' AS " + q + "Z_CANCEL" + q + " FROM i_test_t ORDER BY id"));
    // Values are flattened row by row: the trailing space of 'a ' is dropped, NULL becomes an
    // empty string, and a timestamp becomes its 14 digits without separators.
    assertEquals(List.of("1", "a", "20260102030405", "x", "2", "b,\"c", "", "x", "3", "d", "20261231235959", "x"), list);
    assertEquals(4, z.db_column_cnt);
    assertEquals(3, z.db_record_cnt);
    // With a Z_CANCEL column in the result, db_cancel equals the record count, 3 here.
    assertEquals(3, z.db_cancel);
    z.sql_limit = 2;
    assertEquals(0, sql("SELECT id FROM i_test_t ORDER BY id"));
    assertEquals(List.of("1", "2"), list);
    // sql_limit caps only one query, so the same query run again returns all three rows.
    assertEquals(0, sql("SELECT id FROM i_test_t ORDER BY id"));
    assertEquals(3, list.size());
    String t = 'P' == db_c ? "TIMESTAMP(3)" : "DATETIME(3)";
    assertEquals(0, sql("SELECT CAST('2026-01-02 03:04:05.1' AS " + t + "), CAST('2026-01-02 03:04:05.12' AS " + t + ")"));
    // Fractional seconds give 17 digits, with the fraction padded to milliseconds: .1 becomes 100
    // and .12 becomes 120.
    assertEquals(List.of("20260102030405100", "20260102030405120"), list);
  }

  @ParameterizedTest @ValueSource(chars = { 'P', 'L' })
  void query_into_a_file(char db_c) throws Exception
  {
    open(db_c);
    for (String name : new String[] { "OUT.CSV", "OUT.TXT" })
      assertEquals(0, sql_n.sql(list, "FILE", "itest", "itest", "SELECT id, name FROM i_test_t ORDER BY id",
                                folder.resolve(name).toString(), "OT", ""));
    // Only the file name differs between the two calls. The CSV output quotes the field holding a
    // comma and doubles its inner quote, while the TXT output separates fields with a tab and
    // writes them unchanged.
    assertEquals(List.of("1,a", "2,\"b,\"\"c\"", "3,d"), Files.readAllLines(folder.resolve("OUT.CSV")));
    assertEquals(List.of("1\ta", "2\tb,\"c", "3\td"), Files.readAllLines(folder.resolve("OUT.TXT")));
  }

  @ParameterizedTest @ValueSource(chars = { 'P', 'L' })
  void statements_and_transactions(char db_c)
  {
    open(db_c);
    assertEquals(0, sql("UPDATE i_test_t SET name = 'z' WHERE id > 1"));
    assertEquals(2, z.db_affected_cnt);
    // Both BEGIN spellings are accepted, and so are COMMIT and ROLLBACK with a trailing space; the
    // counts show that the rollback undid the delete.
    assertEquals(0, sql("BEGIN TRAN"));
    assertEquals(0, sql("DELETE FROM i_test_t"));
    assertEquals(0, sql("ROLLBACK "));
    assertEquals(0, sql("SELECT COUNT(*) FROM i_test_t"));
    assertEquals(List.of("3"), list);
    assertEquals(0, sql("BEGIN  TRANSACTION"));
    assertEquals(0, sql("DELETE FROM i_test_t WHERE id = 1"));
    assertEquals(0, sql("COMMIT "));
    assertEquals(0, sql("SELECT COUNT(*) FROM i_test_t"));
    assertEquals(List.of("2"), list);

    assertEquals(0, sql_n.sql(list, "SQL", "itest2", "itest2", "SELECT CURRENT_USER" + ('L' == db_c ? "()" : ""), "", "", ""));
    assertTrue(list.get(0).startsWith("itest2"), list.toString());
  }

  @ParameterizedTest @ValueSource(chars = { 'P', 'L' })
  void errors_are_classified(char db_c)
  {
    open(db_c);
    String insert = "INSERT INTO i_test_t (id) VALUES (1)";
    // Each failure returns 5 and names its class in db_i_error_s, and err3_s keeps the failing
    // statement.
    assertEquals(5, sql(insert));
    assertEquals("DUPLICATE_KEY", z.db_i_error_s);
    assertEquals(insert, z.err3_s);
    assertFalse(z.err_s.isEmpty());
    assertEquals(5, sql("SELECT * FROM i_test_none"));
    assertEquals("NOT_EXIST", z.db_i_error_s);
    assertEquals(5, sql("CREATE TABLE i_test_t (id INT)"));
    assertEquals("EXIST", z.db_i_error_s);
    sql_n = new ii_z_mt_l(z).sql_n;
    // After a wrong password returns 5, the same object still connects with the right one.
    assertEquals(5, sql_n.sql(list, "SQL", "itest", "wrong", "SELECT 1", "", "", ""));
    assertEquals(0, sql("SELECT 1"), z.err_s);
  }

  @Test
  void a_commit_that_fails_is_reported()
  {
    open('P');
    assertEquals(0, sql("DROP TABLE IF EXISTS i_test_u"));
    assertEquals(0, sql("CREATE TABLE i_test_u (id INT UNIQUE DEFERRABLE INITIALLY DEFERRED)"));
    assertEquals(0, sql("BEGIN TRAN"));
    assertEquals(0, sql("INSERT INTO i_test_u VALUES (1), (1)"));
    // The deferred unique check fails only at COMMIT, which must return 5; the later insert and
    // the fresh connection's query show that no rows from the failed transaction remain.
    assertEquals(5, sql("COMMIT "));
    assertEquals(0, sql("INSERT INTO i_test_u VALUES (2)"));
    sql_n = new ii_z_mt_l(z).sql_n;
    assertEquals(0, sql("SELECT id FROM i_test_u"));
    assertEquals(List.of("2"), list);
  }

  @ParameterizedTest @ValueSource(chars = { 'P', 'L' })
  void sql_time_s_gives_the_server_clock(char db_c) throws Exception
  {
    open(db_c);
    String time = sql_n.sql_time_s();
    // Must be 17 digits in yyyyMMddHHmmssSSS form and within five seconds of this machine's clock.
    assertTrue(time.matches("[0-9]{17}"), time);
    long millis = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(time).getTime();
    assertTrue(5000 > Math.abs(millis - System.currentTimeMillis()), time);
  }
}
