/*
 * Pushes plan capacity values to the ports of one equipment model's devices, or compares them with
 * what the devices report. It reads service data from the commercial and infrastructure schemas
 * and logs into each device by Telnet or SSH. The first argument picks the path: enviarMail waits
 * until ps shows no model run, mails the eight per-model CSV reports and deletes them; revisarBw
 * runs ConexionDispositivoShow tasks; any other value runs ConexionDispositivo1 tasks and then
 * writes history rows and a CSV report. main groups services by device so each pool task serves
 * one device, and tasks report back only through the four static synchronized lists.
 */
package rallero;

import CiscoSsh.CiscoSshRadio;
import CiscoSsh.CiscoSsh_2;

import ConexionBD.ConexionBD_2;

import Telnet.Telnet_2;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class RalleRo 
{
    /**
     * Passed to the ThreadPoolExec constructor by main and by revisarBw.
     */
    public static final int MAX_THREAD = 300;
    /**
     * Ids of services whose device task threw inside its session, or whose A20 SSH session did not
     * report a connection; ConexionDispositivo1 adds a whole device group at once with addAll.
     * main creates it as a synchronized list before any task starts because many pool threads
     * append to it, and getLoginPorListaServicios later turns each id into a NO CAMBIADO row.
     */
    public static List serviciosNoActivados;
    /**
     * Ids of every service in a device group whose ConexionDispositivo1 session reached its end
     * without an exception; ports skipped because getValorPlan returned no values are still
     * counted, since the ids are added as a group. getLoginPorListaServicios turns each into a
     * CAMBIADO row and, for promocional or normal runs, a history record.
     */
    public static List serviciosActivados;
    /**
     * IP addresses of devices that ConexionDispositivoShow read on the R1, MEA and A20 paths; the
     * 6524 and 7224 paths add nothing here.
     */
    public static List elementosVisitados;
    /**
     * IP addresses of devices whose ConexionDispositivoShow session on the R1, MEA or A20 path
     * threw or, for A20, did not report a connection.
     */
    public static List elementosNoVisitados;
    
   /**
    * args[0] selects the path and, on the default path, is also the plan action given to
    * getValorPlan, so only "promocional" or "normal" produce device changes there; args[1] is the
    * model name matched against NOMBRE_MODELO_ELEMENTO and used in the report file name; args[2]
    * is read only by the revisarBw path as its plan action.
    */
   public static void main(String args[]) throws Exception
   {
                                
        Date horaInicio = new Date();
        serviciosNoActivados = Collections.synchronizedList(new ArrayList());
        serviciosActivados =  Collections.synchronizedList(new ArrayList());
        elementosVisitados = Collections.synchronizedList(new ArrayList());
        elementosNoVisitados = Collections.synchronizedList(new ArrayList());
        // All three arguments are read before the path is chosen, so even an enviarMail run needs
        // three arguments or args[2] throws ArrayIndexOutOfBoundsException.
        String accion = args[0];     
        String modeloElemento = args[1];
        String accion2 = args[2];
                                
        Connection conInfraestructura = null;
        Connection conGeneral = null;
        Connection conSoporte = null;
        Connection conComercial = null;
        Connection conComunicacion = null;
        
        ArrayList listadoActivos = null;        

        //se obtiene base Infraestructura
        System.out.println("Conectandose a la base Infraestructura...\n");
        // The five connections are opened in this fixed order for every path, enviarMail included;
        // an exception from any of them leaves main before a path is chosen.
        conInfraestructura = ConexionBD_2.obtenerConexionBaseOracle(ConexionBD_2.obtenerDatosConexionInfraestructura());
        System.out.println("Conexion exitosa...\n");
        //se obtiene base General
        System.out.println("Conectandose a la base General...\n");
        conGeneral = ConexionBD_2.obtenerConexionBaseOracle(ConexionBD_2.obtenerDatosConexionGeneral());
        System.out.println("Conexion exitosa...\n");
        //se obtiene base Soporte
        System.out.println("Conectandose a la base Soporte...\n");
        conSoporte = ConexionBD_2.obtenerConexionBaseOracle(ConexionBD_2.obtenerDatosConexionSoporte());
        System.out.println("Conexion exitosa...\n");
        //se obtiene base Comunicaciones
        System.out.println("Conectandose a la base Comunicacion...\n");
        conComunicacion = ConexionBD_2.obtenerConexionBaseOracle(ConexionBD_2.obtenerDatosConexionComunicacion());
        System.out.println("Conexion exitosa...\n");
        //se obtiene base Comercial
        System.out.println("Conectandose a la base Comercial...\n"); 
        conComercial = ConexionBD_2.obtenerConexionBaseOracle(ConexionBD_2.obtenerDatosConexionComercial());
        System.out.println("Conexion exitosa...\n");  
        
        // equalsIgnoreCase makes the mode names case-insensitive; both named modes end in
        // System.exit, so the code after them is reached only on the default change path.
        if( accion.equalsIgnoreCase("enviarMail") ) 
        {

            // Empty loop body: verificarEjecucion re-runs ps aux on every pass with no pause, and
            // the mail is sent only once no process line contains any of the eight model strings,
            // so no report is mailed while a model run can still be writing its CSV.
            while(verificarEjecucion()) 
            {
                //validando que no se estén ejecutando ninguna de las opciones
            }

            System.out.println("enviando mail...");
            // Mailing comes before deletion so the attachments are read from disk while the files
            // still exist.
            enviarMail();
            System.out.println("mail enviado!");
            
            System.out.println("eliminando archivos...");
            // eliminarArchivosReporte starts the rm processes without waiting for them, and
            // System.exit follows at once.
            eliminarArchivosReporte();
            System.out.println("archivos eliminados!");
            
            System.exit(0);
            
        }//if para enviar mail
        else if( accion.equalsIgnoreCase("revisarBw") ) 
        {
            // revisarBw receives args[2] as its action, because args[0] here is "revisarBw"; the
            // value reaches getValorPlan, so it must be "promocional" or "normal" for any port to
            // be compared.
            revisarBw(modeloElemento, accion2, conInfraestructura, conComercial) ;
            System.out.println("Hora Inicio: "+horaInicio);
            System.out.println("Hora Fin: "+(new Date()));
            System.exit(0);
        }
        
        try
        {
            // Ids of active services on devices of model args[1] whose plan carries a
            // CAPACIDAD-PROM1 characteristic; an id appears once per matching join row, so it can
            // repeat.
            ArrayList services =  getServicios(conComercial, modeloElemento);
            ArrayList serviciosObj = new ArrayList();
            
            System.out.println(services.size());
            System.out.println("servicios...");

            //obtener todos los datos de los servicios
                for(int i = 0 ; i < services.size(); i++)
                {
                    int idServicio =  Integer.parseInt(services.get(i).toString());
                    // Every service's eleven-field record is fetched here, one after another on
                    // the main thread, before any task starts; the grouping loop below depends on
                    // the field positions getDatosServicioDslam fixes.
                    serviciosObj.add(getDatosServicioDslam(idServicio, conInfraestructura, conComercial));
                }            

         /*SE CREA LOS THREAD*/

            ThreadPoolExec tp = new ThreadPoolExec(MAX_THREAD);
         
            // Each pass takes the record at index 0 as the seed, moves every other record with the
            // same element id (field 2) into one group, removes the seed and submits one task for
            // that device. An empty service list makes get(0) throw on the first pass, which the
            // catch below prints before exiting.
            do
            {
                ArrayList servicio = (ArrayList)serviciosObj.get(0);
                ArrayList interfaces = new ArrayList();
                ArrayList planes = new ArrayList();
                ArrayList login = new ArrayList();
                ArrayList serviciosUsados = new ArrayList();
                int idDslam = Integer.parseInt(servicio.get(2).toString());
                    // Field 1, the interface name, is collected here because ConexionDispositivo1
                    // sends it straight into device commands; revisarBw collects field 0 instead.
                    interfaces.add(servicio.get(1));
                    planes.add(servicio.get(8));
                    login.add(servicio.get(9));
                    // The four lists are always appended together, so index j in each refers to
                    // the same service; the task relies on this when it reads planes.get(j) and
                    // login.get(j) beside interfaces.get(j).
                    serviciosUsados.add(servicio.get(10).toString());  
                // Field 10 is the service id; it tells the seed apart from the other records,
                // including the seed itself at index 0.
                int servicioId1 = Integer.parseInt(servicio.get(10).toString());
                System.out.println("serviciosObj:"+serviciosObj.size());
                for(int j = 0 ;  j < serviciosObj.size() ; j++)
                {
                    ArrayList servicio1 = (ArrayList)serviciosObj.get(j);
                    int servicioId2 = Integer.parseInt(servicio1.get(10).toString());
                    // Records with the seed's own id are left in place, so an id repeated by
                    // getServicios is not merged here and becomes its own seed in a later pass,
                    // giving a second task for the same device.
                    if( servicioId1 !=  servicioId2)
                    {
                        int idDslam1 = Integer.parseInt(servicio1.get(2).toString());
                        if( idDslam == idDslam1 )
                        {
                            interfaces.add(servicio1.get(1));
                            planes.add(servicio1.get(8));
                            login.add(servicio1.get(9));
                            serviciosUsados.add(servicio1.get(10).toString());  
                            // The removed index is never 0: index 0 holds the seed, whose id
                            // always equals servicioId1, so the seed stays put for the remove(0)
                            // below.
                            serviciosObj.remove(j); //lo removemos para no repetirlo
                            // Without the reset, j++ would skip the record that shifted into index
                            // j; with it, the scan resumes at index 1, past the seed. Example: [S,
                            // A, B] with A and B on the seed's element: j=1 moves A, leaving [S,
                            // B]; reset plus increment give j=1 again, which now holds B, so it is
                            // moved too.
                            j = 0; //volvemos a buscar otros puertos
                        }
                    }
                }
                serviciosObj.remove(0);
                // Fields 5, 6, 7 and 4 are protocol name, access user name, model name and IP;
                // every record in the group shares the seed's element, so the seed's values stand
                // for the whole device.
                String tipoConexion = servicio.get(5).toString();
                String usuario = servicio.get(6).toString();
                String modelo = servicio.get(7).toString();
                String ipElemento = servicio.get(4).toString().trim();
                // args[0] is passed as the task's action, and every task receives the same two
                // Connection objects.
                tp.ejecutarEnPool( new ConexionDispositivo1(tipoConexion,modelo,ipElemento,usuario,interfaces,planes,login,accion, serviciosUsados, conInfraestructura, conComercial));                                        
            }
            while(!serviciosObj.isEmpty() && serviciosObj.size()>0);

            // The shared lists are read below only after esperarEjecucionThreads returns.
            tp.esperarEjecucionThreads();
            System.out.println("***********************************");
            System.out.println("LISTADO DE SERVICIOS ");

                /**********GUARDAR HISTORIAL DEL SERVICIO*********************/

            listadoActivos = getLoginPorListaServicios(serviciosActivados,serviciosNoActivados, conComercial, conInfraestructura, accion);
             
            // The connections are closed only after getLoginPorListaServicios has run its queries
            // and history inserts on conComercial.
            conInfraestructura.close();
            conGeneral.close();
            conSoporte.close();
            conComercial.close();
            conComunicacion.close();

            System.out.println("generando archivo...");
            // The path is the batch directory plus "cambioPlanBwMasivo", the model name and
            // ".csv"; for example, model MEA1 writes cambioPlanBwMasivoMEA1.csv, one of the eight
            // names enviarMail attaches and eliminarArchivosReporte deletes.
            generarArchivoCambioBwMasivo("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivo"+modeloElemento+".csv", listadoActivos);
            
            System.out.println("Hora Inicio: "+horaInicio);
            System.out.println("Hora Fin: "+(new  Date()));
            System.exit(0);
        }
        catch(Exception e)
        {
            // Any exception from grouping, the pool or the report lands here; it is printed, all
            // five connections are closed and the process exits with status 0, as a completed run
            // does.
            System.out.println(e);
            conInfraestructura.close();
            conGeneral.close();
            conSoporte.close();
            conComercial.close();
            conComunicacion.close();
            
            System.out.println("Hora Inicio: "+horaInicio);
            System.out.println("Hora Fin: "+(new  Date()));
            System.exit(0);
        }
                         
    }//fin del main
   
   /**
    * Check path: builds the same per-device groups as main but submits ConexionDispositivoShow
    * tasks, which read each port's configured values from the device. Unlike main it returns after
    * the pool wait without writing history or a report. Because this call sits outside main's try,
    * an empty service list makes get(0) throw straight out of main.
    */
   public static void revisarBw(String modeloElemento, String accion, Connection conInfraestructura, Connection conComercial)  throws Exception
   {
        ArrayList services =  getServicios(conComercial, modeloElemento);
        ArrayList serviciosObj = new ArrayList();

        System.out.println("servicios...");

        //obtener todos los datos de los servicios
            for(int i = 0 ; i < services.size(); i++)
            {
                int idServicio =  Integer.parseInt(services.get(i).toString());
                serviciosObj.add(getDatosServicioDslam(idServicio, conInfraestructura, conComercial));
            }            

     /*SE CREA LOS THREAD*/

        ThreadPoolExec tp = new ThreadPoolExec(MAX_THREAD);

        do
        {
            ArrayList servicio = (ArrayList)serviciosObj.get(0);
            ArrayList interfaces = new ArrayList();
            ArrayList planes = new ArrayList();
            ArrayList login = new ArrayList();
            ArrayList serviciosUsados = new ArrayList();
            int idDslam = Integer.parseInt(servicio.get(2).toString());
                // Field 0, the numeric interface element id, is collected here, because
                // ConexionDispositivoShow parses each entry with Integer.parseInt and looks up the
                // port name itself.
                interfaces.add(servicio.get(0));
                planes.add(servicio.get(8));
                login.add(servicio.get(9));
                serviciosUsados.add(servicio.get(10).toString());  
            int servicioId1 = Integer.parseInt(servicio.get(10).toString());

            // Same grouping scan as in main: the seed at index 0 is skipped by id, and after each
            // removal j restarts so the scan resumes at index 1.
            for(int j = 0 ;  j < serviciosObj.size() ; j++)
            {
                ArrayList servicio1 = (ArrayList)serviciosObj.get(j);
                int servicioId2 = Integer.parseInt(servicio1.get(10).toString());
                if( servicioId1 !=  servicioId2)
                {
                    int idDslam1 = Integer.parseInt(servicio1.get(2).toString());
                    if( idDslam == idDslam1 )
                    {
                        interfaces.add(servicio1.get(0));
                        planes.add(servicio1.get(8));
                        login.add(servicio1.get(9));
                        serviciosUsados.add(servicio1.get(10).toString());  
                        serviciosObj.remove(j); //lo removemos para no repetirlo
                        j = 0; //volvemos a buscar otros puertos
                    }
                }
            }
            serviciosObj.remove(0);
            String tipoConexion = servicio.get(5).toString();
            String usuario = servicio.get(6).toString();
            String modelo = servicio.get(7).toString();
            String ipElemento = servicio.get(4).toString().trim();
            // Only interface ids and the action are passed; ConexionDispositivoShow fetches plans
            // and logins per interface from the database.
            tp.ejecutarEnPool( new ConexionDispositivoShow(tipoConexion,modelo,ipElemento,usuario,interfaces,accion, conInfraestructura, conComercial));                                        
        }
        while(!serviciosObj.isEmpty() && serviciosObj.size()>0);

        tp.esperarEjecucionThreads();            
   }
    /**
     * Returns true if any line of ps aux contains one of the eight model strings. contains is a
     * plain substring test on the whole line, so text in any column, including this process's own
     * arguments, can match.
     */
    public static boolean verificarEjecucion() throws Exception
    {
        String s = null;
        // Only standard output of ps is read; the loop ends when that output closes.
        Process p = Runtime.getRuntime().exec("ps aux");
        BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
        while ((s = stdInput.readLine()) != null) 
        {
            if( s.contains("A2024") || s.contains("A2048") || s.contains("MEA1") 
                      || s.contains("MEA3") || s.contains("R1AD24A") || s.contains("R1AD48A")
                      || s.contains("6524") || s.contains("7224"))
            {
                // The loop stops at the first matching line and closes the reader before
                // returning.
                stdInput.close();
                return true;
            }                
        }
        stdInput.close();    
        return false;
    }
    
    /**
     * Starts one rm process per model report and returns true in every case, without waiting for
     * any process or reading its exit code, so the files may still exist when the method returns.
     */
    public static boolean eliminarArchivosReporte() throws Exception
    {
        Runtime.getRuntime().exec("rm /home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivo6524.csv");
        Runtime.getRuntime().exec("rm /home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivo7224.csv");
        Runtime.getRuntime().exec("rm /home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoA2024.csv");
        Runtime.getRuntime().exec("rm /home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoA2048.csv");
        Runtime.getRuntime().exec("rm /home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoMEA1.csv");
        Runtime.getRuntime().exec("rm /home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoMEA3.csv");
        Runtime.getRuntime().exec("rm /home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoR1AD24A.csv");
        Runtime.getRuntime().exec("rm /home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoR1AD48A.csv");

        return true;
    }
    
    /**
     * Writes each element's toString as one line of rutaDestino; a write error is printed rather
     * than thrown, so main still prints its times and exits normally.
     */
    public static void generarArchivoCambioBwMasivo(String rutaDestino, ArrayList file) throws Exception
    {
        FileWriter fichero = null;
        PrintWriter pw = null;
        try
        {
            // new FileWriter(path) truncates an existing file, so each run replaces that model's
            // previous report.
            fichero = new FileWriter(rutaDestino);
            pw = new PrintWriter(fichero);
            for (int i = 0; i < file.size(); i++)
                pw.println(file.get(i).toString());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        try
        {           
           // A PrintWriter built on a Writer passes text straight to it, so closing the FileWriter
           // flushes what was printed; a close error is printed as well.
           if (null != fichero)
              fichero.close();
        }
        catch (Exception e2)
        {
           e2.printStackTrace();
        }
        }        
    }
   
   /**
    * Returns the service's plan id only while its ESTADO is 'Activo', otherwise 0; the first row
    * wins.
    */
   public static int getPlanPorServicio( Connection conComercial,  int servicio) throws Exception
   {
       int plan =0;
       String sql = "SELECT PLAN_ID FROM INFO_SERVICIO WHERE ID_SERVICIO='"+servicio+"' " +
                          "AND ESTADO='Activo'";

         PreparedStatement stmt = conComercial.prepareStatement(sql);
         ResultSet rset = stmt.executeQuery();                       

        if (rset.next())
        {
          plan = rset.getInt("PLAN_ID");
        }
        rset.close();
        stmt.close();
        return plan;
   }
   
   /**
    * Builds an eleven-entry list in fixed order: 0 interface element id, 1 interface name, 2
    * element id, 3 element name, 4 IP, 5 preferred protocol name, 6 preferred access user name, 7
    * model name, 8 plan id, 9 login, 10 service id. Each query takes its first row; a missing row
    * leaves 0 or "", which the next lookups then search for, so the list always has eleven
    * entries.
    */
   public static ArrayList getDatosServicioDslam(int idServicio, Connection conInfraestructura, Connection conComercial) throws Exception
   {
        ArrayList servicioObj = new ArrayList();
        int interfaceElementoId = 0;
        int planId = 0;
        int puntoId = 0;
        String sql = "SELECT TECNICO.INTERFACE_ELEMENTO_ID AS INTERFACE_ELEMENTO_ID, SERVICIO.PLAN_ID AS PLAN_ID, "
                     + "SERVICIO.PUNTO_ID AS PUNTO_ID " 
                + "FROM INFO_SERVICIO SERVICIO, INFO_SERVICIO_TECNICO TECNICO "
                + "WHERE SERVICIO.ID_SERVICIO='"+idServicio+"' "
                + "AND SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID ";
        

        PreparedStatement stmt = conComercial.prepareStatement(sql);

        ResultSet rset = stmt.executeQuery();

        // Interface element, plan and point ids come from the commercial schema; the element, IP,
        // protocol, user and model lookups below use the infrastructure connection.
        if(rset.next())
        {
            interfaceElementoId = rset.getInt("INTERFACE_ELEMENTO_ID");
            planId = rset.getInt("PLAN_ID");
            puntoId = rset.getInt("PUNTO_ID");
        }
        rset.close();
        stmt.close();

        servicioObj.add(interfaceElementoId);

        String interfaceElemento = "";
        int idElemento = 0;
        // Keyed by the interface element id from the first query, this lookup supplies both the
        // port name and the element that owns the port.
        sql = "SELECT NOMBRE_INTERFACE_ELEMENTO, ELEMENTO_ID FROM INFO_INTERFACE_ELEMENTO WHERE ID_INTERFACE_ELEMENTO='"+interfaceElementoId+"'";
        stmt = conInfraestructura.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            interfaceElemento = rset.getString("NOMBRE_INTERFACE_ELEMENTO");
            idElemento = rset.getInt("ELEMENTO_ID");
        }

        rset.close();
        stmt.close();

        servicioObj.add(interfaceElemento);
        servicioObj.add(idElemento);

        String nombreElemento = "";
        int modeloElementoId = 0;
        sql = "SELECT NOMBRE_ELEMENTO, MODELO_ELEMENTO_ID FROM INFO_ELEMENTO WHERE ID_ELEMENTO='"+idElemento+"'";
        stmt = conInfraestructura.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            nombreElemento = rset.getString("NOMBRE_ELEMENTO");
            modeloElementoId = rset.getInt("MODELO_ELEMENTO_ID");
        }

        rset.close();
        stmt.close();

        servicioObj.add(nombreElemento);

        String ipElemento = "";
        // Only the first IP row of the element is used, and it is trimmed before being stored.
        sql = "SELECT IP FROM INFO_IP WHERE ELEMENTO_ID='"+idElemento+"'";
        stmt = conInfraestructura.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            ipElemento = rset.getString("IP");
        }

        rset.close();
        stmt.close();

        servicioObj.add(ipElemento.trim());									

        int protocoloId = 0;
        // The protocol and user lookups each filter on a preference flag of the model, so a model
        // with several entries yields the flagged one, or the first of several flagged rows.
        sql = "SELECT PROTOCOLO_ID FROM ADMI_MODELO_PROTOCOLO WHERE MODELO_ELEMENTO_ID='"+modeloElementoId+"' AND ES_PREFERIDO='SI'";
        stmt = conInfraestructura.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            protocoloId = rset.getInt("PROTOCOLO_ID");
        }
        rset.close();
        stmt.close();

        String nombreProtocolo = "";
        // A protocol id of 0 from a missing preference row gives an empty protocol name, which
        // ConexionDispositivo1 matches against neither TELNET nor SSH.
        sql = "SELECT NOMBRE_PROTOCOLO FROM ADMI_PROTOCOLO WHERE ID_PROTOCOLO='"+protocoloId+"'";
        stmt = conInfraestructura.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            nombreProtocolo = rset.getString("NOMBRE_PROTOCOLO");
        }
        rset.close();
        stmt.close();

        servicioObj.add(nombreProtocolo);							

        int usuarioId = 0;
        sql = "SELECT USUARIO_ACCESO_ID FROM ADMI_MODELO_USUARIO_ACCESO WHERE MODELO_ELEMENTO_ID='"+modeloElementoId+"' AND ES_PREFERENCIA='SI'";
        stmt = conInfraestructura.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            usuarioId = rset.getInt("USUARIO_ACCESO_ID");
        }
        rset.close();
        stmt.close();

        String nombreUsuario = "";
        sql = "SELECT NOMBRE_USUARIO_ACCESO FROM ADMI_USUARIO_ACCESO WHERE ID_USUARIO_ACCESO='"+usuarioId+"'";
        stmt = conInfraestructura.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            nombreUsuario = rset.getString("NOMBRE_USUARIO_ACCESO");
        }
        rset.close();
        stmt.close();

        servicioObj.add(nombreUsuario);

        String nombreModelo = "";
        sql = "SELECT NOMBRE_MODELO_ELEMENTO FROM ADMI_MODELO_ELEMENTO WHERE ID_MODELO_ELEMENTO='"+modeloElementoId+"'";
        stmt = conInfraestructura.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            nombreModelo = rset.getString("NOMBRE_MODELO_ELEMENTO");
        }
        rset.close();
        stmt.close();

        // Entry 7 is the model name the device tasks branch on, and entry 8 the plan id each
        // port's values come from.
        servicioObj.add(nombreModelo);
        servicioObj.add(planId);
        								
        String login = "";
        // The login comes from the service's point record, read through the commercial connection.
        sql = "SELECT LOGIN FROM INFO_PUNTO WHERE ID_PUNTO='"+puntoId+"'";
        stmt = conComercial.prepareStatement(sql);
        rset = stmt.executeQuery();
        if(rset.next())
        {
            login = rset.getString("LOGIN");
        }
        rset.close();
        stmt.close();

        servicioObj.add(login);
        // The service id goes last, at index 10, where the grouping loops read it.
        servicioObj.add(idServicio);

        return servicioObj;
    }

      /**
       * Despite returning a list, at most one id is added, since only the first row is read; a
       * plan with no active service gives an empty list.
       */
      public static ArrayList getServiciosPorPlanes( Connection conComercial,  int planId) throws Exception
      {
            ArrayList servicio =  new ArrayList();
            String sql = "SELECT ID_SERVICIO FROM INFO_SERVICIO WHERE PLAN_ID='"+planId+"' "+
                               "AND ESTADO='Activo'";

              PreparedStatement stmt = conComercial.prepareStatement(sql);
              ResultSet rset = stmt.executeQuery();   


             if (rset.next())
             {
               int idServicio = rset.getInt("ID_SERVICIO");
               servicio.add(idServicio);
             }
             rset.close();
             stmt.close();
            return servicio;
      }  

      /**
       * Returns the active row linking a product characteristic to a plan detail, or 0;
       * getValorPlan treats 0 as "this feature is not configured for the plan".
       */
      public static int getPlanProdCaract( Connection conComercial, int productoCaractId, int planDetId) throws Exception
      {
            int idProdCaract =0;

            String sql = "SELECT ID_PLAN_PRODUCTO_CARACT FROM INFO_PLAN_PRODUCTO_CARACT " +
                               "WHERE PRODUCTO_CARACTERISITICA_ID='"+productoCaractId+"' "+
                                     "AND PLAN_DET_ID='"+planDetId+"' "+
                                     "AND ESTADO='Activo'";

              PreparedStatement stmt = conComercial.prepareStatement(sql);
              ResultSet rset = stmt.executeQuery();                       

             if (rset.next())
             {
               idProdCaract = rset.getInt("ID_PLAN_PRODUCTO_CARACT");
             }
             rset.close();
             stmt.close();
            return idProdCaract;
      }  

      /**
       * Returns the plan's name, or "" when the id has no row.
       */
      public static String getPlanNombrePorId( Connection conComercial, int planId) throws Exception
      {
            String nombre ="";

            String sql = "SELECT NOMBRE_PLAN FROM INFO_PLAN_CAB WHERE ID_PLAN='"+planId+"'";

              PreparedStatement stmt = conComercial.prepareStatement(sql);
              ResultSet rset = stmt.executeQuery();                       

             if (rset.next())
             {
               nombre = rset.getString("NOMBRE_PLAN");
             }
             rset.close();
             stmt.close();
            return nombre;
      }  
      
      /**
       * Looks up the element's PERFIL detail whose description is "d" + cap1 + "u" + cap2. Callers
       * pass valores(1) as cap1 and valores(0) as cap2, so values ["512", "2048"] search for
       * "d2048u512". No match returns "", which the MEA and A20 paths still put into their profile
       * command.
       */
      public static String getPerfilPorValores( Connection conInfraestructura, int idElemento, String cap1, String cap2) throws Exception
      {
            String nombre =""; 

            String sql ="SELECT DETALLE_VALOR FROM INFO_DETALLE_ELEMENTO WHERE ELEMENTO_ID='"+idElemento+"' "
                      + "AND DETALLE_NOMBRE='PERFIL' "
                      + "AND DETALLE_DESCRIPCION=?";
        
            PreparedStatement stmt = conInfraestructura.prepareStatement(sql);
            stmt.setString(1, "d"+cap1+"u"+cap2);
            ResultSet rset = stmt.executeQuery();                       

            if (rset.next())
            {
                nombre = rset.getString("DETALLE_VALOR");
            }     
            rset.close();
            stmt.close();
        
            return nombre;
      }
                  
      /**
       * Returns the plan's two capacity values as strings, or an empty list. Both actions first
       * need an active INTERNET DEDICADO plan detail whose two promotional features exist.
       * "promocional" then returns the PROM1 and PROM2 values, "normal" the CAPACIDAD1 and
       * CAPACIDAD2 values, and any other action an empty list. Index 0 holds the PROM1 or
       * CAPACIDAD1 value, index 1 the PROM2 or CAPACIDAD2 value. Every call repeats all lookups,
       * once per port.
       */
      public static ArrayList getValorPlan( Connection conComercial, int plan, String accion) throws Exception
      {
            ArrayList valores = new ArrayList();
            int caractCapacidadPromo1 = getCaracteristica(conComercial, "CAPACIDAD-PROM1");
            int caractCapacidadPromo2 = getCaracteristica(conComercial, "CAPACIDAD-PROM2");
            int caract3 = getCaracteristica(conComercial, "CAPACIDAD1");
            int caract4 = getCaracteristica(conComercial, "CAPACIDAD2");        
            
            int prod = getProducto(conComercial, "INTERNET DEDICADO");
            int prodCaract1 = getProductoCaracteristica( conComercial, prod, caractCapacidadPromo1) ;                                                 
            int prodCaract2 = getProductoCaracteristica( conComercial, prod, caractCapacidadPromo2); 
            int prodCaract3 = getProductoCaracteristica( conComercial, prod, caract3) ; //capacidad1                                                 
            int prodCaract4 = getProductoCaracteristica( conComercial, prod, caract4); //capacidad2
           
            String nombrePlan = getPlanNombrePorId(conComercial, plan);
            // A plan with no active detail for the product gives 0 and therefore an empty list,
            // and the device tasks skip that port.
            int planDet =  getPlanDet(conComercial, prod, plan);
            
            if( planDet!= 0)
            {
               int planProdCaract1 = getPlanProdCaract(conComercial, prodCaract1, planDet);            
               int planProdCaract2 = getPlanProdCaract(conComercial, prodCaract2, planDet);
            
                if(accion.equalsIgnoreCase("promocional"))
                {
                    if( planProdCaract1!= 0 && planProdCaract2 !=0)
                    {
                        valores.add(getValorPlanProdCaract(conComercial, planProdCaract1));
                        valores.add(getValorPlanProdCaract(conComercial, planProdCaract2));
                    }
                }
                else if (accion.equalsIgnoreCase("normal"))
                {
                    // The normal values are read only when both promotional features are present,
                    // so a plan with CAPACIDAD1 and CAPACIDAD2 but no promotional features still
                    // returns an empty list.
                    if( planProdCaract1!= 0 && planProdCaract2 !=0)
                    {
                        // A missing normal feature row gives id 0, for which
                        // getValorPlanProdCaract returns "", so the list can hold empty strings.
                        int planProdCaract3 = getPlanProdCaract(conComercial, prodCaract3, planDet);            
                        int planProdCaract4 = getPlanProdCaract(conComercial, prodCaract4, planDet);

                        valores.add(getValorPlanProdCaract(conComercial, planProdCaract3));
                        valores.add(getValorPlanProdCaract(conComercial, planProdCaract4));
                    }
                       
                }
            
            }
            
            
            return valores;
      }

      /**
       * Returns the VALOR text of one plan-detail feature row, or "" when the id has no row.
       */
      public static String getValorPlanProdCaract( Connection conComercial, int planProdCaract) throws Exception
      {
            String valor ="";
            String sql = "SELECT VALOR FROM INFO_PLAN_PRODUCTO_CARACT WHERE ID_PLAN_PRODUCTO_CARACT='"+planProdCaract+"'";

            PreparedStatement stmt = conComercial.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();                           

           if (rset.next())
           {
                 valor = rset.getString("VALOR");
           }
            rset.close();
            stmt.close();

            return valor;            
      }
      
      /**
       * Returns the active detail item id linking product and plan, or 0.
       */
      public static int getPlanDet(Connection conComercial, int productoId, int planId) throws Exception
      {
            int idPlanDet =0;
            String sql = "SELECT ID_ITEM FROM INFO_PLAN_DET WHERE PRODUCTO_ID='"+productoId+"' "+
                               "AND PLAN_ID='"+planId+"' "+
                               "AND ESTADO='Activo'";

              PreparedStatement stmt = conComercial.prepareStatement(sql);
              ResultSet rset = stmt.executeQuery();                       

             if (rset.next())
             {
               idPlanDet = rset.getInt("ID_ITEM");
             }
             rset.close();
             stmt.close();
            return idPlanDet;
      }  
       
      /**
       * Returns the active product-characteristic link id, or 0; getValorPlan calls it four times
       * with the same product.
       */
      public static int getProductoCaracteristica( Connection conComercial, int producto, int caracteristica) throws Exception
      {
            int idProdCaract =0;
            String sql = "SELECT ID_PRODUCTO_CARACTERISITICA FROM ADMI_PRODUCTO_CARACTERISTICA " +
                         "WHERE PRODUCTO_ID='"+producto+"' "+
                         "AND ESTADO='Activo' "+
                         "AND CARACTERISTICA_ID='"+caracteristica+"'";

              PreparedStatement stmt = conComercial.prepareStatement(sql);
              ResultSet rset = stmt.executeQuery();                       

             if (rset.next())
             {
               idProdCaract = rset.getInt("ID_PRODUCTO_CARACTERISITICA");
             }
             rset.close();
             stmt.close();
            return idProdCaract;

     } 

      /**
       * Returns the active product id whose description matches exactly under the fixed
       * EMPRESA_COD filter, or 0; the description is bound as a parameter.
       */
      public static int getProducto( Connection conComercial, String producto) throws Exception
      {
            int idProd =0;

            String sql = "SELECT ID_PRODUCTO FROM ADMI_PRODUCTO WHERE DESCRIPCION_PRODUCTO=? AND "+
                         "ESTADO='Activo' AND EMPRESA_COD='09'";

              PreparedStatement stmt = conComercial.prepareStatement(sql);
              stmt.setString(1, producto);
              ResultSet rset = stmt.executeQuery();   

             if (rset.next())
             {
               idProd = rset.getInt("ID_PRODUCTO");
             }
             rset.close();
             stmt.close();
            return idProd;
      } 
            
      /**
       * Returns the first element for the IP, or 0 when the IP has no row.
       */
      public static int getIdElemento( Connection conInfraestructura, String ip) throws Exception
      {
            int idElemento =0;
            String sql = "SELECT ELEMENTO_ID FROM INFO_IP WHERE IP=?";                  

              PreparedStatement stmt = conInfraestructura.prepareStatement(sql);
              stmt.setString(1, ip);
              ResultSet rset = stmt.executeQuery();                       

             if (rset.next())
             {
               idElemento = rset.getInt("ELEMENTO_ID");
             }
             rset.close();
             stmt.close();
            return idElemento;

     } 
     
      /**
       * Returns the active characteristic id for an exact description, or 0.
       */
      public static int getCaracteristica( Connection conComercial, String caracteristica) throws Exception
      {
            int idCaract =0;
            String sql ="SELECT ID_CARACTERISTICA FROM ADMI_CARACTERISTICA WHERE DESCRIPCION_CARACTERISTICA=? "+
                        "AND ESTADO='Activo'";

              PreparedStatement stmt = conComercial.prepareStatement(sql);
              stmt.setString(1, caracteristica);
              ResultSet rset = stmt.executeQuery();                   

             if (rset.next())
             {
               idCaract = rset.getInt("ID_CARACTERISTICA");
             }
             rset.close();
             stmt.close();
            return idCaract;
      } 
      
      /**
       * Collects plan ids whose name contains Mixto, Nocturno or VDSL, one query per pattern in
       * that order; a plan whose name matches two patterns is added twice.
       */
      public static ArrayList getPlanes( Connection conComercial) throws Exception
      {
            ArrayList planes =  new ArrayList();

            int idPlan =0;
            String sql = "SELECT ID_PLAN, NOMBRE_PLAN FROM INFO_PLAN_CAB WHERE NOMBRE_PLAN LIKE '%Mixto%'";

              PreparedStatement stmt = conComercial.prepareStatement(sql);
              ResultSet rset = stmt.executeQuery();                       

             while (rset.next())
             {
               idPlan = rset.getInt("ID_PLAN");
               planes.add(idPlan);
             }
             rset.close();
             stmt.close();

             idPlan =0;
              sql = "SELECT ID_PLAN, NOMBRE_PLAN FROM INFO_PLAN_CAB WHERE NOMBRE_PLAN LIKE '%Nocturno%'";

              stmt = conComercial.prepareStatement(sql);
              rset = stmt.executeQuery();                       

             while (rset.next())
             {
               idPlan = rset.getInt("ID_PLAN");
               planes.add(idPlan);
             }
             rset.close();
             stmt.close();
             
             idPlan =0;
              sql = "SELECT ID_PLAN, NOMBRE_PLAN FROM INFO_PLAN_CAB WHERE NOMBRE_PLAN LIKE '%VDSL%'";

              stmt = conComercial.prepareStatement(sql);
              rset = stmt.executeQuery();                       

             while (rset.next())
             {
               idPlan = rset.getInt("ID_PLAN");
               planes.add(idPlan);
             }
             rset.close();
             stmt.close();
             
             return planes;
       } 
 
      /**
       * Joins commercial and infrastructure tables by schema prefix through the commercial
       * connection, so that connection must see both schemas. Only active services with an
       * interface element, a plan carrying CAPACIDAD-PROM1 and an element of the given model are
       * returned; each joined row adds its id, so an id can repeat.
       */
      public static ArrayList getServicios ( Connection conComercial, String modelo) throws Exception
      {
          ArrayList servicios =  new ArrayList();
          int idServicio=0;
          String sql="SELECT SERVICIO.ID_SERVICIO FROM DB_COMERCIAL.INFO_SERVICIO SERVICIO, DB_COMERCIAL.INFO_SERVICIO_TECNICO TECNICO, "
               + "DB_COMERCIAL.INFO_PUNTO PUNTO, DB_COMERCIAL.INFO_PLAN_CAB PLANC, DB_COMERCIAL.INFO_PLAN_DET PLAND, "
               + "DB_COMERCIAL.ADMI_PRODUCTO_CARACTERISTICA PC, DB_COMERCIAL.ADMI_CARACTERISTICA CAR, "
               + "DB_COMERCIAL.INFO_PLAN_PRODUCTO_CARACT PPC, DB_INFRAESTRUCTURA.INFO_ELEMENTO ELEMENTO, "
               + "DB_INFRAESTRUCTURA.ADMI_MODELO_ELEMENTO MODELO "
          + "WHERE SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID "
          + "AND SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO "
          + "AND SERVICIO.ESTADO = 'Activo' "
          + "AND TECNICO.INTERFACE_ELEMENTO_ID IS NOT NULL "
          + "AND SERVICIO.PLAN_ID = PLANC.ID_PLAN "
          + "AND PLANC.ID_PLAN = PLAND.PLAN_ID "
          + "AND PPC.PLAN_DET_ID = PLAND.ID_ITEM "
          + "AND PPC.PRODUCTO_CARACTERISITICA_ID = PC.ID_PRODUCTO_CARACTERISITICA "
          + "AND PC.CARACTERISTICA_ID = CAR.ID_CARACTERISTICA "
          + "AND CAR.DESCRIPCION_CARACTERISTICA = 'CAPACIDAD-PROM1' "
          + "AND TECNICO.ELEMENTO_ID = ELEMENTO.ID_ELEMENTO "
          + "AND ELEMENTO.MODELO_ELEMENTO_ID = MODELO.ID_MODELO_ELEMENTO "
          + "AND MODELO.NOMBRE_MODELO_ELEMENTO = ?";

            System.out.println(sql);
          
          PreparedStatement stmt = conComercial.prepareStatement(sql);
          stmt.setString(1, modelo);
          ResultSet rset = stmt.executeQuery();   

            while (rset.next())
            {
              idServicio = rset.getInt("ID_SERVICIO");
              servicios.add(idServicio); 
           }
          rset.close();
          stmt.close();

            System.out.println("obteniendo los servicios");
          
          return servicios;
    }
      
    /**
     * Builds the report lines: a header, then one CAMBIADO line per activated id and one NO
     * CAMBIADO line per failed id that the join finds. For promocional or normal runs it also
     * writes one history row per activated id. It iterates the shared lists directly, so it must
     * run only once no task can still append to them.
     */
    public static ArrayList<String> getLoginPorListaServicios(List servicioId, List listadoNo, Connection conComercial, Connection conInfraestructura, String accion) 
                throws Exception
    {
        ArrayList<String> listaLogin =  new ArrayList<String>();
        // The header's column order matches the order each row below is built in.
        listaLogin.add("PLAN,LOGIN,ELEMENTO,MODELO,IP,PUERTO,RESULTADO");

        System.out.println("num:"+servicioId.size());

        for(int i = 0; i< servicioId.size(); i++)
        {
            String login = "";
            String plan = "";
            String elemento = "";
            String ip = "";
            String puerto = "";
            String modelo = "";
            
            // Joins the service to its point, plan, port, element, IP and model, limited to plan
            // features with one of two fixed PRODUCTO_CARACTERISITICA_ID values; an element with
            // several IPs gives several rows, and only the first is used.
            String sql1 = "SELECT PUNTO.LOGIN AS LOGIN, PLANC.NOMBRE_PLAN AS PLAN, "
                        + "ELEMENTO.NOMBRE_ELEMENTO AS NOMBRE, MODELO.NOMBRE_MODELO_ELEMENTO AS MODELO, "
                        + "IP.IP AS IP, PUERTO.NOMBRE_INTERFACE_ELEMENTO AS PUERTO "
                        + "FROM INFO_SERVICIO SERVICIO, INFO_PLAN_CAB PLANC, INFO_PLAN_DET PLAND, "
                        + "INFO_PUNTO PUNTO, INFO_PLAN_PRODUCTO_CARACT PPC, INFO_SERVICIO_TECNICO TECNICO, "
                        + "DB_INFRAESTRUCTURA.INFO_INTERFACE_ELEMENTO PUERTO, DB_INFRAESTRUCTURA.INFO_ELEMENTO ELEMENTO, "
                        + "DB_INFRAESTRUCTURA.INFO_IP IP, DB_INFRAESTRUCTURA.ADMI_MODELO_ELEMENTO MODELO "
                        + "WHERE SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO "
                        + "AND SERVICIO.PLAN_ID = PLANC.ID_PLAN "
                        
                        + " AND PLAND.PLAN_ID = PLANC.ID_PLAN "
                        + "AND PLAND.ID_ITEM = PPC.PLAN_DET_ID "
                        + "AND (PPC.PRODUCTO_CARACTERISITICA_ID = '61' OR PPC.PRODUCTO_CARACTERISITICA_ID = '45') "
                        
                        + " AND SERVICIO.ID_SERVICIO='"+servicioId.get(i).toString()+"' "
                        + "AND SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID "
                        + "AND TECNICO.ELEMENTO_ID = ELEMENTO.ID_ELEMENTO "
                        + "AND ELEMENTO.ID_ELEMENTO = IP.ELEMENTO_ID "
                        + "AND TECNICO.INTERFACE_ELEMENTO_ID = PUERTO.ID_INTERFACE_ELEMENTO "
                        + "AND ELEMENTO.MODELO_ELEMENTO_ID = MODELO.ID_MODELO_ELEMENTO ";  
            
            PreparedStatement stmt1 = conComercial.prepareStatement(sql1);
            ResultSet rset1 = stmt1.executeQuery();

            // When the join finds nothing, no line is added for the id, so the CSV can hold fewer
            // rows than there are activated services.
            if(rset1.next())
            {
                plan = rset1.getString("PLAN");
                login = rset1.getString("LOGIN");
                elemento = rset1.getString("NOMBRE");
                modelo = rset1.getString("MODELO");
                ip = rset1.getString("IP");
                puerto = rset1.getString("PUERTO");
                
                System.out.println(plan+","+
                                       login+","+
                                       elemento+","+
                                       modelo+","+
                                       ip+","+
                                       puerto+","+
                                       "CAMBIADO"); 

                listaLogin.add(plan+","+
                                   login+","+
                                   elemento+","+
                                   modelo+","+
                                   ip+","+
                                   puerto+","+
                                   "CAMBIADO");                     
            }
            rset1.close();
            stmt1.close();
            
            
            
            // The history row is written even when the join above found nothing; any action other
            // than promocional or normal writes no history.
            if(accion.equalsIgnoreCase("promocional"))
            {
                RalleRo.grabarHistorialServicio(Integer.parseInt(servicioId.get(i).toString()), "Activo", "INTERNET DEDICADO: Se realizo cambio de bw - promocional", conComercial);
            }
            else if(accion.equalsIgnoreCase("normal"))
            {
                RalleRo.grabarHistorialServicio(Integer.parseInt(servicioId.get(i).toString()), "Activo", "INTERNET DEDICADO: Se realizo cambio de bw - normal", conComercial);
            }

        }//fin del for

        // Failed services get only a report line, never a history row.
        System.out.println("no:"+listadoNo.size());
        for(int i = 0; i< listadoNo.size(); i++)
        {
            String login = "";
            String plan = "";
            String elemento = "";
            String ip = "";
            String puerto = "";
            String modelo = "";
            
            String sql1 = "SELECT PUNTO.LOGIN AS LOGIN, PLANC.NOMBRE_PLAN AS PLAN, "
                        + "ELEMENTO.NOMBRE_ELEMENTO AS NOMBRE, MODELO.NOMBRE_MODELO_ELEMENTO AS MODELO, "
                        + "IP.IP AS IP, PUERTO.NOMBRE_INTERFACE_ELEMENTO AS PUERTO "
                        + "FROM INFO_SERVICIO SERVICIO, INFO_PLAN_CAB PLANC, INFO_PLAN_DET PLAND, "
                        + "INFO_PUNTO PUNTO, INFO_PLAN_PRODUCTO_CARACT PPC, INFO_SERVICIO_TECNICO TECNICO, "
                        + "DB_INFRAESTRUCTURA.INFO_INTERFACE_ELEMENTO PUERTO, DB_INFRAESTRUCTURA.INFO_ELEMENTO ELEMENTO, "
                        + "DB_INFRAESTRUCTURA.INFO_IP IP, DB_INFRAESTRUCTURA.ADMI_MODELO_ELEMENTO MODELO "
                        + "WHERE SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO "
                        + "AND SERVICIO.PLAN_ID = PLANC.ID_PLAN "
                        
                        + " AND PLAND.PLAN_ID = PLANC.ID_PLAN "
                        + "AND PLAND.ID_ITEM = PPC.PLAN_DET_ID "
                        + "AND (PPC.PRODUCTO_CARACTERISITICA_ID = '61' OR PPC.PRODUCTO_CARACTERISITICA_ID = '45') "
                        
                        + " AND SERVICIO.ID_SERVICIO='"+listadoNo.get(i).toString()+"' "
                        + "AND SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID "
                        + "AND TECNICO.ELEMENTO_ID = ELEMENTO.ID_ELEMENTO "
                        + "AND ELEMENTO.ID_ELEMENTO = IP.ELEMENTO_ID "
                        + "AND TECNICO.INTERFACE_ELEMENTO_ID = PUERTO.ID_INTERFACE_ELEMENTO "
                        + "AND ELEMENTO.MODELO_ELEMENTO_ID = MODELO.ID_MODELO_ELEMENTO ";  
            
            PreparedStatement stmt1 = conComercial.prepareStatement(sql1);
            ResultSet rset1 = stmt1.executeQuery();

            if(rset1.next())
            {
                plan = rset1.getString("PLAN");
                login = rset1.getString("LOGIN");
                elemento = rset1.getString("NOMBRE");
                modelo = rset1.getString("MODELO");
                ip = rset1.getString("IP");
                puerto = rset1.getString("PUERTO");
                
                System.out.println(plan+","+
                                       login+","+
                                       elemento+","+
                                       modelo+","+
                                       ip+","+
                                       puerto+","+
                                       "NO CAMBIADO");

                listaLogin.add(plan+","+
                                  login+","+
                                  elemento+","+
                                  modelo+","+
                                  ip+","+
                                  puerto+","+
                                  "NO CAMBIADO");

            }
            rset1.close();
            stmt1.close();
        }

        return listaLogin;
    }
    
    public static void grabarHistorialServicio(int servicioId, String estado, String obs, Connection conComercial) throws Exception
    {
        // The id is drawn from SEQ_INFO_SERVICIO_HISTORIAL before the insert; a query returning no
        // row would leave it at 0.
        int idHistorial = obtenerSecuencia(conComercial,"SEQ_INFO_SERVICIO_HISTORIAL", "INFO_SERVICIO_HISTORIAL");
  
                PreparedStatement pstm = conComercial.prepareStatement("INSERT INTO DB_COMERCIAL.INFO_SERVICIO_HISTORIAL " 
                                            + "(ID_SERVICIO_HISTORIAL, SERVICIO_ID, USR_CREACION, FE_CREACION, IP_CREACION, ESTADO, OBSERVACION) " 
                                            + "VALUES(?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);

                pstm.setInt(1, idHistorial);
                pstm.setInt(2, servicioId);
                pstm.setString(3, "root");
                java.util.Date fecha = new java.util.Date();
                // The Calendar set to GMT-5:00 tells the driver which zone to use when it turns
                // the instant into the stored date and time.
                pstm.setTimestamp(4, new Timestamp(fecha.getTime()),  Calendar.getInstance(TimeZone.getTimeZone("GMT-5:00")));
                pstm.setString(5, "0.0.0.0");
                pstm.setString(6,  estado);
                pstm.setString(7, obs);

                pstm.execute();
                
                pstm.close();
    }
    
    /**
     * Sends one message with a text part and the eight model CSVs from the batch directory. A
     * failure is printed and thrown, so main ends before deleting the report files.
     */
    public static void enviarMail() throws Exception
    {
        try
        {
          Properties props = new Properties();
          props.setProperty("mail.transport.protocol","smtp");
          props.setProperty("mail.host", "smtp-interno.example");
          // getDefaultInstance returns the JVM-wide default session, so if one already exists its
          // properties are used instead of these.
          Session session = Session.getDefaultInstance(props,null);

          BodyPart texto = new MimeBodyPart();          
          texto.setText("Reporte de Cambio de BW Masivo");


          BodyPart adjunto = new MimeBodyPart();
          adjunto.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoA2024.csv")));
          adjunto.setFileName("cambioPlanBwMasivoA2024.csv");

          BodyPart adjunto1 = new MimeBodyPart();
          adjunto1.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoA2048.csv")));
          adjunto1.setFileName("cambioPlanBwMasivo2048.csv");
          
          BodyPart adjunto2 = new MimeBodyPart();
          adjunto2.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivo6524.csv")));
          adjunto2.setFileName("cambioPlanBwMasivo6524.csv");

          BodyPart adjunto3 = new MimeBodyPart();
          adjunto3.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivo7224.csv")));
          adjunto3.setFileName("cambioPlanBwMasivo7224.csv");

          BodyPart adjunto4 = new MimeBodyPart();
          adjunto4.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoR1AD24A.csv")));
          adjunto4.setFileName("cambioPlanBwMasivoR1AD24A.csv");

          BodyPart adjunto5 = new MimeBodyPart();
          adjunto5.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoR1AD48A.csv")));
          adjunto5.setFileName("cambioPlanBwMasivoR1AD48A.csv");

          BodyPart adjunto6 = new MimeBodyPart();
          adjunto6.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoMEA1.csv"))); 
          adjunto6.setFileName("cambioPlanBwMasivoMEA1.csv");

          BodyPart adjunto7 = new MimeBodyPart();
          adjunto7.setDataHandler(new DataHandler(new FileDataSource("/home/telcos/src/empresa/tecnicoBundle/batch/cambioPlanBwMasivoMEA3.csv"))); 
          adjunto7.setFileName("cambioPlanBwMasivoMEA3.csv");

          // The text part goes first and the eight reports follow in a fixed order; all eight
          // files are attached whatever model was run.
          MimeMultipart multiParte = new MimeMultipart();
          multiParte.addBodyPart(texto);
          multiParte.addBodyPart(adjunto);
          multiParte.addBodyPart(adjunto1);
          multiParte.addBodyPart(adjunto2);
          multiParte.addBodyPart(adjunto3);
          multiParte.addBodyPart(adjunto4);
          multiParte.addBodyPart(adjunto5);
          multiParte.addBodyPart(adjunto6);
          multiParte.addBodyPart(adjunto7);

          MimeMessage message = new MimeMessage(session);
          message.setFrom(new InternetAddress("reportes@empresa.example"));
          message.addRecipient(Message.RecipientType.TO, new InternetAddress("reportes@empresa.example"));
          message.addRecipient(Message.RecipientType.TO, new InternetAddress("destinatario1@empresa.example"));
          message.addRecipient(Message.RecipientType.TO, new InternetAddress("destinatario2@empresa.example"));          
          message.setSubject("Reporte de Ejecucion de Cambio de Bw Masivo");
          message.setContent(multiParte);
          

          // connect() with no arguments takes the host from the session's mail.host property.
          Transport t = session.getTransport("smtp");
          t.connect(); 
          // Sends to every recipient added above in one call; close runs only after a successful
          // send, since a failure jumps to the catch.
          t.sendMessage(message,message.getAllRecipients());
          t.close();
          
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }
    
     /**
      * Returns the plan id of the first service linked to the interface element, with no state
      * filter, or 0; ConexionDispositivoShow uses it to find each port's plan.
      */
     public static int getPlanPorInterfaceElementoId(int interfaceId, Connection conComercial) throws Exception
     {
            int info = 0;

            String sql = "SELECT SERVICIO.PLAN_ID AS PLAN "
                       + "FROM INFO_SERVICIO SERVICIO, INFO_SERVICIO_TECNICO TECNICO "
                       + "WHERE TECNICO.SERVICIO_ID = SERVICIO.ID_SERVICIO "
                       + "AND TECNICO.INTERFACE_ELEMENTO_ID = "+interfaceId;  

            PreparedStatement stmt = conComercial.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();                       


            if(rset.next())
            {
              info = rset.getInt("PLAN");
            }
            rset.close();
            stmt.close();
            return info;
    }   
     
    /**
     * Lists "login | ip | plan" lines, tabs around the bars, for each active service on the
     * element that owns the IP, and when accion is not empty writes one history row per listed
     * service. An unknown IP gives element id 0, and the search then runs for element 0.
     */
    public static ArrayList<String> getLoginPorIp(String ip, Connection conComercial, Connection conInfraestructura, String accion) throws Exception
    {
        ArrayList<String> listaLogin = new ArrayList<String>();

            int elementoId = 0;         
            String sql = "SELECT ELEMENTO_ID FROM INFO_IP WHERE IP=?";                  

            PreparedStatement stmt = conInfraestructura.prepareStatement(sql);
            stmt.setString(1, ip);
            ResultSet rset = stmt.executeQuery();                       

            if(rset.next())
            {
              elementoId = rset.getInt("ELEMENTO_ID");
            }
            rset.close();
            stmt.close();                
                
                int idServicio =0;
                int idPunto = 0;
                // Services are found by ELEMENTO_ID on INFO_SERVICIO with no state filter here;
                // the inner query keeps only active ones.
                sql = "SELECT ID_SERVICIO, PUNTO_ID FROM INFO_SERVICIO WHERE ELEMENTO_ID='"+elementoId+"'";                                       

                 stmt = conComercial.prepareStatement(sql);
                 rset = stmt.executeQuery(); 

                while(rset.next())
                {
                    idServicio =  rset.getInt("ID_SERVICIO");
                    idPunto = rset.getInt("PUNTO_ID");

                    int cont= 0;
                    String login = "";
                    String plan ="";

                    String sql1 = "SELECT PUNTO.LOGIN AS LOGIN, PLANC.NOMBRE_PLAN AS PLAN "
                                        + "FROM INFO_SERVICIO SERVICIO, INFO_PLAN_CAB PLANC, INFO_PLAN_DET PLAND, "
                                            + "INFO_PUNTO PUNTO, INFO_PLAN_PRODUCTO_CARACT PPC "
                                            + "WHERE SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO "
                                            + "AND SERVICIO.PLAN_ID = PLANC.ID_PLAN "
                                
                                            + " AND PLAND.PLAN_ID = PLANC.ID_PLAN "
                                            + "AND PLAND.ID_ITEM = PPC.PLAN_DET_ID "
                                            + "AND (PPC.PRODUCTO_CARACTERISITICA_ID = '61' OR PPC.PRODUCTO_CARACTERISITICA_ID = '45') "
                                            
                                            + " AND SERVICIO.ID_SERVICIO='"+idServicio+"' "
                                            + "AND SERVICIO.ESTADO='Activo'"; 

                        PreparedStatement stmt1 = conComercial.prepareStatement(sql1);
                        ResultSet rset1 = stmt1.executeQuery();  

                        // Only the first row of the inner join counts, so each service is listed
                        // at most once.
                        if(rset1.next())
                        {
                            login = rset1.getString("LOGIN"); 
                            plan = rset1.getString("PLAN"); 

                            listaLogin.add(login+"\t|\t"+ip+"\t|\t"+plan);

                            // cont is declared inside the outer loop, so it is 0 here for every
                            // service and one history row is written per listed service.
                            if(cont==0)
                            {
                                // An empty action makes the method read-only.
                                if(!accion.equalsIgnoreCase(""))
                                {
                                    int idHistorial = obtenerSecuencia(conComercial, "SEQ_INFO_SERVICIO_HISTORIAL", "INFO_SERVICIO_HISTORIAL");


                                            PreparedStatement pstm = conComercial.prepareStatement("INSERT INTO DB_COMERCIAL.INFO_SERVICIO_HISTORIAL " +
                                                             "(ID_SERVICIO_HISTORIAL, SERVICIO_ID, ESTADO, USR_CREACION, IP_CREACION, FE_CREACION, OBSERVACION) " +
                                                             "VALUES(?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);

                                            pstm.setInt(1, idHistorial);
                                            pstm.setInt(2, idServicio);
                                            pstm.setString(3, "Activo");
                                            pstm.setString(4, "root");									            
                                            pstm.setString(5, "0.0.0.0");
                                            java.util.Date fecha = new java.util.Date();
                                            pstm.setTimestamp(6, new Timestamp(fecha.getTime()),  Calendar.getInstance(TimeZone.getTimeZone("GMT-5:00")));  


                                            // Any non-empty action other than promocional gets the
                                            // normal note.
                                            if(accion.equalsIgnoreCase("promocional"))
                                            {
                                                pstm.setString(7, "Se realizo cambio de bw - promocional");
                                            }
                                            else
                                            {
                                                pstm.setString(7, "Se realizo cambio de bw - normal");
                                            }


                                            pstm.execute();

                                            pstm.close();
                                }
                            }
                            cont++;                        
                        }

                        rset1.close();
                        stmt1.close();   
                }

                rset.close();
                stmt.close();        
            return listaLogin;
    }
    
    /**
     * Reads every matching row and keeps the last name, or "" when none match.
     */
    public static String getNombreInterfacePorId(int interfaceId, Connection conInfraestructura) throws Exception
    {
           String info = "";       

            String sql = "SELECT NOMBRE_INTERFACE_ELEMENTO FROM INFO_INTERFACE_ELEMENTO "
                       + "WHERE ID_INTERFACE_ELEMENTO='"+interfaceId+"'";

            PreparedStatement stmt = conInfraestructura.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();                       

           while(rset.next())
           {
                info = rset.getString("NOMBRE_INTERFACE_ELEMENTO");
           }
            rset.close();
            stmt.close();
            return info;    

    } 
    
    /**
     * Returns the name of the element that owns the IP, from the first row, or "".
     */
    public static String getNombreElementoPorIp(Connection conInfraestructura, String ip) throws Exception
    {
            String nombre = "";
            String sql2 = "SELECT ELEMENTO.NOMBRE_ELEMENTO AS NOMBRE "
                                + "FROM INFO_ELEMENTO ELEMENTO, INFO_IP IP "
                                + "WHERE ELEMENTO.ID_ELEMENTO = IP.ELEMENTO_ID "
                                + "AND IP=?";

            PreparedStatement stmt2 = conInfraestructura.prepareStatement(sql2);
            stmt2.setString(1, ip);
            ResultSet rset2 = stmt2.executeQuery();

            if(rset2.next())
            {
                nombre = rset2.getString("NOMBRE");
            }                
            rset2.close();
            stmt2.close();
            
            return nombre;
    }
    
     /**
      * Returns the login of the first service on the interface element whose state is Activo,
      * EnVerificacion or EnPruebas; no row, or an empty login, is reported as "LIBRE".
      */
     public static String getLoginPorInterfaceElementoId(int interfaceId, Connection conComercial) throws Exception
     {
            String login = "";

            String sql1 = "SELECT PUNTO.LOGIN AS LOGIN "
                                + "FROM INFO_PUNTO PUNTO, INFO_SERVICIO SERVICIO, INFO_SERVICIO_TECNICO TECNICO "
                                + "WHERE SERVICIO.ID_SERVICIO = TECNICO.SERVICIO_ID "
                                + "AND SERVICIO.PUNTO_ID = PUNTO.ID_PUNTO "
                                + "AND TECNICO.INTERFACE_ELEMENTO_ID = '"+interfaceId+"' "
                                + "AND (SERVICIO.ESTADO ='Activo' OR SERVICIO.ESTADO='Activo' OR "
                                + "SERVICIO.ESTADO='EnVerificacion' OR SERVICIO.ESTADO='EnPruebas')"; 

            PreparedStatement stmt = conComercial.prepareStatement(sql1);
            ResultSet rset = stmt.executeQuery();   

            if(rset.next())
            {
                login = rset.getString("LOGIN"); 
            }

            rset.close();
            stmt.close();
            
            // equalsIgnoreCase("") is true only for an empty string, so any non-empty login is
            // returned as read.
            if(login.equalsIgnoreCase("")){login="LIBRE";}
            
            return login;
    }
    
   
    /**
     * Assembles the mail body as a list of lines, a heading, the changed services, the unchanged
     * ones and a closing line, and hands it to NotificadorCorreo with the title and the current
     * date.
     */
    public static void enviarMensaje(  String titulo, ArrayList<String> mensajeActivo, ArrayList<String> mensajeNoActivos ) 
    throws Exception 
    {                    
            ArrayList<String> lineasMensaje = new ArrayList<String>();
            //******* Generando el cuerpo del correo:
            lineasMensaje.add("-----------------------------------------------------------------------------\n");
            lineasMensaje.add("LISTADO DE SERVICIOS QUE SE CAMBIARON DE BW\n");
            lineasMensaje.add("-----------------------------------------------------------------------------\n");
            
            lineasMensaje.addAll(mensajeActivo);
            
            lineasMensaje.add("-----------------------------------------------------------------------------\n");
            lineasMensaje.add("\n\n\n");
            
            
            lineasMensaje.add("-----------------------------------------------------------------------------\n");            
            lineasMensaje.add("LISTADO DE SERVICIOS QUE NO SE CAMBIARON DE BW\n");
            lineasMensaje.addAll(mensajeNoActivos);
            
            lineasMensaje.add("\n\n");
            lineasMensaje.add("-----------------------------------------------------------------------------\n");
            lineasMensaje.add("TELCOS+ \n");
            //******* Fin de la generacion del cuerpo del correo.  
            NotificadorCorreo nc = new NotificadorCorreo(new java.util.Date(), titulo);
            nc.enviarNotificacionesSMTP(lineasMensaje);
    }
    
    /**
     * Reads the next value of the named sequence with nextval from dual; each call consumes one
     * value, and 0 is returned only if no row comes back. The sequence name is concatenated into
     * the SQL, so it must be a plain sequence identifier.
     */
    public static int obtenerSecuencia (Connection conexion,String secuencia, String tabla ) throws Exception
    {       
        int id=0;
        PreparedStatement statement = conexion.prepareStatement("select "+secuencia+".nextval as id from dual");        
        ResultSet rset = statement.executeQuery();
        if (rset.next())
        {
                id = rset.getInt("id");
        }			
        rset.close();
        statement.close();            
        return id;
    }
    
    /**
     * Sends a command through CiscoSsh_2, reads up to the prompt, removes the echoed command and,
     * for multi-line output, drops lines containing the prompt. Example with prompt "sw#": "show
     * x\nline1\nsw#" becomes "\nline1\nsw#", splits into "", "line1" and "sw#", and returns
     * "\nline1\n". Single-line output is returned as it is after echo removal.
     */
    public static String ejecutarEnEquipo(CiscoSsh_2 equipo, String comando)
    {
                    equipo.escribir(comando);
                    String tmpResp = equipo.leerHasta(equipo.obtenerPrompt(), true);
                    // Pattern.quote makes the command literal, so characters such as "|" or "."
                    // are not read as regex; every occurrence is removed, not only the echo.
                    tmpResp = tmpResp.replaceAll(Pattern.quote(comando),"");
                    String[] lineas = tmpResp.split("\n");
                    
                    if(lineas.length>1)
                    {
                        StringBuilder sb = new StringBuilder(); 
                    
                        for(int i=0;i<lineas.length;i++)
                        {
                            if(!lineas[i].contains(equipo.obtenerPrompt()))
                            {
                                sb.append(lineas[i]+"\n");
                            }                        
                        }
                        tmpResp = sb.toString();
                    }                
                    return tmpResp;
    }
    
    /**
     * Pool task for the change path: logs into one device and sets each port of its group to the
     * plan values from getValorPlan, then saves the configuration. The group's ids go to
     * serviciosActivados when the session ends without an exception, and to serviciosNoActivados
     * when a branch's inner try catches one. An unmatched model, a protocol other than TELNET or
     * SSH, or an exception outside the inner tries leaves the ids in neither list.
     */
    public static class ConexionDispositivo1 implements Runnable
    {
        public String tipoConexion;
        public String modelo;
        public String ipElemento;
        public String usuario;
        /**
         * Port names from field 1 of the service records; planes, login and servicioId run
         * parallel to it, one entry per service on this device.
         */
        public ArrayList interfaces;
        public ArrayList planes;
        public ArrayList login;
        /**
         * Service ids as strings, added to a shared list as a whole with addAll.
         */
        public ArrayList servicioId;
        public String accion;
        /**
         * The same object is held by every other task; each query helper opens and closes its own
         * statements on it.
         */
        public Connection conInfraestructura = null;
        public Connection conComercial = null;
        
        public ConexionDispositivo1(){ }
        public ConexionDispositivo1(String tipoConexion,
                String modelo, 
                String ipElemento,
                String usuario, 
                ArrayList interfaces, 
                ArrayList planes,
                ArrayList login,
                String accion,
                ArrayList servicioId,
                Connection conInfraestructura, 
                Connection conComercial)
        {
            this.tipoConexion = tipoConexion; 
            this.modelo = modelo; 
            this.ipElemento = ipElemento; 
            this.usuario = usuario;
            this.interfaces = interfaces;
            this.planes = planes;
            this.login = login;
            this.accion = accion;
            this.servicioId = servicioId;
            this.conComercial = conComercial;
            this.conInfraestructura = conInfraestructura;
        }
        
        @Override
        public void run() 
        {   
            try
            {
                // The protocol name comes from the model's preferred protocol and is compared
                // case-insensitively.
                if( tipoConexion.equalsIgnoreCase("TELNET"))
                {
                    String clave= "";
                    String resultado ="";
                    String prompt = "";
                    
                    // The credential depends on the model: 6524 and MEA models get one value, 7224
                    // and R1 models the other; any other Telnet model gets an empty one, reaches
                    // no branch below and is never connected.
                    if( modelo.equalsIgnoreCase("6524") || modelo.contains("MEA") )
                    {
                        clave = "<CLAVE_ACCESO>";
                    }
                    else if( modelo.equalsIgnoreCase("7224") || modelo.contains("R1") )
                    {
                        clave = "<CLAVE_ENABLE>";
                    }
                    
                    Telnet_2 dslam = new Telnet_2(ipElemento, usuario, clave);
                    
                    // The branch tests run in order, so a model counts as 6524 or 7224 only on an
                    // exact match, while R1 and MEA match by substring.
                    if( modelo.equalsIgnoreCase("6524") )
                    {                                  
                        try
                        {
                            dslam.connect(">", ">", "\n", "6524");
                            
                            dslam.escribir("home");
                            
                            dslam.escribir("pm");
                            // Privileged mode asks for a password; the code waits for that exact
                            // prompt text before sending it, then waits for "$", which serves as
                            // the prompt from here on.
                            resultado = dslam.readUntil("Enter Privileged Command Mode Password : ");
                            dslam.escribir("<CLAVE_ENABLE>");

                            resultado = dslam.readUntil("$");

                            prompt ="$";
                            dslam.promptPrivilegios = prompt;
                            
                            dslam.escribir("chips");
                            resultado = dslam.readUntil(prompt);

                            // Each port gets its own plan lookup; a port whose plan yields no
                            // values is skipped but still counted as activated with its group.
                            for(int j=0; j < interfaces.size(); j++)
                            {
                               int idPlan = Integer.parseInt(planes.get(j).toString());
                               ArrayList valores = RalleRo.getValorPlan(conComercial, idPlan, accion);
                               
                               if( !valores.isEmpty() )
                               {
                                    // Two commands per port, each followed by a readUntil on the
                                    // prompt: the port is enabled, then set with valores(1) before
                                    // valores(0). Example: values ["512", "2048"] on port 3 send
                                    // "spm 3 enable" and then "spm 3 2048 512".
                                    dslam.escribir("spm "+interfaces.get(j).toString()+" enable");
                                    resultado = dslam.readUntil(prompt);

                                     dslam.escribir("spm "+interfaces.get(j).toString()+" "+valores.get(1).toString()+" "+valores.get(0).toString());
                                     resultado = dslam.readUntil(prompt);
                                     System.out.println("EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                        +", interface:"+interfaces.get(j).toString()
                                                        +", login:"+login.get(j).toString()+" "
                                                        + ", up:"+valores.get(1).toString()
                                                        + ", down:"+valores.get(0).toString()); 
                               }                  

                            }
                           
                            // "home wr" is sent once after all ports, so an exception on any port
                            // skips it and moves the whole group to serviciosNoActivados.
                            dslam.escribir("home wr");
                            resultado = dslam.readUntil(prompt);
                           
                            RalleRo.serviciosActivados.addAll(servicioId);
                        }
                        catch(Exception e)
                        {
                            // login here is the whole list, so the message prints every login of
                            // the group.
                            System.out.println("NO EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                    +", login:"+login+" "); 

                            RalleRo.serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            // desconectar runs in finally on success and failure alike.
                            dslam.desconectar();
                        }                                          
                    }
                    else if( modelo.equalsIgnoreCase("7224") )
                    {                        
                        try
                        {
                            // 7224 and R1 devices use "#" as the prompt, and every command below
                            // waits for it.
                            dslam.connect(">", "#", "enable", "7224");
                            prompt="#";
                            
                            dslam.escribir("configure terminal");
                            resultado = dslam.readUntil(prompt);

                            for(int j=0; j < interfaces.size(); j++)
                            {
                                int idPlan = Integer.parseInt(planes.get(j).toString());
                                ArrayList valores = RalleRo.getValorPlan(conComercial, idPlan, accion);
                                
                                if(!valores.isEmpty())
                                {
                                    // Same per-port pair as the 6524 path: enable the port, then
                                    // "dsl link-speed port <port> down valores(1) up valores(0)";
                                    // ["512", "2048"] on port 1 gives "... down 2048 up 512".
                                    dslam.escribir("port adsl "+interfaces.get(j).toString()+" admin enable");
                                    resultado = dslam.readUntil(prompt);

                                     dslam.escribir("dsl link-speed port "+interfaces.get(j).toString()+
                                                       " down "+valores.get(1).toString()+" up "+valores.get(0).toString());
                                     resultado = dslam.readUntil(prompt);
                                     System.out.println("EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                        +", interface:"+interfaces.get(j).toString()
                                                        +", login:"+login.get(j).toString()+" "
                                                        + ", up:"+valores.get(1).toString()
                                                        + ", down:"+valores.get(0).toString()); 

                                }                  
                            }

                           
                            // The first exit matches the configure terminal sent before the loop,
                            // wr mem follows it, and the last exit ends the session.
                            dslam.escribir("exit");
                            resultado = dslam.readUntil(prompt);

                            dslam.escribir("wr mem");
                            resultado = dslam.readUntil(prompt);
                           
                            dslam.escribir("exit");
                            resultado = dslam.readUntil(prompt);

                            RalleRo.serviciosActivados.addAll(servicioId);
                    
                        }
                        catch(Exception e)
                        {
                            System.out.println("NO EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                    +", login:"+login+" "); 

                            RalleRo.serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }                                  
                    }
                    else if( modelo.contains("R1") )
                    {
                       try
                        {
                            // R1 devices enter configure terminal and then dsl before the loop;
                            // the two exits after the loop match those two commands before wr mem.
                            dslam.connect(">", "#", "enable", "R1");
                            prompt = "#";

                            dslam.escribir("configure terminal");
                            resultado = dslam.readUntil(prompt);

                            dslam.escribir("dsl");
                            resultado = dslam.readUntil(prompt);

                            for(int j=0; j < interfaces.size(); j++)
                            {
                                int idPlan = Integer.parseInt(planes.get(j).toString());
                                ArrayList valores = RalleRo.getValorPlan(conComercial, idPlan, accion);

                                if(!valores.isEmpty())
                                {
                                    // One command per port, "adsl speed <port> ds valores(1) us
                                    // valores(0)"; this model gets no separate enable command.
                                    dslam.escribir("adsl speed "+interfaces.get(j).toString()+
                                                       " ds "+valores.get(1).toString()+" us "+valores.get(0).toString());
                                    resultado = dslam.readUntil(prompt);
                                    System.out.println("EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                        +", interface:"+interfaces.get(j).toString()
                                                        +", login:"+login.get(j).toString()+" "
                                                        + ", up:"+valores.get(1).toString()
                                                        + ", down:"+valores.get(0).toString()); 
                                }                  
                            }

                            dslam.escribir("exit");
                            resultado = dslam.readUntil(prompt);

                            dslam.escribir("exit");
                            resultado = dslam.readUntil(prompt);                            

                            dslam.escribir("wr mem");
                            resultado = dslam.readUntil(prompt);
                           
                            dslam.escribir("exit");
                            resultado = dslam.readUntil(prompt);

                            RalleRo.serviciosActivados.addAll(servicioId);
                    
                        }
                        catch(Exception e)
                        {
                            System.out.println("NO EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                    +", login:"+login+" "); 

                            RalleRo.serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                    else if( modelo.contains("MEA") )
                    {
                        try
                        {
                            dslam.connect("#", "#", "", "MEA");
                            prompt="#";

                            // The element id is read once per device and used for every port's
                            // profile lookup; an unknown IP gives 0, and the profile lookup then
                            // returns "".
                            int idElemento = RalleRo.getIdElemento(conInfraestructura, ipElemento);
                            
                            for(int j=0; j < interfaces.size(); j++)
                            {
                               int idPlan = Integer.parseInt(planes.get(j).toString());
                               ArrayList valores = RalleRo.getValorPlan(conComercial, idPlan, accion);

                               if(!valores.isEmpty())
                               {   
                                    // MEA ports are set through a named profile rather than raw
                                    // numbers; the profile is found from the port's two values.
                                    String perfil =  RalleRo.getPerfilPorValores(conInfraestructura, idElemento, valores.get(1).toString(), valores.get(0).toString());

                                    // Each port enters configure and its interface, applies the
                                    // profile and sends two exits, so every port starts again from
                                    // the same level.
                                    dslam.escribir("configure");
                                    resultado = dslam.readUntil(prompt);

                                    dslam.escribir("interface "+interfaces.get(j).toString());
                                    resultado = dslam.readUntil(prompt);

                                    dslam.escribir("dsl port profile "+perfil);
                                    resultado = dslam.readUntil(prompt);

                                    dslam.escribir("exit");
                                    resultado = dslam.readUntil(prompt);

                                    dslam.escribir("exit");
                                    resultado = dslam.readUntil(prompt);
                                    System.out.println("EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                        +", interface:"+interfaces.get(j).toString()
                                                        +", login:"+login.get(j).toString()+" "
                                                        + ", perfil:"+perfil
                                                        + ", up:"+valores.get(1).toString()
                                                        + ", down:"+valores.get(0).toString()); 

                               }                  
                            }
                            // save config is sent once after all ports; quit then waits for a
                            // "(y/n)" question and answers "y" with a newline.
                            dslam.escribir("save config");
                            resultado = dslam.readUntil(prompt);

                            dslam.escribir("quit");
                            resultado = dslam.readUntil("(y/n)");

                             dslam.escribir("y\n");

                            // No read follows the answer; the ids are recorded and finally
                            // disconnects.
                            RalleRo.serviciosActivados.addAll(servicioId);

                        }
                        catch(Exception e)
                        {
                            System.out.println("NO EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                    +", login:"+login+" "); 

                            RalleRo.serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                }
                else if( tipoConexion.equalsIgnoreCase("SSH"))
                {
                    // SSH models whose name contains A20 use CiscoSsh_2 with per-port profiles;
                    // 411AH and 433AH use CiscoSshRadio with per-login rate limits; any other SSH
                    // model does nothing and its ids land in neither list.
                    if( modelo.contains("A20") )
                    {
                        CiscoSsh_2 dslam = new CiscoSsh_2(ipElemento);
                        
                        try
                        {
                            dslam.conectar(usuario, "<CLAVE_ACCESO>");
                            // getIdElemento runs before the connection check, so a database error
                            // here also lands in the catch and marks the group as failed.
                            int idElemento = RalleRo.getIdElemento(conInfraestructura, ipElemento);
                            // If conectar returned without a connection, the group goes to
                            // serviciosNoActivados under the "1NO EJECUTO" message, with no
                            // exception.
                            if(dslam.estaConectado())
                            {
                                for(int j=0; j < interfaces.size(); j++)
                                {
                                    int idPlan = Integer.parseInt(planes.get(j).toString());
                                    ArrayList valores = RalleRo.getValorPlan(conComercial, idPlan, accion);

                                    if(!valores.isEmpty())
                                    {   
                                         String perfil =  RalleRo.getPerfilPorValores(conInfraestructura, idElemento, valores.get(1).toString(), valores.get(0).toString());
                                         // Per port: configure, interface, adsl-config, line
                                         // status service on and the profile command, each waiting
                                         // for "#"; end then waits for ":%" instead.
                                         dslam.escribir("configure");
                                         dslam.leerHasta("#", true);

                                         dslam.escribir("interface "+interfaces.get(j).toString());
                                         dslam.leerHasta("#", true);
                                         

                                         dslam.escribir("adsl-config");
                                         dslam.leerHasta("#", true);
                                             
                                         dslam.escribir("line status service on");
                                         dslam.leerHasta("#", true);

                                         dslam.escribir("line profile service "+perfil);
                                         dslam.leerHasta("#", true);
                                                               
                                         dslam.escribir("end");
                                         dslam.leerHasta(":%", true); 
                                         System.out.println("EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                        +", interface:"+interfaces.get(j).toString()
                                                        +", login:"+login.get(j).toString()+" "
                                                        + ", up:"+valores.get(1).toString()
                                                        + ", down:"+valores.get(0).toString()); 

                                    }                  
                                }
                                
                                // After all ports the running configuration is written to
                                // partition 1: configure, the write command and a "Y"
                                // confirmation, then exits waiting for ":%" and ":>", and a final
                                // exit with no read.
                                dslam.escribir("configure");
                                dslam.leerHasta("#", true);
                                                                
                                dslam.escribir("runningcfg write partition 1");
                                dslam.leerHasta("#", true);
                                                                
                                dslam.escribir("Y");
                                dslam.leerHasta("#", true);
                                                                
                                dslam.escribir("exit");
                                dslam.leerHasta(":%", true);
                                
                                
                                dslam.escribir("exit");
                                dslam.leerHasta(":>", true);

                                dslam.escribir("exit");

                                RalleRo.serviciosActivados.addAll(servicioId);
                            }
                            else
                            {
                                System.out.println("1NO EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                        +", login:"+login+" "); 

                                RalleRo.serviciosNoActivados.addAll(servicioId);
                            }                            
                        }
                        catch(Exception e)
                        {
                            // This catch prints servicioId and the exception, while the other
                            // branches print the login list.
                            System.out.println("error:"+e);
                            System.out.println("2NO EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento+", servicio:"+servicioId+" "); 

                            RalleRo.serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                    }
                    else if(modelo.equalsIgnoreCase("411AH") || modelo.equalsIgnoreCase("433AH"))
                    {
                        CiscoSshRadio radio = new CiscoSshRadio(ipElemento);
                        try
                        {
                           // conectar takes a third argument, "servidor", on this path.
                           radio.conectar(usuario, "<CLAVE_ACCESO>", "servidor");
                           // The loop runs over login, which has the same length as planes and
                           // interfaces.
                           for(int j=0; j < login.size(); j++)
                            {
                                String log = login.get(j).toString();

                                int idPlan = Integer.parseInt(planes.get(j).toString());
                                ArrayList valores = RalleRo.getValorPlan(conComercial, idPlan, accion);

                                if(!valores.isEmpty())
                                {   

                                    // Sets the user's rate limit to valores(0) then valores(1):
                                    // ["512", "2048"] for user u1 gives "tool user-manager user
                                    // set u1 rate-limit=512k/2048k". Two carriage returns follow,
                                    // each waiting for "> ".
                                    radio.escribir("tool user-manager user set "+log+" rate-limit="+valores.get(0).toString()+"k/"+valores.get(1).toString()+"k");
                                    String resultado = radio.leerHasta("> ", true);
                                    radio.escribir("\r");
                                    resultado = radio.leerHasta("> ", true);
                                    radio.escribir("\r");
                                    resultado = radio.leerHasta("> ", true);
                                    System.out.println("EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                        +", interface:"+interfaces.get(j).toString()
                                                        +", login:"+login.get(j).toString()+" "
                                                        + ", up:"+valores.get(1).toString()
                                                        + ", down:"+valores.get(0).toString()); 

                                }                  
                            }
                            
                            // No save command is sent on this path; the ids count as activated
                            // once every login has been handled.
                            RalleRo.serviciosActivados.addAll(servicioId);
                       
                        }
                        catch(Exception e)
                        {
                            System.out.println("NO EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                    +", login:"+login+" "); 

                            RalleRo.serviciosNoActivados.addAll(servicioId);
                        }
                        finally
                        {                            
                            radio.desconectar();
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Reached when code outside the per-branch tries throws, such as a connection
                // object's constructor; the ids are added to neither list.
                System.out.println("3NO EJECUTO" + " modelo:"+modelo+", ip:"+ipElemento
                                                    +", login:"+login+" "); 
            }  
        }
    }
    
     /**
      * Pool task for revisarBw: for each port of one device it reads what the device reports. On
      * 6524 it rewrites ports whose values differ from the plan; on 7224 it prints both pairs; on
      * R1, MEA and A20 it reads the port's login from the device and fetches the database login.
      * Device IPs go to elementosVisitados or elementosNoVisitados on the R1, MEA and A20 paths.
      */
     public static class ConexionDispositivoShow implements Runnable
     {
        public String tipoConexion;
        public String modelo;
        public String ipElemento;
        public String usuario;
        /**
         * Interface element ids (field 0 of the records), parsed as integers and turned into port
         * names one port at a time.
         */
        public ArrayList interfaces;
            
        public String accion;
        public Connection conInfraestructura = null;
        public Connection conComercial = null;
        
        public ConexionDispositivoShow(){ }
        public ConexionDispositivoShow(String tipoConexion,
                String modelo, 
                String ipElemento,
                String usuario, 
                ArrayList interfaces, 
                String accion,
                Connection conInfraestructura, 
                Connection conComercial)
        {
            this.tipoConexion = tipoConexion; 
            this.modelo = modelo; 
            this.ipElemento = ipElemento; 
            this.usuario = usuario;
            this.interfaces = interfaces;
            this.accion = accion;
            this.conComercial = conComercial;
            this.conInfraestructura = conInfraestructura;
        }
        
        @Override
        public void run()
        {
            try
            {
                if( tipoConexion.equalsIgnoreCase("TELNET"))
                {
                    String clave= "";
                    String resultado ="";
                    String prompt = "";         
                    
                    // Same credential choice as ConexionDispositivo1: 6524 and MEA one value, 7224
                    // and R1 the other, others empty.
                    if( modelo.equalsIgnoreCase("6524") || modelo.contains("MEA") )
                    {
                        clave = "<CLAVE_ACCESO>";
                    }
                    else if( modelo.equalsIgnoreCase("7224") || modelo.contains("R1") )
                    {
                        clave = "<CLAVE_ENABLE>";
                    }
                    
                    Telnet_2 dslam = new Telnet_2(ipElemento, usuario, clave);
                    
                    if( modelo.equalsIgnoreCase("6524") )
                    {
                        // Lines from "spm show" that describe port rates, gathered once for all
                        // ports of the device.
                        ArrayList bwPuertos = new ArrayList(); 
                        
                        try
                        {
                            dslam.connect(">", ">", "\n", "6524");
                            
                            dslam.escribir("home");
                            
                            dslam.escribir("pm");
                            resultado = dslam.readUntil("Enter Privileged Command Mode Password : ");
                            dslam.escribir("<CLAVE_ENABLE>");

                            resultado = dslam.readUntil("$");

                            prompt ="$";
                            dslam.promptPrivilegios = prompt;
                            
                            dslam.escribir("chips");
                            resultado = dslam.readUntil(prompt);
                            
                            // The whole "spm show" output is read at once and filtered below, so
                            // the device is queried once rather than per port.
                            dslam.escribir("spm show");
                            resultado = dslam.readUntil(prompt);
                               
                             String[] resultadoSplit = resultado.split("\n");

                            for(int i=0 ; i<resultadoSplit.length ; i++)
                            {
                                String linea = resultadoSplit[i].trim();
                                // Only lines containing DS, US and Kbps are kept; the loop below
                                // searches these for its port.
                                if( linea.contains("DS") && linea.contains("US") && linea.contains("Kbps"))
                                {
                                    bwPuertos.add(linea);
                                }
                            }
                            
                            for(int j=0; j < interfaces.size(); j++)
                            {
                               int interfaceId = Integer.parseInt(interfaces.get(j).toString());
                               // The numeric interface id is turned into the port name the device
                               // uses.
                               String puerto =  RalleRo.getNombreInterfacePorId(interfaceId, conInfraestructura);

                               int z=0;
                               while(z< bwPuertos.size())
                               {
                                   String linea = bwPuertos.get(z).toString().trim();
                                   // The " :" after the name keeps port 1 from matching the line
                                   // of port 10, since "Port 1 :" is not part of "Port 10 :".
                                   if( linea.contains("Port "+puerto+" :"))
                                   {
                                       // Parsing expects a line shaped like "Port 1 : DS = 2048
                                       // Kbps / US = 512 Kbps [..]": the part before "/" gives
                                       // down 2048 via ":", "=" and "Kbps", and the part after it,
                                       // cut at "[", gives up 512 the same way. A line of another
                                       // shape throws and ends the whole device's check in the
                                       // catch below.
                                       String[] lineaSplit = linea.split("\\/");

                                       String linea1 = lineaSplit[0];
                                       String[] linea1Split = linea1.split(":");

                                       String linea2 = linea1Split[1];
                                       String[] linea2Split = linea2.split("=");

                                       String linea3 = linea2Split[1];
                                       String[] linea3Split = linea3.split("Kbps");
                                       int capacidadDownElemento = Integer.parseInt(linea3Split[0].trim());

                                       String linea4 = lineaSplit[1];
                                       String[] linea4Split = linea4.split("\\[");

                                       String linea5 = linea4Split[0];
                                       String[] linea5Split = linea5.split("=");

                                       String linea6 = linea5Split[1];
                                       String[] linea6Split = linea6.split("Kbps");
                                       int capacidadUpElemento = Integer.parseInt(linea6Split[0].trim());

                                        System.out.println(""+ipElemento+","+puerto+","+interfaceId+",capacidad up en elemento:"+capacidadUpElemento); 
                                        System.out.println(""+ipElemento+","+puerto+","+interfaceId+",capacidad down en elemento:"+capacidadDownElemento); 

                                        // The plan comes from the first service on the interface,
                                        // by interface id, not from the records that formed the
                                        // group.
                                        int idPlan = RalleRo.getPlanPorInterfaceElementoId(interfaceId, conComercial);
                                        ArrayList valores = RalleRo.getValorPlan(conComercial, idPlan, accion);                                        

                                        if(!valores.isEmpty())
                                        {
                                            // valores(0) is taken as up and valores(1) as down;
                                            // ["512", "2048"] gives up 512, down 2048. An empty
                                            // value string makes parseInt throw and ends the
                                            // device's check.
                                            int capacidadUpBase = Integer.parseInt(valores.get(0).toString().trim());
                                            int capacidadDownBase = Integer.parseInt(valores.get(1).toString().trim());
                                            
                                            System.out.println(""+ipElemento+","+puerto+","+interfaceId+",capacidad up en base:"+capacidadUpBase); 
                                            System.out.println(""+ipElemento+","+puerto+","+interfaceId+",capacidad down en base:"+capacidadDownBase); 
                                            
                                            // The port is rewritten when either direction differs;
                                            // equal values send nothing.
                                            if(  capacidadUpBase != capacidadUpElemento  || capacidadDownBase != capacidadDownElemento  )
                                            {
                                                dslam.escribir("spm "+puerto+" enable");
                                                resultado = dslam.readUntil(prompt);

                                                 // spm receives down then up, the same order in which
                                                 // ConexionDispositivo1 sends valores(1) then
                                                 // valores(0).
                                                 dslam.escribir("spm "+puerto+" "+capacidadDownBase+" "+capacidadUpBase);
                                                 resultado = dslam.readUntil(prompt);
                                            }
                                        } 
                                        
                                        // Only the first matching line is used for a port; a port
                                        // with no matching line is left unchecked without a
                                        // message.
                                        break;
                                   }
                                   z++;
                               }
                            }
                           // home and exit follow the check; unlike the change path, no home wr is
                           // sent here.
                           dslam.escribir("home");
                            resultado = dslam.readUntil(prompt);
                           
                             dslam.escribir("exit");
                            resultado = dslam.readUntil(prompt);
                        }
                        catch(Exception e)
                        {
                            System.out.println("error 6524:"+ipElemento+"|"+e); 
                        }
                        finally
                        {
                            dslam.desconectar();
                        }                                          
                    }
                    else if( modelo.equalsIgnoreCase("7224") )
                    {   
                        ArrayList bwPuertos = new ArrayList(); 
                        try
                        {
                            dslam.connect(">", "#", "enable", "7224");
                            prompt="#";
                            
                            // The running configuration is read once; lines with "dsl link-speed
                            // port", "down" and "up" are kept as the port rate settings.
                            dslam.escribir("sh runn");
                            resultado = dslam.readUntil(prompt);
                            
                            String[] lineas = resultado.split("\n");
                                
                            for(int j=0; j < lineas.length; j++)
                            {
                                String line = lineas[j].trim();
                                if(line.contains("dsl link-speed port") 
                                   && line.contains("down") 
                                   && line.contains("up"))
                                {
                                    bwPuertos.add(line); 
                                }
                            }
                                                        
                            for(int j=0; j < interfaces.size(); j++)
                            {
                               int interfaceId = Integer.parseInt(interfaces.get(j).toString());
                               String puerto =  RalleRo.getNombreInterfacePorId(interfaceId, conInfraestructura);

                               int z=0;
                               while(z< bwPuertos.size())
                               {
                                   String linea = bwPuertos.get(z).toString().trim();

                                   // The first kept line that contains the port name as a
                                   // substring is used.
                                   if( linea.contains(puerto))
                                   {
                                       // split treats the port name as a regex, and the part after
                                       // it is parsed. Example: "dsl link-speed port 1/1 down 2048
                                       // up 512" with port "1/1" leaves "down 2048 up 512";
                                       // splitting on "up" gives up 512, and splitting "down 2048"
                                       // on "down" gives down 2048.
                                       String[] lineaSplit = linea.split(puerto); 
                                       String capacidades = lineaSplit[1].trim();

                                       String[] line1 = capacidades.split("up");

                                        int capacidadUpElemento = Integer.parseInt(line1[1].trim());

                                        String[] line2 = line1[0].trim().split("down");

                                        int capacidadDownElemento = Integer.parseInt(line2[1].trim());

                                        System.out.println(""+ipElemento+","+puerto+","+interfaceId+",capacidad up en elemento:"+capacidadUpElemento); 
                                        System.out.println(""+ipElemento+","+puerto+","+interfaceId+",capacidad down en elemento:"+capacidadDownElemento); 

                                        int idPlan = RalleRo.getPlanPorInterfaceElementoId(interfaceId, conComercial);
                                        ArrayList valores = RalleRo.getValorPlan(conComercial, idPlan, accion);                                        

                                        // This path prints the base values and sends no command to
                                        // change the port.
                                        if(!valores.isEmpty())
                                        {
                                            int capacidadUpBase = Integer.parseInt(valores.get(0).toString().trim());
                                            int capacidadDownBase = Integer.parseInt(valores.get(1).toString().trim());
                                            
                                            System.out.println(""+ipElemento+","+puerto+","+interfaceId+",capacidad up en base:"+capacidadUpBase); 
                                            System.out.println(""+ipElemento+","+puerto+","+interfaceId+",capacidad down en base:"+capacidadDownBase); 
                                            
                                        }                                        
                                        
                                        break;
                                   }
                                   z++;
                               }
                            }                            
                           
                            // exit and wr mem follow the check on this path as well.
                            dslam.escribir("exit");
                            resultado = dslam.readUntil(prompt);

                            dslam.escribir("wr mem");
                            resultado = dslam.readUntil(prompt);                           
                        }
                        catch(Exception e)
                        {
                          System.out.println("error 7224:"+ipElemento+"|"+e); 
                        }
                        finally
                        {
                            dslam.desconectar();
                        }                                  
                    }
                    else if( modelo.contains("R1") )
                    {
                        // The running configuration is read inside the try; its lines are
                        // processed after finally, from resultado as last assigned.
                        ArrayList loginsElemento = new ArrayList();
                        try
                        {
                            dslam.connect(">", "#", "enable", "R1");
                            prompt = "#";

                            dslam.escribir("sh running-config");
                            resultado = dslam.readUntil(prompt);
                            
                            RalleRo.elementosVisitados.add(ipElemento);
                        }
                        catch(Exception e)
                        {
                           System.out.println("error r1:"+ipElemento+"|"+e); 
                           RalleRo.elementosNoVisitados.add(ipElemento);
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                        
                        String nombre = RalleRo.getNombreElementoPorIp(conInfraestructura, ipElemento);

                            // If connect or the read threw, resultado is still "" and no lines are
                            // kept.
                            String[] lineas = resultado.split("\n");
                                
                            for(int j=0; j < lineas.length; j++)
                            {
                                String line = lineas[j].trim();
                                
                                // Lines with both "port adsl" and "name" are treated as the ports'
                                // login lines.
                                if(line.contains("port adsl") 
                                   && line.contains("name"))
                                {
                                    System.out.println("line:"+line);
                                    loginsElemento.add(line);
                                }
                            }
                            
                            
                        System.out.println("++++++++++++");
                        
                            for(int j=0; j < interfaces.size(); j++)
                            {
                               System.out.println("j:"+j);
                                int interfaceId = Integer.parseInt(interfaces.get(j).toString());
                                String puerto =  RalleRo.getNombreInterfacePorId(interfaceId, conInfraestructura);
                                String loginBase = "";
                                
                                for(int z=0 ; z< loginsElemento.size(); z++)
                                {
                                    System.out.println("z:"+z);
                                    String linea = loginsElemento.get(z).toString().trim();
                                    System.out.println(linea);
                                    System.out.println(puerto);
                                    // Each port tests every kept line by substring; on a match the
                                    // text after the first "name" is the device login, and the
                                    // database login for the interface is fetched.
                                    if(linea.contains(puerto))
                                    {
                                        String[] lineaSplit = linea.split("name");
                                        String login = lineaSplit[1].trim();
                                        
                                       loginBase =  RalleRo.getLoginPorInterfaceElementoId(interfaceId, conComercial);
                                       
                                    }
                                }                                   
                            }
                        
                    }
                    else if( modelo.contains("MEA") )
                    {                        
                        // One "show running-config <port>" per port; the first line containing
                        // "description" is kept with the interface id appended after "|".
                        ArrayList loginsElemento = new ArrayList();
                        try
                        {
                            dslam.connect("#", "#", "", "MEA");
                            prompt="#";                
                        
                            for(int j=0; j < interfaces.size(); j++)
                            {
                               int interfaceId = Integer.parseInt(interfaces.get(j).toString());
                               String puerto =  RalleRo.getNombreInterfacePorId(interfaceId, conInfraestructura);
                              
                                dslam.escribir("show running-config "+puerto);
                                resultado = dslam.readUntil(prompt);
                                String[] lineas = resultado.split("\n");
                                
                                
                                for(int z=0; z < lineas.length; z++)
                                {
                                    String linea = lineas[z];
                                    
                                    if(linea.contains("description"))
                                    {
                                        System.out.println("login MEA:"+linea);
                                        loginsElemento.add(linea+"|"+interfaceId);
                                        // break keeps one line per port.
                                        break;
                                    }
                                }                                    
                            }                      
                          
                            // quit waits for the "(y/n)" question and answers y, as the change
                            // path does.
                            dslam.escribir("quit");
                            resultado = dslam.readUntil("(y/n)");
                            dslam.escribir("y\n");
                            
                            RalleRo.elementosVisitados.add(ipElemento);
                        }
                        catch(Exception e)
                        {
                            RalleRo.elementosNoVisitados.add(ipElemento);
                            
                        }
                        finally
                        {
                            dslam.desconectar();
                        }
                        
                        // Parsed after the session ends, so a device that failed part way still
                        // has the lines gathered before the failure parsed here.
                        for(int z=0; z < loginsElemento.size(); z++)
                        {
                            String linea = loginsElemento.get(z).toString();
                            String[] line = linea.split("\\|");

                            // Example: "  description "abc123"|57" splits at "|" into the raw text
                            // and 57; trimming and splitting on spaces gives the quoted word, and
                            // splitting that on the quote gives abc123. A line without a
                            // space-separated quoted word throws, which the outer catch reports,
                            // and the remaining lines are not parsed.
                            String loginBruto = line[0].trim();
                            String[] loginSplit = loginBruto.split(" ");
                            String loginComillas = loginSplit[1].trim();
                            String[] loginLimpieza = loginComillas.split("\"");
                            String login = loginLimpieza[1].trim();

                            int interfaceElemento = Integer.parseInt(line[1].trim());

                            String puerto = RalleRo.getNombreInterfacePorId(interfaceElemento, conInfraestructura);

                            // The element name is fetched again for each line, though it is the
                            // same for the whole device.
                            String nombre =  RalleRo.getNombreElementoPorIp(conInfraestructura, ipElemento);
                            String loginBase =  RalleRo.getLoginPorInterfaceElementoId(interfaceElemento, conComercial);
                            
                            System.out.println("login elemento:" +login);
                            System.out.println("login base:" +loginBase);
                        }
                                                
                    }
                }
                else if( tipoConexion.equalsIgnoreCase("SSH"))
                {
                    String resultado = "";
                    
                    // Only models containing A20 are checked on SSH; 411AH and other SSH models do
                    // nothing here.
                    if( modelo.contains("A20") )
                    {
                        ArrayList loginsElemento = new ArrayList();
                        CiscoSsh_2 dslam = new CiscoSsh_2(ipElemento);
                        
                        try
                        {
                            dslam.conectar(usuario, "<CLAVE_ACCESO>");
                            if(dslam.estaConectado())
                            {                                
                                for(int j=0; j < interfaces.size(); j++)
                                {
                                    int interfaceId = Integer.parseInt(interfaces.get(j).toString());
                                    String puerto =  RalleRo.getNombreInterfacePorId(interfaceId, conInfraestructura);
                                    
                                    // One "show interface <port> adsl line information" per port,
                                    // read up to "#"; the first line containing "Port ID" is kept
                                    // with the interface id appended after "|".
                                    dslam.escribir("show interface "+puerto+" adsl line information ");
                                    resultado = dslam.leerHasta("#", true);
                                    
                                    System.out.println("login A20:"+resultado);
                                    String[] lineas = resultado.split("\n");
                                                                                            
                                    for(int z=0; z < lineas.length; z++)
                                    {
                                        String linea = lineas[z];
                                        
                                        if(linea.contains("Port ID"))
                                        {
                                            loginsElemento.add(linea+"|"+interfaceId);
                                            break;
                                        }
                                    }                                    
                                }                                
                                
                              // The device counts as visited only after every port was read; a
                              // failure part way adds it to elementosNoVisitados instead, but the
                              // lines already gathered are still parsed below.
                              RalleRo.elementosVisitados.add(ipElemento);                              
                                        
                            }
                            else
                            {
                               RalleRo.elementosNoVisitados.add(ipElemento);
                               
                            }                            
                        }
                        catch(Exception e)
                        {
                           RalleRo.elementosNoVisitados.add(ipElemento);
                           
                        }
                        finally
                        {
                            dslam.desconectar();                            
                        }                 
                       
                        for(int z=0; z < loginsElemento.size(); z++)
                        {
                            String linea = loginsElemento.get(z).toString();
                            String[] line = linea.split("\\|");
                            
                            String loginBruto = line[0].trim();
                            // Example: "Port ID : abc123|57" gives the raw text and 57, and the
                            // text after the first ":", trimmed, is the device login abc123.
                            String[] loginSplit = loginBruto.split(":");
                            String login = loginSplit[1].trim();
                            
                            int interfaceElemento = Integer.parseInt(line[1].trim());
                            String puerto = RalleRo.getNombreInterfacePorId(interfaceElemento, conInfraestructura);
                            
                            String nombre =  RalleRo.getNombreElementoPorIp(conInfraestructura, ipElemento);
                            String loginBase =  RalleRo.getLoginPorInterfaceElementoId(interfaceElemento, conComercial);
                            
                            System.out.println("login elemento:" +login);
                            System.out.println("login base:" +loginBase);
                        }
                                                
                        
                    }
                }
            }
            catch(Exception e)
            {
                // Catches anything outside the per-device tries, including parse errors in the MEA
                // and A20 login loops, and prints it with a stack trace.
                System.out.println("ERROR:"+e);
                e.printStackTrace();
            }  
        }
     }

    
}//fin de la clase
