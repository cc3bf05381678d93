/*
 * Runs RalleRo's bandwidth change in a JVM of its own against one simulated element. It then
 * checks the commands the element logged, the CSV report through Entorno.cambiarBw, and the
 * service history rows in the test database. The rows of datos.sql are put back before each test,
 * and every started element is killed after it, so counts and listening addresses do not carry
 * over. The last three tests cover a rejected key, an unreachable element and a model with no
 * services.
 */
package rallero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bandwidth change (RalleRo normal|promocional MODELO x), one element per model family, each
 * played by the stand-in with the reply file of its family.
 */
class CambioBwTest
{
    @BeforeEach
    void datos() throws Exception
    {
        Entorno.cargarDatos();
    }

    @AfterEach
    void detener() throws Exception
    {
        Entorno.detenerEquipos();
    }

    /**
     * historial matches with LIKE '%texto%', so 'cambio de bw - normal' also counts an observation
     * such as 'Se realizo cambio de bw - normal'. Exactly one such row per service is required.
     */
    private static void cambiados(String modo, int... servicios) throws Exception
    {
        for (int servicio : servicios)
        {
            assertEquals(1, Entorno.historial(servicio, "cambio de bw - " + modo), "historial de " + servicio);
        }
    }

    /**
     * The trailing line break keeps a command from matching a longer line that merely begins with
     * it: 'spm 1 2048' would not be found in 'spm 1 2048 512'. Only presence is checked, not
     * order.
     */
    private static void recibio(Path equipo, String... comandos) throws Exception
    {
        String recibido = Files.readString(equipo);
        for (String comando : comandos)
        {
            assertTrue(recibido.contains(comando + "\n"), comando + " no llego a:\n" + recibido);
        }
    }

    @Test
    void cambio6524() throws Exception
    {
        Path equipo = Entorno.iniciarEquipo("telnet", "127.0.0.2", "<CLAVE_ACCESO>", "6524.txt");
        // The last two arguments require every report line to end in CAMBIADO and require two such
        // lines, one each for services 101 and 102.
        Entorno.cambiarBw("normal", "6524", "CAMBIADO", 2);
        recibio(equipo, "<CLAVE_ENABLE>", "spm 1 enable", "spm 1 2048 512", "spm 2 enable", "spm 2 2048 512", "home wr");
        cambiados("normal", 101, 102);
    }

    @Test
    void cambio7224Promocional() throws Exception
    {
        Path equipo = Entorno.iniciarEquipo("telnet", "127.0.0.3", "<CLAVE_ENABLE>", "7224.txt");
        Entorno.cambiarBw("promocional", "7224", "CAMBIADO", 1);
        // Down 4096 and up 1024 are the promocional values that ConsultasTest reads for plan 1 as
        // [1024, 4096], with up first.
        recibio(equipo, "enable", "dsl link-speed port 1/3 down 4096 up 1024", "wr mem");
        cambiados("promocional", 201);
    }

    @Test
    void cambioR1() throws Exception
    {
        Path equipo = Entorno.iniciarEquipo("telnet", "127.0.0.4", "<CLAVE_ENABLE>", "R1.txt");
        Entorno.cambiarBw("normal", "R1AD24A", "CAMBIADO", 1);
        recibio(equipo, "dsl", "adsl speed 1 ds 2048 us 512", "wr mem");
        cambiados("normal", 301);
    }

    @Test
    void cambioMeaConPerfilDelElemento() throws Exception
    {
        Path equipo = Entorno.iniciarEquipo("telnet", "127.0.0.5", "<CLAVE_ACCESO>", "MEA.txt");
        Entorno.cambiarBw("normal", "MEA1", "CAMBIADO", 1);
        recibio(equipo, "interface 1/1", "dsl port profile PERFIL_2M", "save config", "quit", "y");
        cambiados("normal", 401);
    }

    @Test
    void cambioA20PorSsh() throws Exception
    {
        Path equipo = Entorno.iniciarEquipo("ssh", "127.0.0.6", "<CLAVE_ACCESO>", "A20.txt");
        Entorno.cambiarBw("normal", "A2024", "CAMBIADO", 1);
        recibio(equipo, "interface 1-1", "line profile service PERF_A20_2M", "runningcfg write partition 1", "Y");
        cambiados("normal", 501);
    }

    @Test
    void cambioRadioPorLogin() throws Exception
    {
        Path equipo = Entorno.iniciarEquipo("ssh", "127.0.0.7", "<CLAVE_ACCESO>", "radio.txt");
        Entorno.cambiarBw("normal", "411AH", "CAMBIADO", 1);
        // The rate is written up/down in k, so the normal values 512 and 2048 become 512k/2048k
        // next to the service's login.
        recibio(equipo, "tool user-manager user set cliente601 rate-limit=512k/2048k");
        cambiados("normal", 601);
    }

    @Test
    void claveRechazadaNoCambia() throws Exception
    {
        // The element is started with a key RalleRo does not send, so it logs the rejection. An
        // empty texto turns the LIKE pattern into '%%', so service 201 may have no history row of
        // any kind.
        Path equipo = Entorno.iniciarEquipo("telnet", "127.0.0.3", "otra", "7224.txt");
        Entorno.cambiarBw("normal", "7224", "NO CAMBIADO", 1);
        assertTrue(Files.readString(equipo).contains("acceso rechazado"));
        assertEquals(0, Entorno.historial(201, ""));
    }

    @Test
    void elementoInalcanzableNoCambia() throws Exception
    {
        List<String> reporte = Entorno.cambiarBw("normal", "R1AD48A", "NO CAMBIADO", 1);
        assertEquals("Plan Mixto 2M,cliente801,ELEM-SIN-RED,R1AD48A,127.0.0.9,1,NO CAMBIADO", reporte.get(1));
        assertEquals(0, Entorno.historial(801, ""));
    }

    @Test
    void modeloSinServiciosNoEscribeReporte() throws Exception
    {
        // Deleting the report first makes the final check about this run alone. The run is
        // expected to end with status 0 while its output shows an IndexOutOfBoundsException, and
        // no report file is left.
        Files.deleteIfExists(Entorno.reporte("MEA3"));
        String[] ejecucion = Entorno.ejecutarMain("normal", "MEA3", "x");
        assertEquals("0", ejecucion[0]);
        assertTrue(ejecucion[1].contains("IndexOutOfBoundsException"), ejecucion[1]);
        assertFalse(Files.exists(Entorno.reporte("MEA3")));
    }
}
