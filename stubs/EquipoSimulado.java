/*
 * Stand-in for a network element (DSLAM or radio), for runs and tests on a machine without the
 * devices. It is not a device: it holds no model logic and answers what its user wrote in the
 * reply file.
 *
 * Start: java EquipoSimulado.java telnet|ssh IP USUARIO CLAVE ARCHIVO_RESPUESTAS
 * It listens on IP, port 23 for telnet or 22 for SSH. Over telnet it asks for the user and the
 * password in the session; over SSH it takes them by password authentication. It then sends the
 * login reply, and for each line it receives it prints the line, echoes it and sends the reply
 * that the file gives for that line, or the default reply.
 *
 * Reply file: one "LINE<TAB>REPLY" per line, LINE compared without its outer spaces; LINE "*"
 * gives the default reply and "@inicio" the login reply (the default reply when absent); "\n" in
 * a reply stands for a line break.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class EquipoSimulado
{
    static final Map<String, String> respuestas = new HashMap<>();

    public static void main(String[] args) throws Exception
    {
        String protocolo = args[0], ip = args[1], usuario = args[2], clave = args[3];
        for (String linea : Files.readAllLines(Paths.get(args[4])))
        {
            int tab = linea.indexOf('\t');
            if (tab >= 0)
            {
                respuestas.put(linea.substring(0, tab).trim(), linea.substring(tab + 1).replace("\\n", "\n"));
            }
        }

        if (protocolo.equals("ssh"))
        {
            SshServer servidor = SshServer.setUpDefaultServer();
            servidor.setHost(ip);
            servidor.setPort(22);
            servidor.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
            servidor.setPasswordAuthenticator((u, c, sesion) -> u.equals(usuario) && c.equals(clave));
            servidor.setShellFactory(canal -> new Shell());
            servidor.start();
            System.out.println("escuchando ssh " + ip);
            Thread.currentThread().join();
        }

        ServerSocket servidor = new ServerSocket(23, 50, InetAddress.getByName(ip));
        System.out.println("escuchando telnet " + ip);
        while (true)
        {
            Socket socket = servidor.accept();
            new Thread(() -> {
                try (socket)
                {
                    InputStream entrada = socket.getInputStream();
                    OutputStream salida = socket.getOutputStream();
                    enviar(salida, "Username: ");
                    String u = leerLinea(entrada);
                    enviar(salida, "Password: ");
                    String c = leerLinea(entrada);
                    if (usuario.equals(u) && clave.equals(c))
                    {
                        atender(entrada, salida);
                    }
                    else
                    {
                        System.out.println("acceso rechazado: " + u);
                        enviar(salida, "Login incorrect\n");
                    }
                }
                catch (IOException e)
                {
                    System.out.println("sesion terminada: " + e.getMessage());
                }
            }).start();
        }
    }

    /** Session after login: the default reply, then one reply per line until the client leaves. */
    static void atender(InputStream entrada, OutputStream salida) throws IOException
    {
        enviar(salida, respuestas.getOrDefault("@inicio", respuestas.getOrDefault("*", "")));
        String linea;
        while ((linea = leerLinea(entrada)) != null)
        {
            System.out.println(linea);
            enviar(salida, linea + "\n" + respuestas.getOrDefault(linea.trim(), respuestas.getOrDefault("*", "")));
        }
    }

    /** Next line without its line break, or null at the end of the stream. */
    static String leerLinea(InputStream entrada) throws IOException
    {
        ByteArrayOutputStream linea = new ByteArrayOutputStream();
        int b;
        while ((b = entrada.read()) != '\n')
        {
            if (b < 0)
            {
                return null;
            }
            if (b != '\r')
            {
                linea.write(b);
            }
        }
        return linea.toString(StandardCharsets.UTF_8);
    }

    static void enviar(OutputStream salida, String texto) throws IOException
    {
        salida.write(texto.getBytes(StandardCharsets.UTF_8));
        salida.flush();
    }

    /** SSH shell that runs the same session as telnet. */
    static class Shell implements Command
    {
        InputStream entrada;
        OutputStream salida;
        ExitCallback salir;

        public void setInputStream(InputStream in) { entrada = in; }
        public void setOutputStream(OutputStream out) { salida = out; }
        public void setErrorStream(OutputStream err) { }
        public void setExitCallback(ExitCallback callback) { salir = callback; }
        public void destroy(ChannelSession canal) { }

        public void start(ChannelSession canal, Environment env)
        {
            new Thread(() -> {
                try
                {
                    atender(entrada, salida);
                }
                catch (IOException e)
                {
                    System.out.println("sesion terminada: " + e.getMessage());
                }
                salir.onExit(0);
            }).start();
        }
    }
}
