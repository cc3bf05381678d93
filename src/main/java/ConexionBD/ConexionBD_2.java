package ConexionBD;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Connection data of the five bases, read from conexion.properties on the classpath. Each base's
 * data are its JDBC URL, user and password; the connection opens through DriverManager, so the URL
 * picks the driver (Oracle for the real bases, H2 for the local one).
 */
public class ConexionBD_2
{
    public static String[] obtenerDatosConexionInfraestructura() throws Exception
    {
        return obtenerDatosConexion("infraestructura");
    }

    public static String[] obtenerDatosConexionGeneral() throws Exception
    {
        return obtenerDatosConexion("general");
    }

    public static String[] obtenerDatosConexionSoporte() throws Exception
    {
        return obtenerDatosConexion("soporte");
    }

    public static String[] obtenerDatosConexionComunicacion() throws Exception
    {
        return obtenerDatosConexion("comunicacion");
    }

    public static String[] obtenerDatosConexionComercial() throws Exception
    {
        return obtenerDatosConexion("comercial");
    }

    /**
     * datos holds the URL, the user and the password, in that order.
     */
    public static Connection obtenerConexionBaseOracle(String[] datos) throws Exception
    {
        return DriverManager.getConnection(datos[0], datos[1], datos[2]);
    }

    private static String[] obtenerDatosConexion(String base) throws Exception
    {
        Properties config = new Properties();
        try (InputStream entrada = ConexionBD_2.class.getResourceAsStream("/conexion.properties"))
        {
            config.load(entrada);
        }
        return new String[] { config.getProperty(base + ".url"),
                              config.getProperty(base + ".usuario"),
                              config.getProperty(base + ".clave") };
    }
}
