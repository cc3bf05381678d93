package CiscoSsh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Interactive shell on a network element over SSH, port 22, with password login.
 */
public class CiscoSsh_2
{
    /** Longest wait, in milliseconds, for the connection and for each text read. */
    private static final int ESPERA_MAXIMA = 30000;
    /** Silence, in milliseconds, that ends the element's greeting after login. */
    private static final int PAUSA_SALUDO = 1000;

    private final String ip;
    private Session sesion;
    private ChannelShell canal;
    private InputStream entrada;
    private OutputStream salida;
    private String prompt = "";

    public CiscoSsh_2(String ip)
    {
        this.ip = ip;
    }

    /**
     * Logs in, opens the shell and keeps the last line of the greeting as the prompt.
     */
    public void conectar(String usuario, String clave) throws JSchException, IOException
    {
        abrirShell(usuario, clave);
        guardarPrompt(leerHastaPausa());
    }

    /**
     * Reads until the element has sent nothing for PAUSA_SALUDO.
     */
    protected String leerHastaPausa()
    {
        StringBuilder leido = new StringBuilder();
        long ultimoDato = System.currentTimeMillis();
        while (System.currentTimeMillis() - ultimoDato < PAUSA_SALUDO)
        {
            if (leerDisponible(leido))
            {
                ultimoDato = System.currentTimeMillis();
            }
        }
        return leido.toString();
    }

    protected void abrirShell(String usuario, String clave) throws JSchException, IOException
    {
        sesion = new JSch().getSession(usuario, ip, 22);
        sesion.setPassword(clave);
        sesion.setConfig("StrictHostKeyChecking", "no");
        sesion.connect(ESPERA_MAXIMA);
        canal = (ChannelShell) sesion.openChannel("shell");
        entrada = canal.getInputStream();
        salida = canal.getOutputStream();
        canal.connect(ESPERA_MAXIMA);
    }

    protected void guardarPrompt(String texto)
    {
        String[] lineas = texto.trim().split("\n");
        prompt = lineas[lineas.length - 1].trim();
    }

    public boolean estaConectado()
    {
        return canal != null && canal.isConnected();
    }

    public void escribir(String comando)
    {
        try
        {
            salida.write((comando + "\n").getBytes(StandardCharsets.UTF_8));
            salida.flush();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("no se pudo escribir en " + ip + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads until texto arrives. incluirTexto tells whether the returned text ends with texto
     * (true) or stops right before it (false). Throws when the shell closes or texto does not come
     * in time.
     */
    public String leerHasta(String texto, boolean incluirTexto)
    {
        StringBuilder leido = new StringBuilder();
        long limite = System.currentTimeMillis() + ESPERA_MAXIMA;
        // Text comes one character at a time, so texto can only newly appear at the end, and
        // nothing after it is taken from the shell.
        while (leido.length() < texto.length() || leido.indexOf(texto, leido.length() - texto.length()) < 0)
        {
            if (!leerDisponible(leido) && (canal.isClosed() || System.currentTimeMillis() > limite))
            {
                throw new IllegalStateException("sin '" + texto + "' de " + ip + ", leido: " + leido);
            }
        }
        return incluirTexto ? leido.toString() : leido.substring(0, leido.length() - texto.length());
    }

    /**
     * Appends the next character when the shell has one ready, or pauses briefly; true when it
     * read.
     */
    private boolean leerDisponible(StringBuilder destino)
    {
        try
        {
            if (entrada.available() > 0)
            {
                destino.append((char) entrada.read());
                return true;
            }
            Thread.sleep(20);
            return false;
        }
        catch (IOException | InterruptedException e)
        {
            throw new IllegalStateException("error leyendo de " + ip + ": " + e.getMessage(), e);
        }
    }

    public String obtenerPrompt()
    {
        return prompt;
    }

    public void desconectar()
    {
        if (canal != null)
        {
            canal.disconnect();
        }
        if (sesion != null)
        {
            sesion.disconnect();
        }
    }
}
