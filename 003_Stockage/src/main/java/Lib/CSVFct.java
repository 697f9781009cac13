package Lib;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class CSVFct
{
  /**
   * convert a result of query as a csv String buffer;
   *
   * @param rs
   * @return a result of resultset as a csv String buffer to use in a csv file
   * @throws SQLException
   */
  static public String convertToCSV(ResultSet rs) throws SQLException
  {
    // Column 1 is read unconditionally, so at least one column is expected. The header is the
    // column names, each quoted, separated by semicolons.
    StringBuilder csv = new StringBuilder();
    ResultSetMetaData meta = rs.getMetaData();
    int numberOfColumns = meta.getColumnCount();
    csv.append("\"").append(meta.getColumnName(1)).append("\"");
    for (int i = 2; i < numberOfColumns + 1; i++)
    {
      csv.append(";").append("\"").append(meta.getColumnName(i)).append("\"");
    }
    csv.append("\n");
    
    while (rs.next())
    {
      for (int i = 1; i <= numberOfColumns; i++)
      {
        Object data = rs.getObject(i);
        
        if (i > 1)
          csv.append(";");
        
        // Text is quoted with inner quotes doubled, so a"b becomes "a""b". Other values are
        // written unquoted, and null as null.
        if (data instanceof String)
          csv.append("\"").append(((String) data).replace("\"", "\"\"")).append("\"");
        else
          csv.append(String.valueOf(data));
      }
      csv.append("\n");
    }
    return csv.toString();
  }
  
}
