/*
 * Keeps one process-wide client id and name; resetIntervento sets them back to -1 and empty.
 */
package app.landenor.syncrogest.commessa;

public class CommessaManager {

    public static int clienteInterventoId = -1;
    public static String clienteInterventoname = "";

    public static void resetIntervento(){
        clienteInterventoId = -1;
        clienteInterventoname ="";
    }
}
