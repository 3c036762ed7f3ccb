/*
 * Runs SQL text over JDBC for the database kind named by z_n.db_c, keeping one Connection and one
 * Statement open between calls. The constructor builds the connection URL. sql() connects on first
 * use or when the user id changes, and handles BEGIN TRAN, COMMIT and ROLLBACK itself through
 * transaction(). Any other text is executed, and every result set is walked row by row, with each
 * value going either into the caller's list or, for FILE types, into CSV lines written through
 * write_n. An SQLException is turned into z_n's error fields by sql_error(), and every exit from
 * sql() passes through fin().
 */
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ii_sql2_l
{
  ii_z_l z_n;
  ii_z_mt_l z_mt_n;
  int i;
  /**
   * ON while Connection_n and Statement_n are open; once it is OFF, the next sql() opens a new
   * connection.
   */
  int sw_sql = 0;
  /**
   * ON from a BEGIN TRAN until the next commit or rollback, while autocommit is off.
   */
  int sw_transaction = 0;
  int column;
  int sw_file;
  int OFF = 0;
  int ON  = 1;
  String user_id_s = "";
  /**
   * In file mode out_s builds the CSV line for the current row, and column counts the values
   * already taken from that row.
   */
  String out_s;
  String connection_s = "";
  ii_write_l write_n;
  String dbtype_sx[] =
  { "date"
  , "date_time"
  , "timestamp"
  , "timestamp with time zone"
  , "timestamptz"
  , "DATE"
  , "DATETIME"
  , "TIMESTAMP"
  , "DBTYPE_DATE"
  , "DBTYPE_DBDATE"
  , "DBTYPE_DBTIME"
  , "DBTYPE_DBTIMESTAMP"
  , "DBTYPE_FILETIME"
  };
  int   rc = 0;
  Driver Driver_n = null;
  Connection Connection_n = null;
  String class_for_name_s = "";
  ResultSet ResultSet_n = null;
  ResultSetMetaData ResultSetMetaData_n = null;
  Statement Statement_n = null;
  boolean result_set_b;
  int sw_Class_forName = 0;

public ii_sql2_l(ii_z_l p_z_n, ii_z_mt_l p_z_mt_n)
{
  z_n = p_z_n;
  z_mt_n = p_z_mt_n;
  write_n = new ii_write_l(z_n);
  if ( OFF != sw_sql ) close_v(0);

  // Each db_c branch below replaces this with a JDBC URL built from the server, instance and
  // system names.
  connection_s = "Server="+z_n.server_name_s+";";

  if ( 'D' == z_n.db_c )
  {
    String env_dir_s = "\\";
    // The path separator follows instance_s: a leading "/" selects "/", and anything else selects
    // a backslash.
    if ( z_n.equal_b(z_n.substring_s(z_n.instance_s,0,1),"/") ) env_dir_s = "/";
    connection_s = "jdbc:firebirdsql:"+z_n.server_name_s+"/3050:"+z_n.instance_s+env_dir_s+"I"
                 +env_dir_s+"DATABASE"+env_dir_s+z_n.system_s+".I"+env_dir_s+"I_"+z_n.system_s+".FDB";

  }
  else
  if ( 'F' == z_n.db_c )
  {
  }
  else
  if ( 'H' == z_n.db_c )
  {
    connection_s="jdbc:hitachi:hirdb://DBID=22200,DBHOST="+z_n.server_name_s;
  }
  else
  if ( 'I' == z_n.db_c )
  {
    connection_s="jdbc:db2://"+z_n.server_name_s+":50000/"
                +"IA"+z_n.system_s;
  }
  else
  if ( 'L' == z_n.db_c )
  {
    connection_s="jdbc:mysql://"+z_n.to_lower_s(z_n.server_name_s)+"/mysql";
  }
  else
  if ( 'M' == z_n.db_c )
  {
    // The instance is added after a backslash only when instance_s is not empty.
    connection_s="jdbc:sqlserver://"+z_n.server_name_s
                +(z_n.equal_b(z_n.instance_s,"")?"":"\\"+z_n.instance_s);
  }
  else
  if ( 'O' == z_n.db_c )
  {
    connection_s="jdbc:oracle:thin:@"+z_n.server_name_s+":1521:"+z_n.to_lower_s(z_n.instance_s);
  }
  else
  if ( 'P' == z_n.db_c )
  {
    connection_s="jdbc:postgresql://"+z_n.server_name_s+"/"+"i_"+z_n.to_lower_s(z_n.system_s);
  }
  sw_sql=OFF;

}

/**
 * Names the JDBC step in progress, so the message a non-SQL exception leaves in err_s says where
 * it happened.
 */
String exception_s = "";
/**
 * Returns rc, 0 or 5. The type "SQL" empties list_p first, and a type starting with "FILE" sends
 * the rows to file_s instead of the list.
 */
public int sql(final ArrayList list_p, final String sql_type_s, String user_id_s, final String password_s, final String sql_s
    , final String file_s, final String p_open_mode_s, final String open_opt_s)
{
  try
  {
    String value_s = "";
    rc=0;
    z_n.db_cancel = -1;
    z_n.db_error_s="";
    z_n.db_i_error_s="";
    if ( z_n.equal_b(sql_type_s,"SQL") )
      z_n.clear_v(list_p);
    // A different user id needs its own login: an open transaction is committed, then close_v(-1)
    // closes without clearing sw_transaction, so the new connection below starts with autocommit
    // off again.
    if( ( OFF != sw_sql ) && ( ! z_n.equal_b(user_id_s,this.user_id_s) ) )
    {
      if ( ON == sw_transaction ) Connection_n.commit();
      close_v(-1);
    }
    this.user_id_s=user_id_s;
    if ( OFF == sw_sql )
    {
      // Connection, Statement and both timeouts are set up once and reused until close_v() runs.
      DriverManager.setLoginTimeout(z_n.timeout_connect);
      exception_s="getConnection(...)";
      Connection_n = DriverManager.getConnection(connection_s,user_id_s,password_s);
      sw_sql=ON;
      exception_s="setAutoCommit(...)";
      Connection_n.setAutoCommit(OFF==sw_transaction);
      exception_s="createStatement()";
      Statement_n = Connection_n.createStatement();
      exception_s="setsetQueryTimeout(...)";
      Statement_n.setQueryTimeout(z_n.timeout_sql);
    }
    if ( z_n.starts_with_b(sql_type_s,"FILE") )
    {
      sw_file=ON;
      // In file mode a failed open ends the call with rc 5 before any SQL runs.
      if( ! write_n.open_b(file_s,p_open_mode_s,open_opt_s) )
        return error(sql_s);
    }
    else
    {
      sw_file=OFF;
    }

    String upper_sql_s = z_n.to_upper_s(sql_s);
    if( z_n.starts_with_b(upper_sql_s,"BEGIN ") )
    {
      // i skips the spaces after "BEGIN ": for "BEGIN   TRAN" it stops at 8 and still matches.
      // BEGIN followed by anything other than TRAN falls through and is executed as SQL.
      for(i=6; (z_n.length(sql_s)>i)&&(' '==z_n.get_c(sql_s,i)); i++){  }
      if( z_n.starts_with_b(z_n.substring_s(upper_sql_s,i),"TRAN") )
    {
        // A second BEGIN while a transaction is open changes nothing and still returns 0.
        if( OFF==sw_transaction )
      { 
          z_mt_n.trace_v(0,"#####(BEGIN TRANSACTION)#####");
          exception_s="setAutoCommit(false)";
          Connection_n.setAutoCommit(false);
          sw_transaction = ON;
        }
        return fin();
      }
    }
    // Only text that starts with "COMMIT " or "ROLLBACK ", space included, is caught here. A
    // failed commit or rollback returns 5 with err_s already set by transaction().
    if( z_n.starts_with_b(upper_sql_s,"COMMIT ") )
    {
      if( 0 != transaction(0) ) return error(sql_s);
      return fin();
  }
    if( z_n.starts_with_b(upper_sql_s,"ROLLBACK ") )
    {
      if( 0 != transaction(1) ) return error(sql_s);
      return fin();
    }
    z_n.sql_old_s = z_n.sql_s;
    z_n.sql_s = sql_s;
    exception_s = "execute(SQL)";
    // True when the first result is a result set; otherwise the loop is skipped and only
    // db_affected_cnt is filled.
    result_set_b = Statement_n.execute(sql_s);
    // state 0: read result set metadata, 1: fetch next row, 2: read next column
    int state = 0;
    z_n.db_affected_cnt = z_n.db_column_cnt = z_n.db_record_cnt = 0;
    z_n.db_error_s="";
    z_n.db_i_error_s="";
    int column_cnt = 0;
    // Per JDBC, getUpdateCount() gives -1 when the current result is a result set.
    z_n.db_affected_cnt = Statement_n.getUpdateCount();

    while( result_set_b )
    {
      if ( 0 == state )
      {
        exception_s="getResultSet()";
        ResultSet_n = Statement_n.getResultSet();
        exception_s="getMetaData()";
        ResultSetMetaData_n = ResultSet_n.getMetaData();
        exception_s="getColumnCount()";
        z_n.db_column_cnt = ResultSetMetaData_n.getColumnCount();
        // Every later result set must have the first one's column count; going from 3 to 4 columns
        // stops the call with err_s "COLUMN_CNT 3->4" and rc 5.
        if ( 0 == column_cnt ) column_cnt = z_n.db_column_cnt;
        else
        {
          if ( column_cnt != z_n.db_column_cnt )
          {
            z_n.err_s = "COLUMN_CNT "+column_cnt+"->"+z_n.db_column_cnt;
            return error(sql_s);
          }
        }
        exception_s="getColumnName(...)";
        z_n.db_cancel = -1;
        // db_cancel becomes the zero-based index of a column named Z_CANCEL, or stays -1 when
        // there is none; JDBC column numbers start at 1.
        for( i=0; z_n.db_column_cnt>i; i++)
        {
          if ( z_n.equal_b(ResultSetMetaData_n.getColumnName(i+1),"Z_CANCEL") )
          { z_n.db_cancel = i;
            break;
          }
        }
      }
      exception_s="next()";
      if( 1 >= state )
      {
        // A nonzero sql_limit caps rows across all result sets: with sql_limit 2 the call ends
        // after the second row, without fetching a third.
        if ( (0!=z_n.sql_limit) && (z_n.sql_limit<=z_n.db_record_cnt) )
          return fin();
        // When rows run out, getMoreResults() true goes back to state 0 so the next set's metadata
        // is read. False, meaning an update count or no result follows, ends the call.
        if ( ! ResultSet_n.next() )
        {
          exception_s="getMoreResults()";
          if ( Statement_n.getMoreResults() )
          {
            state = 0;
            continue;
          }
          return fin();
        }
        else
        {
          z_n.db_record_cnt = z_n.db_record_cnt+1;
          column = 0;
          out_s = "";
        }
      }
      // After the last column the state returns to 1, so the next pass fetches a row.
      if (  column >= z_n.db_column_cnt )
      state = 1;
      else
      {
        // NULL becomes an empty string, and other values lose trailing blanks.
        if ( null == ResultSet_n.getString(column+1) )
          value_s = "";
        else{
          value_s = z_n.trim_end_s(ResultSet_n.getString(column+1));
          // Date and time values keep only their digits, e.g. "12-34 56:78" becomes "12345678".
          // One or two fraction digits are filled with zeros to milliseconds.
          if ( z_n.starts_with_b(z_n.to_lower_s(ResultSetMetaData_n.getColumnTypeName(column+1)),"date")
            || z_n.starts_with_b(z_n.to_lower_s(ResultSetMetaData_n.getColumnTypeName(column+1)),"time") )
          {
            int char_i;
            final String date_value_s = value_s;
            value_s = "";
            for(char_i=0; char_i<z_n.length(date_value_s); char_i++)
              if ( '0'<=z_n.get_c(date_value_s,char_i) && '9'>=z_n.get_c(date_value_s,char_i) )
                value_s = value_s+z_n.get_c(date_value_s,char_i);
            // The type test is a case-insensitive prefix match on date or time. 15 digits gain
            // "00" and 16 gain "0", both reaching 17; any other length is kept as it is.
            if ( 15 == z_n.length(value_s) )
            value_s = value_s + "00";
            if ( 16 == z_n.length(value_s) )
              value_s = value_s + "0";
          }
        }
        column = column+1;
      // In list mode each value is its own element, so one row fills db_column_cnt consecutive
      // entries.
      if ( OFF == sw_file )
      {
        z_n.add_v(list_p,value_s);
        state = 2;
      }
      else
      {
        // The text csv_out_s leaves in out_zz_n.s goes after every value but the last, and the
        // finished line is written when the last column arrives.
        ii_zz_l out_zz_n = new ii_zz_l();
        out_s += z_n.csv_out_s(out_zz_n,value_s,file_s);
        state = 2;
        if( column != z_n.db_column_cnt ) out_s+=out_zz_n.s;
      else if( ! write_n.write_b(out_s) ) return error(sql_s);
      }
      }
    }
    return fin();
  }
  catch (SQLException ex)
  { sql_error(ex);
    return error(sql_s);
  }
  catch (Exception e)
  {
    z_n.err_s = exception_s+":"+z_n.message_s(e);
    return error(sql_s);
  }

}

/**
 * Marks a failure that has no driver code: db_error_s becomes db_c followed by "?", such as "L?".
 */
int error_set(final String err_sql_s)
{
  z_n.db_error_s = ""+z_n.db_c+"?";
  z_n.db_i_error_s = "ERROR";
  return error(err_sql_s);
}

/**
 * Sets rc to 5, which stays until the next sql() resets it. The failing SQL is kept in err3_s only
 * when sw_cgi is 0.
 */
int error(final String err3_s)
{
  rc = 5;
  if ( 0 == z_n.sw_cgi )
    z_n.err3_s = err3_s;
  else
    z_n.err3_s = "";
  return fin();
}

/**
 * Closes the output file and clears sql_limit, so a limit applies to a single sql() call.
 */
int fin()
{
  write_n.close_v();
  z_n.sql_limit = 0;
  return rc;
}

/**
 * db_error_s is db_c joined to the driver's error code: 'L' with code 1062 gives "L1062" and
 * db_i_error_s "DUPLICATE_KEY". A code not listed leaves db_i_error_s as "ERROR".
 */
void sql_error(SQLException ex)
{
    z_n.err_s = "";
    z_n.db_i_error_s = "ERROR";
    z_n.db_error_s = ""+z_n.db_c+ex.getErrorCode();
    z_n.err_s = ex.getMessage();
    if ( 'D' == z_n.db_c )
    {
      // The message is flattened to one line before its prefixes are cut.
      z_n.err_s = z_n.replace_s(z_n.err_s,"\r\n"," ");
      z_n.err_s = z_n.replace_s(z_n.err_s,"\n"," ");
      // The first 26 characters are dropped, then everything up to and including "Dynamic SQL
      // Error ", which is 18 characters.
      if ( z_n.starts_with_b(z_n.err_s,"GDS Exception. ") ) z_n.err_s = z_n.substring_s(z_n.err_s,26);
      if ( -1 != (i=z_n.index(z_n.err_s,"Dynamic SQL Error ")) )
        z_n.err_s = z_n.substring_s(z_n.err_s,i+18);
      // The fifth space-separated word is the code: for text beginning "SQL error code = -204",
      // sx[4] is "-204", giving "D-204", which is mapped to NOT_EXIST below.
      if ( -1 != z_n.index(z_n.err_s,"SQL error code = ") )
      { final String sx[] = z_n.split_sx(z_n.err_s,' ');
        z_n.db_error_s = "D"+sx[4];
      }
      // For "D-?" the kind of error is read from the message wording instead.
      if ( z_n.equal_b(z_n.db_error_s,"D-?") )
      {
        if ( -1 != z_n.index(z_n.err_s," already exists") )
          z_n.db_i_error_s = "EXIST";
        else
        if ( -1 == z_n.index(z_n.err_s," does not exist") && -1 == z_n.index(z_n.err_s," not found") )
        {
          if ( -1 != z_n.index(z_n.err_s,"violation of PRIMARY or UNIQUE KEY constrain") )
            z_n.db_i_error_s = "DUPLICATE_KEY";
        }
        else
          z_n.db_i_error_s = "NOT_EXIST";
      }
      if ( z_n.equal_b(z_n.db_error_s,"D-204","D-607") )
        z_n.db_i_error_s = "NOT_EXIST";
    }
    else
    if ( 'F' == z_n.db_c )
    {
      if ( z_n.equal_b(z_n.db_error_s,"F-3003","F-3100","F-3505","F-4061","F-4675") )
        z_n.db_i_error_s = "EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"F-3101","F-3600") )
        z_n.db_i_error_s = "NOT_EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"F-???") )
        z_n.db_i_error_s = "DUPLICATE_KEY";
    }
    else if ( 'H' == z_n.db_c )
    {
      if ( z_n.equal_b(z_n.db_error_s,"H-601","H-664") )
        z_n.db_i_error_s = "EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"H-204","H-529","H-656") )
        z_n.db_i_error_s = "NOT_EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"H-803") )
        z_n.db_i_error_s = "DUPLICATE_KEY";
    }
    else if ( 'I' == z_n.db_c )
    {
      if ( z_n.equal_b(z_n.db_error_s,"I-454","I-601") )
        z_n.db_i_error_s = "EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"I-204") )
        z_n.db_i_error_s = "NOT_EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"I-803") )
        z_n.db_i_error_s = "DUPLICATE_KEY";
    }
    else if ( 'L' == z_n.db_c )
    {
      if ( z_n.equal_b(z_n.db_error_s,"L1050")
        || ( z_n.equal_b(z_n.db_error_s,"L1396") && ( -1 != z_n.index(z_n.err_s,"Operation CREATE ") ) ) )
        z_n.db_i_error_s = "EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"L1008","L1051","L1091","L1146","L1305","L1360")
        || ( z_n.equal_b(z_n.db_error_s,"L1396") && ( -1 != z_n.index(z_n.err_s,"Operation DROP ") ) ) )
        z_n.db_i_error_s = "NOT_EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"L1062") )
        z_n.db_i_error_s = "DUPLICATE_KEY";
    }
    else if ( 'M' == z_n.db_c )
    {
      if ( z_n.equal_b(z_n.db_error_s,"M2714","M1801","M15023","M15025","M15026","M15061") )
        z_n.db_i_error_s = "EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"M208","M3701","M3727","M15007","M15012") )
        z_n.db_i_error_s = "NOT_EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"M2627","M3621") )
        z_n.db_i_error_s = "DUPLICATE_KEY";
    }
    else if ( 'O' == z_n.db_c )
    {
      if ( z_n.equal_b(z_n.db_error_s,"O955","O1543","O1920") )
        z_n.db_i_error_s = "EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"O942","O959","O1418","O1918","O2443","O4043","O4080") )
        z_n.db_i_error_s = "NOT_EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"O1") )
        z_n.db_i_error_s = "DUPLICATE_KEY";
    }
    else if ( 'P' == z_n.db_c )
    {
      // Here the SQLState replaces the error code: "23505" gives "P23505", which is mapped to
      // DUPLICATE_KEY.
      z_n.db_error_s = ""+z_n.db_c+ex.getSQLState();
      if ( z_n.equal_b(z_n.db_error_s,"P42710","P42P06","P42P07") )
        z_n.db_i_error_s = "EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"P3F000","P42704","P42883","P42P01") )
        z_n.db_i_error_s = "NOT_EXIST";
      else if ( z_n.equal_b(z_n.db_error_s,"P23505") )
        z_n.db_i_error_s = "DUPLICATE_KEY";
    }
}

/**
 * mode 0 commits, 1 rolls back and -1 does nothing. It acts only while a transaction is open.
 * A failure sets err_s, turns autocommit back on and returns 5. sw_transaction is cleared either way.
 */
public int transaction(final int mode)
{
  int return_trans = 0;
  // -1 does nothing, even while a transaction is open.
  if ( -1 == mode ) ;
  else
  if ( ON == sw_transaction )
  {
    try
      { if ( 0 == mode )
        { z_mt_n.trace_v(0,"#####(COMMIT TRANSACTION)#####");
          Connection_n.commit();
        }
      else
      { z_mt_n.trace_v(0,"#####(ROLLBACK TRANSACTION)#####");
        Connection_n.rollback();
      }
      exception_s="setAutoCommit(true)";
      Connection_n.setAutoCommit(true);
      }
      catch (Exception e)
      { z_n.err_s = z_n.message_s(e);
        return_trans = 5;
        // Autocommit is restored after a failure too, and a second failure there is ignored.
        try { Connection_n.setAutoCommit(true); } catch (Exception e2) { }
      }
      sw_transaction = OFF;
  }
  return return_trans;
}

/**
 * mode is passed on to transaction(). Close errors are ignored, and sw_sql is cleared so the
 * next sql() reconnects.
 */
public void close_v(final int mode)
{
  transaction(mode);
  // The connection is closed only when one was opened, and any error from closing is dropped.
  if( OFF != sw_sql )
  {
    try
    { Connection_n.close();
    }
    catch(Exception e)
    { 
    }
  }
  sw_sql = OFF;
}

/**
 * The database's current date and time as the digits yyyyMMddHHmmssSSS, read through the open
 * connection. Without one, "" with err_s.
 */
public String sql_time_s()
{
  // Uses its own Statement, separate from Statement_n, which try-with-resources closes.
  try ( Statement time_n = Connection_n.createStatement() )
  {
    // 'O', 'D' and 'I' each get their own query form, and every other db_c uses a plain SELECT
    // CURRENT_TIMESTAMP.
    ResultSet time_set_n = time_n.executeQuery( 'O' == z_n.db_c ? "SELECT SYSTIMESTAMP FROM DUAL"
                                              : 'D' == z_n.db_c ? "SELECT CURRENT_TIMESTAMP FROM RDB$DATABASE"
                                              : 'I' == z_n.db_c ? "VALUES CURRENT TIMESTAMP"
                                              : "SELECT CURRENT_TIMESTAMP" );
    time_set_n.next();
    // Only the first column of the first row is read, and it is formatted as 17 digits.
    return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(time_set_n.getTimestamp(1));
  }
  catch (Exception e)
  {
    z_n.err_s = "sql_time_s:"+z_n.message_s(e);
    return "";
  }
}

}
