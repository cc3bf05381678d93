package CiscoSsh;

import java.io.IOException;

import com.jcraft.jsch.JSchException;

/**
 * SSH shell on a radio. Its prompt names the radio, so the login first waits for that name, which
 * fails the login when the shell is not the radio's.
 */
public class CiscoSshRadio extends CiscoSsh_2
{
    public CiscoSshRadio(String ip)
    {
        super(ip);
    }

    /**
     * nombreEnPrompt is the radio's name as its prompt shows it after login; once it has come, the
     * rest of the greeting is read and its last line kept as the prompt.
     */
    public void conectar(String usuario, String clave, String nombreEnPrompt) throws JSchException, IOException
    {
        abrirShell(usuario, clave);
        guardarPrompt(leerHasta(nombreEnPrompt, true) + leerHastaPausa());
    }
}
