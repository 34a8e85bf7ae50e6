/*
 * Holds, in one static field, which work flow the app is in, using the FLOW_ constants, with -1
 * meaning none. Only four flows have predicates, so FLOW_CHECKLISTS and FLOW_TIMBRATURE are tested
 * by reading currentFlow directly.
 */
package app.landenor.syncrogest;

/**
 * Classe che tiene traccia del flusso corrente:
 * - Interventi
 * - Impianti
 * - Crm
 * - Ticket
 */
public class FlowManager {
    public static final int FLOW_INTERVENTO = 1;
    public static final int FLOW_IMPIANTO = 2;
    public static final int FLOW_CRM = 3;
    public static final int FLOW_TICKET = 4;
    public static final int FLOW_CHECKLISTS = 5;
    public static final int FLOW_TIMBRATURE = 6;

    /**
     * -1 is the no-flow value that resetCurrentFlow restores; the field is shared process-wide and
     * not synchronized.
     */
    public static int currentFlow = -1;


    public static boolean currentFlowIsIntervento() {
        return currentFlow == FLOW_INTERVENTO;
    }

    public static boolean currentFlowIsImpianto() {
        return currentFlow == FLOW_IMPIANTO;
    }

    public static boolean currentFlowIsCrm() {
        return currentFlow == FLOW_CRM;
    }

    public static boolean currentFlowIsTicket() {
        return currentFlow == FLOW_TICKET;
    }

    public static void resetCurrentFlow() {
        currentFlow = -1;
    }
}
