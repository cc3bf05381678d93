/*
 * Runs the speed check for one model against a simulated element and checks the printed lines that
 * set what the element holds against what the base holds. The last test drives CiscoSsh_2 directly
 * to check how ejecutarEnEquipo trims a command's reply. Data are reloaded before each test, and
 * elements are killed after it.
 */
package rallero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import CiscoSsh.CiscoSsh_2;

/**
 * The speed check (RalleRo revisarBw MODELO normal), one element per model family, and
 * ejecutarEnEquipo, on the stand-in.
 */
class RevisarBwTest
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

    /** Runs revisarBw on the model and checks that its output holds each line. */
    private static void revisar(String modelo, String... lineas) throws Exception
    {
        // Here the action comes first, then the model and mode, unlike the change runs where the
        // mode leads.
        String[] ejecucion = Entorno.ejecutarMain("revisarBw", modelo, "normal");
        assertEquals("0", ejecucion[0], ejecucion[1]);
        for (String linea : lineas)
        {
            // The trailing line break keeps a line from matching just the start of a longer one.
            assertTrue(ejecucion[1].contains(linea + "\n"), linea + " falta en:\n" + ejecucion[1]);
        }
    }

    @Test
    void revisar6524ReescribeSoloElPuertoDistinto() throws Exception
    {
        Path equipo = Entorno.iniciarEquipo("telnet", "127.0.0.2", "<CLAVE_ACCESO>", "6524.txt");
        // The element shows 4096 down on port 2 against 2048 in the base, so only that port should
        // be rewritten. The element must receive spm show, then spm 2 enable and spm 2 2048 512
        // back to back, and nothing starting with spm 1 or spm 12.
        revisar("6524", "127.0.0.2,2,12,capacidad down en elemento:4096", "127.0.0.2,2,12,capacidad down en base:2048");
        String recibido = Files.readString(equipo);
        assertTrue(recibido.contains("spm show\n") && recibido.contains("spm 2 enable\nspm 2 2048 512\n"), recibido);
        assertFalse(recibido.contains("spm 1 ") || recibido.contains("spm 12 "), recibido);
    }

    @Test
    void revisar7224MuestraVelocidades() throws Exception
    {
        Entorno.iniciarEquipo("telnet", "127.0.0.3", "<CLAVE_ENABLE>", "7224.txt");
        // Up differs as well, with 768 on the element against 512 in the base.
        revisar("7224", "127.0.0.3,1/3,21,capacidad up en elemento:768", "127.0.0.3,1/3,21,capacidad down en elemento:4096",
                "127.0.0.3,1/3,21,capacidad up en base:512", "127.0.0.3,1/3,21,capacidad down en base:2048");
    }

    @Test
    void revisarR1MuestraLineasDePuerto() throws Exception
    {
        Entorno.iniciarEquipo("telnet", "127.0.0.4", "<CLAVE_ENABLE>", "R1.txt");
        revisar("R1AD24A", "line:port adsl 1 name cliente301");
    }

    @Test
    void revisarMeaMuestraLogins() throws Exception
    {
        Entorno.iniciarEquipo("telnet", "127.0.0.5", "<CLAVE_ACCESO>", "MEA.txt");
        revisar("MEA1", "login elemento:cliente401", "login base:cliente401");
    }

    @Test
    void revisarA20MuestraLogins() throws Exception
    {
        Entorno.iniciarEquipo("ssh", "127.0.0.6", "<CLAVE_ACCESO>", "A20.txt");
        revisar("A2024", "login elemento:cliente501", "login base:cliente501");
    }

    @Test
    void ejecutarEnEquipoQuitaEcoYPrompt() throws Exception
    {
        Entorno.iniciarEquipo("ssh", "127.0.0.6", "<CLAVE_ACCESO>", "A20.txt");
        CiscoSsh_2 equipo = new CiscoSsh_2("127.0.0.6");
        equipo.conectar("admin", "<CLAVE_ACCESO>");
        try
        {
            // The echoed command and the trailing prompt are expected to be stripped, leaving only
            // the leading line break and the version line.
            assertEquals("\nversion 1.0\n", RalleRo.ejecutarEnEquipo(equipo, "show version"));
        }
        finally
        {
            // Disconnecting in finally closes the session even when the assertion fails.
            equipo.desconectar();
        }
    }
}
