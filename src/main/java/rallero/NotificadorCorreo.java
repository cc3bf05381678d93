package rallero;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails a list of lines as one text message, through the same SMTP host and to the same addresses
 * as RalleRo.enviarMail.
 */
public class NotificadorCorreo
{
    private final Date fecha;
    private final String titulo;

    public NotificadorCorreo(Date fecha, String titulo)
    {
        this.fecha = fecha;
        this.titulo = titulo;
    }

    /**
     * Each line goes on its own line of the text; one that already ends in a line break gets no
     * other.
     */
    public void enviarNotificacionesSMTP(ArrayList<String> lineas) throws Exception
    {
        StringBuilder texto = new StringBuilder();
        for (String linea : lineas)
        {
            texto.append(linea);
            if (!linea.endsWith("\n"))
            {
                texto.append("\n");
            }
        }

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", "smtp-interno.example");
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress("reportes@empresa.example"));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress("reportes@empresa.example"));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress("destinatario1@empresa.example"));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress("destinatario2@empresa.example"));
        message.setSubject(titulo);
        message.setSentDate(fecha);
        message.setText(texto.toString());
        Transport.send(message);
    }
}
