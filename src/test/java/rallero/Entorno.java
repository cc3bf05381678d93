package rallero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ConexionBD.ConexionBD_2;

/**
 * What the tests share: the test database with the rows of datos.sql, RalleRo.main run in a JVM of
 * its own (it ends in System.exit), and the network-element stand-in of stubs/ started per test.
 */
final class Entorno
{
    static final Path BATCH = Paths.get("/home/telcos/src/empresa/tecnicoBundle/batch");

    private static final List<Process> equipos = new ArrayList<>();

    private Entorno() { }

    static Connection comercial() throws Exception
    {
        return ConexionBD_2.obtenerConexionBaseOracle(ConexionBD_2.obtenerDatosConexionComercial());
    }

    static Connection infraestructura() throws Exception
    {
        return ConexionBD_2.obtenerConexionBaseOracle(ConexionBD_2.obtenerDatosConexionInfraestructura());
    }

    /** Puts the rows of datos.sql back in place and creates the batch directory. */
    static void cargarDatos() throws Exception
    {
        Files.createDirectories(BATCH);
        try (Connection con = comercial(); Statement stm = con.createStatement())
        {
            stm.execute("RUNSCRIPT FROM 'classpath:/datos.sql'");
        }
    }

    /** Runs java with this classpath and the hosts file of stubs/; the classpath goes in CLASSPATH,
     *  so that no model name of a jar's path shows in ps. */
    private static ProcessBuilder java(File salida, String... argumentos)
    {
        List<String> comando = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                                      "-Djdk.net.hosts.file=stubs/hosts"));
        comando.addAll(List.of(argumentos));
        ProcessBuilder pb = new ProcessBuilder(comando).redirectErrorStream(true).redirectOutput(salida);
        pb.environment().put("CLASSPATH", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        return pb;
    }

    /** Runs RalleRo.main; returns its exit status, then its output. Where the machine allows, it
     *  runs in a PID namespace of its own, so that the ps of enviarMail sees no other process whose
     *  sizes or id happen to hold a model's digits. */
    static String[] ejecutarMain(String... argumentos) throws Exception
    {
        File salida = File.createTempFile("rallero", ".log");
        salida.deleteOnExit();
        List<String> comando = new ArrayList<>(List.of("rallero.RalleRo"));
        comando.addAll(List.of(argumentos));
        ProcessBuilder pb = java(salida, comando.toArray(new String[0]));
        List<String> aislar = List.of("unshare", "--pid", "--fork", "--mount-proc");
        List<String> prueba = new ArrayList<>(aislar);
        prueba.add("true");
        if (new ProcessBuilder(prueba).start().waitFor() == 0)
        {
            pb.command().addAll(0, aislar);
        }
        Process p = pb.start();
        assertTrue(p.waitFor(300, TimeUnit.SECONDS), "RalleRo no termino");
        return new String[] { String.valueOf(p.exitValue()), Files.readString(salida.toPath()) };
    }

    /** Starts the stand-in with a reply file of equipos/ and waits until it listens; returns the file
     *  it prints to. */
    static Path iniciarEquipo(String protocolo, String ip, String clave, String respuestas) throws Exception
    {
        File salida = File.createTempFile("equipo", ".log");
        salida.deleteOnExit();
        Process p = java(salida, "stubs/EquipoSimulado.java", protocolo, ip, "admin", clave,
                         "src/test/resources/equipos/" + respuestas).start();
        equipos.add(p);
        long limite = System.currentTimeMillis() + 60000;
        while (!Files.readString(salida.toPath()).contains("escuchando"))
        {
            assertTrue(p.isAlive() && System.currentTimeMillis() < limite, "el equipo no arranco: " + Files.readString(salida.toPath()));
            Thread.sleep(100);
        }
        return salida.toPath();
    }

    static void detenerEquipos() throws Exception
    {
        for (Process p : equipos)
        {
            p.destroyForcibly().waitFor();
        }
        equipos.clear();
    }

    static Path reporte(String modelo)
    {
        return BATCH.resolve("cambioPlanBwMasivo" + modelo + ".csv");
    }

    /** Runs the bandwidth change of the model and checks the report: the header, then one line per
     *  service ending in resultado. Returns the report's lines. */
    static List<String> cambiarBw(String modo, String modelo, String resultado, int servicios) throws Exception
    {
        Files.deleteIfExists(reporte(modelo));
        String[] ejecucion = ejecutarMain(modo, modelo, "x");
        assertEquals("0", ejecucion[0], ejecucion[1]);
        List<String> lineas = Files.readAllLines(reporte(modelo), StandardCharsets.UTF_8);
        assertEquals("PLAN,LOGIN,ELEMENTO,MODELO,IP,PUERTO,RESULTADO", lineas.get(0));
        assertEquals(servicios + 1, lineas.size(), lineas.toString());
        for (String linea : lineas.subList(1, lineas.size()))
        {
            assertTrue(linea.endsWith("," + resultado) && linea.startsWith("Plan Mixto 2M,cliente"), linea);
        }
        return lineas;
    }

    /** History rows of the service whose OBSERVACION holds texto. */
    static int historial(int servicio, String texto) throws Exception
    {
        try (Connection con = comercial();
             PreparedStatement stm = con.prepareStatement("SELECT COUNT(*) FROM INFO_SERVICIO_HISTORIAL WHERE SERVICIO_ID=? AND OBSERVACION LIKE ?"))
        {
            stm.setInt(1, servicio);
            stm.setString(2, "%" + texto + "%");
            ResultSet rset = stm.executeQuery();
            rset.next();
            return rset.getInt(1);
        }
    }
}
