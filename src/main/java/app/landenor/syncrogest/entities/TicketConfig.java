/*
 * Holds a single ticket configuration flag, the impianti setting, which is read from a JSON
 * wrapper or set directly and stays false unless enabled.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class TicketConfig implements Serializable {


    private static final long serialVersionUID = 8235891583133211103L;

    /**
     * Package-private and false by default, so it remains false when no JSON is given or the key
     * is absent.
     */
    boolean ticket_config_enable_impianti = false;


    public TicketConfig() {

    }

    public TicketConfig (JSONUtil json){
        // A null wrapper is skipped instead of dereferenced, leaving the default.
        if(json!=null){
            ticket_config_enable_impianti = json.optBoolean("ticket_config_enable_impianti",false);
        }
    }

    public boolean isTicket_config_enable_impianti() {
        return ticket_config_enable_impianti;
    }

    public void setTicket_config_enable_impianti(boolean ticket_config_enable_impianti) {
        this.ticket_config_enable_impianti = ticket_config_enable_impianti;
    }
}
