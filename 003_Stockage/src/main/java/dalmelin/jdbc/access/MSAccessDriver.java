package dalmelin.jdbc.access;

import dalmelin.jdbc.FileDriver;

import com.healthmarketscience.jackcess.Database.FileFormat;
import com.healthmarketscience.jackcess.DatabaseBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The project's Access JDBC driver: "jdbc:access:DatabaseName=f;CreateIfNotExist=0|1" opens the
 * file through Jackcess, or creates it (.mdb as Access 2000, any other name as Access 2016).
 */
public class MSAccessDriver extends FileDriver {

    static {
        registerDriver(new MSAccessDriver());
    }

    public MSAccessDriver() {
        super("jdbc:access:");
    }

    /** Loads the class, whose static block registers the driver with the DriverManager. */
    public static int register() {
        return 0;
    }

    @Override
    protected Connection open(File file) throws SQLException {
        try {
            return new MSAccessConnection(file.exists() ? DatabaseBuilder.open(file)
                    : DatabaseBuilder.create(file.getName().toLowerCase().endsWith(".mdb") ? FileFormat.V2000 : FileFormat.V2016, file));
        } catch (IOException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
    }
}
