package rallero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The mails, through GreenMail as smtp-interno.example (port 25 of 127.0.0.1, found through the
 * hosts file of stubs/).
 */
class CorreoTest
{
    /**
     * With eight models, the expected multipart is one text part plus eight attachments, nine in
     * all.
     */
    private static final String[] MODELOS = { "6524", "7224", "A2024", "A2048", "MEA1", "MEA3", "R1AD24A", "R1AD48A" };
    private static final List<String> DESTINATARIOS =
        List.of("reportes@empresa.example", "destinatario1@empresa.example", "destinatario2@empresa.example");

    private GreenMail smtp;

    @BeforeEach
    void iniciar() throws Exception
    {
        Entorno.cargarDatos();
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @AfterEach
    void detener()
    {
        smtp.stop();
    }

    /** The one message received, once per recipient. */
    private MimeMessage mensaje() throws Exception
    {
        // GreenMail keeps one copy per recipient, so three copies sharing one Message-ID show a
        // single send to three addresses. The recipient list is compared in order.
        MimeMessage[] recibidos = smtp.getReceivedMessages();
        assertEquals(DESTINATARIOS.size(), recibidos.length);
        assertEquals(1, Arrays.stream(recibidos).map(m -> {
            try { return m.getMessageID(); } catch (Exception e) { throw new IllegalStateException(e); }
        }).distinct().count());
        List<String> para = new ArrayList<>();
        for (Address a : recibidos[0].getAllRecipients())
        {
            para.add(a.toString());
        }
        assertEquals(DESTINATARIOS, para);
        return recibidos[0];
    }

    @Test
    void enviarMailAdjuntaYBorraReportes() throws Exception
    {
        for (String modelo : MODELOS)
        {
            Files.writeString(Entorno.reporte(modelo), "reporte " + modelo + "\n");
        }
        // enviarMail is the action; the two x only fill the other two argument positions.
        String[] ejecucion = Entorno.ejecutarMain("enviarMail", "x", "x");
        assertEquals("0", ejecucion[0], ejecucion[1]);

        MimeMessage mensaje = mensaje();
        assertEquals("Reporte de Ejecucion de Cambio de Bw Masivo", mensaje.getSubject());
        Multipart partes = (Multipart) mensaje.getContent();
        assertEquals(9, partes.getCount());
        assertEquals("Reporte de Cambio de BW Masivo", partes.getBodyPart(0).getContent());
        // Attachments are compared by their trimmed content, in any order, since each report holds
        // just its own model name.
        List<String> adjuntos = new ArrayList<>();
        for (int i = 1; i < partes.getCount(); i++)
        {
            BodyPart parte = partes.getBodyPart(i);
            adjuntos.add(GreenMailUtil.getBody(parte).trim());
        }
        for (String modelo : MODELOS)
        {
            assertTrue(adjuntos.contains("reporte " + modelo), adjuntos.toString());
        }

        // The reports get up to 10 seconds to disappear, checked every 100 ms, instead of being
        // expected gone the moment the process exits.
        long limite = System.currentTimeMillis() + 10000;
        while (Arrays.stream(MODELOS).anyMatch(m -> Files.exists(Entorno.reporte(m))))
        {
            assertTrue(System.currentTimeMillis() < limite, "los reportes siguen en el directorio batch");
            Thread.sleep(100);
        }
    }

    @Test
    void enviarMailSinUnReporteNoBorraLosDemas() throws Exception
    {
        // Every report is written except A2048's, so the run must fail, send nothing, and still
        // leave the other reports in place.
        for (String modelo : MODELOS)
        {
            Files.deleteIfExists(Entorno.reporte(modelo));
            if (!modelo.equals("A2048"))
            {
                Files.writeString(Entorno.reporte(modelo), "reporte " + modelo + "\n");
            }
        }
        String[] ejecucion = Entorno.ejecutarMain("enviarMail", "x", "x");
        assertNotEquals("0", ejecucion[0], ejecucion[1]);
        assertEquals(0, smtp.getReceivedMessages().length);
        // The pause gives any deletion time to happen before the 6524 report is checked.
        Thread.sleep(1000);
        assertTrue(Files.exists(Entorno.reporte("6524")), "se borraron los reportes sin enviarlos");
    }

    @Test
    void enviarMensajeConAmbasListas() throws Exception
    {
        RalleRo.enviarMensaje("Cambio de BW", new ArrayList<>(List.of("cliente101,CAMBIADO")),
                              new ArrayList<>(List.of("cliente102,NO CAMBIADO")));
        MimeMessage mensaje = mensaje();
        assertEquals("Cambio de BW", mensaje.getSubject());
        // SMTP may carry line ends as CRLF, so they become LF before matching. The unchanged
        // section is checked as its heading followed right away by its line.
        String texto = ((String) mensaje.getContent()).replace("\r\n", "\n");
        assertTrue(texto.contains("CAMBIARON DE BW\n") && texto.contains("cliente101,CAMBIADO\n"), texto);
        assertTrue(texto.contains("NO SE CAMBIARON DE BW\ncliente102,NO CAMBIADO\n"), texto);
    }
}
