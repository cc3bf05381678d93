package Telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Telnet session with a network element on port 23, logged in with the user and password given to
 * the constructor.
 */
public class Telnet_2
{
    /** Longest wait, in milliseconds, for the connection and for each text read. */
    private static final int ESPERA_MAXIMA = 30000;

    public String promptPrivilegios;

    private final String ip;
    private final String usuario;
    private final String clave;
    private final TelnetClient telnet = new TelnetClient();
    private InputStream entrada;
    private PrintStream salida;

    public Telnet_2(String ip, String usuario, String clave)
    {
        this.ip = ip;
        this.usuario = usuario;
        this.clave = clave;
    }

    /**
     * Logs in and waits for promptLogin. When comandoPrivilegios is not empty it is sent and the
     * session waits for promptPrivilegios, the prompt of the privileged mode it opens. modelo only
     * names the element in the errors.
     */
    public void connect(String promptLogin, String promptPrivilegios, String comandoPrivilegios, String modelo) throws IOException
    {
        try
        {
            telnet.setConnectTimeout(ESPERA_MAXIMA);
            telnet.setReaderThread(false);
            telnet.connect(ip, 23);
            telnet.setSoTimeout(ESPERA_MAXIMA);
            entrada = telnet.getInputStream();
            salida = new PrintStream(telnet.getOutputStream(), true);

            readUntil("sername:");
            escribir(usuario);
            readUntil("assword:");
            escribir(clave);
            readUntil(promptLogin);

            this.promptPrivilegios = promptPrivilegios;
            if (!comandoPrivilegios.isEmpty())
            {
                escribir(comandoPrivilegios);
                readUntil(promptPrivilegios);
            }
        }
        catch (IOException e)
        {
            throw new IOException("elemento " + modelo + " " + ip + ": " + e.getMessage(), e);
        }
    }

    public void escribir(String comando)
    {
        salida.print(comando + "\r\n");
        salida.flush();
    }

    /**
     * Returns what was read up to and including texto.
     */
    public String readUntil(String texto) throws IOException
    {
        StringBuilder leido = new StringBuilder();
        long limite = System.currentTimeMillis() + ESPERA_MAXIMA;
        // Text comes one character at a time, so texto can only newly appear at the end.
        while (leido.length() < texto.length() || leido.indexOf(texto, leido.length() - texto.length()) < 0)
        {
            int c = entrada.read();
            if (c < 0)
            {
                throw new IOException("conexion terminada esperando '" + texto + "'");
            }
            if (System.currentTimeMillis() > limite)
            {
                throw new IOException("tiempo agotado esperando '" + texto + "'");
            }
            leido.append((char) c);
        }
        return leido.toString();
    }

    public void desconectar()
    {
        try
        {
            if (telnet.isConnected())
            {
                telnet.disconnect();
            }
        }
        catch (IOException e)
        {
            System.out.println("error al desconectar " + ip + ": " + e);
        }
    }
}
