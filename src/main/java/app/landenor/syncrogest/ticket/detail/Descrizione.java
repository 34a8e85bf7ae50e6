/*
 * Fills the description page of a ticket from the ticket held by the hosting DettaglioTicket.
 * onCreateView inflates the layout, sets the header from the ticket counter and calls onLoad. For
 * each field, onLoad writes the value and shows or hides its container: it hides it on null or
 * empty text, on an id of zero or less, or for client users according to PermessiUtil. The
 * anagrafica row, and the impianto row for non-client users, become underlined links that open the
 * matching module's detail screen.
 */
package app.landenor.syncrogest.ticket.detail;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.entities.enums.TicketOrigin;
import app.landenor.syncrogest.fragments.PageFragment;
import app.landenor.syncrogest.ticket.activities.DettaglioTicket;
import app.landenor.syncrogest.utils.common.AppUtility;
import app.landenor.syncrogest.utils.common.PermessiUtil;

public class Descrizione extends PageFragment {
	
	/**
	 * Assigned in onCreateView before onLoad runs; onLoad reads `activity.ticket` with no null
	 * check, so it depends on this order.
	 */
	private DettaglioTicket activity;

	TextView title;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragdett_ticket_descrizione, container, false);
		title = view.findViewById(R.id.title);
		activity = (DettaglioTicket)getActivity();
		// The header changes only for a counter above zero. For counter 42 it reads the
		// upper-cased ticket string plus " N. 42"; otherwise the layout's own title stays.
		if(title!=null && activity!=null && activity.ticket!=null && (activity.ticket.getTicket_contatore() > 0)){title.setText(getResources().getString(R.string.ticket).toUpperCase() + " N. " + activity.ticket.getTicket_contatore());}
		onLoad();
		return view;
		}

	@Override
	public void onLoad() {
		PermessiUtil permessiUtil = new PermessiUtil(getActivity());

		TextView riassunto = view.findViewById(R.id.ticket_titolo);

		// Only saved tickets (id above zero) show their summary; a new ticket shows blank text.
		if(activity.ticket.getTicket_id()>0) {
			riassunto.setText(activity.ticket.getTicket_riassunto());
		} else {
			riassunto.setText("");
		}

		ViewGroup containerStato = view.findViewById(R.id.ticket_stato_container);
		TextView stato = view.findViewById(R.id.ticket_stato);

		if(activity.ticket.getTicket_stato_id()>0) {
			stato.setText(activity.ticket.getTicket_stato_value());
			containerStato.setVisibility(View.VISIBLE);
		} else {
			containerStato.setVisibility(View.GONE);
		}

		ViewGroup containerPriorita = view.findViewById(R.id.ticket_priorita_container);
		TextView priorita = view.findViewById(R.id.ticket_priorita);

		// A priority made only of spaces counts as absent because the value is trimmed before the
		// empty check.
		if(activity.ticket.getTicket_priorita()!=null && !activity.ticket.getTicket_priorita().trim().isEmpty()) {
			priorita.setText(activity.ticket.getTicket_priorita());
		} else {
			containerPriorita.setVisibility(View.GONE);
		}
		

		TextView tags= view.findViewById(R.id.ticket_tags);
		ViewGroup containerTags = view.findViewById(R.id.ticket_tags_container);
		String ticketTags = activity.ticket.getTicket_tags();
		// Only null hides the tags row; an empty string still shows the row with empty text.
		if(ticketTags==null) {
			containerTags.setVisibility(View.GONE);
		} else {
			tags.setText(ticketTags);
			containerTags.setVisibility(View.VISIBLE);
		}

		ViewGroup containerCategoria = view.findViewById(R.id.ticket_categoria_container);
		TextView categoria = view.findViewById(R.id.ticket_categoria);
		// Client users never see the category, and it is also hidden when the category id is zero
		// or less.
		if(permessiUtil.isClient() || activity.ticket.getTicket_categoria_id()<=0) {
			containerCategoria.setVisibility(View.GONE);
		} else {
			categoria.setText(activity.ticket.getTicket_categoria_descrizione());
		}

		TextView anagrafica = view.findViewById(R.id.ticket_anagrafica);
		ViewGroup containerAnagrafica = view.findViewById(R.id.ticket_anagrafica_container);
		if(permessiUtil.isClient() || activity.ticket.getTicket_anagrafica_id()<=0){
			containerAnagrafica.setVisibility(View.GONE);
		} else {
			anagrafica.setText(activity.ticket.getAnagrafica_ragione_sociale());
			containerAnagrafica.setVisibility(View.VISIBLE);
			AppUtility.underlineTextAndIconUrl(activity, anagrafica);
			// The id is passed to goToDetail as a String together with MOD_CLIENTI.
			anagrafica.setOnClickListener(v -> AppUtility.goToDetail(activity, ModuleType.MOD_CLIENTI, String.valueOf(activity.ticket.getTicket_anagrafica_id())));
		}
		

		TextView cliente= view.findViewById(R.id.ticket_client);
		ViewGroup containerClient = view.findViewById(R.id.ticket_client_container);
		// The name is built before the null checks, but the row is hidden whenever either part is
		// null, so a "null" text is never shown. A super client sees the row even though isClient
		// is true.
		String clientName = activity.ticket.getFname() + " " +activity.ticket.getLname();
		if((permessiUtil.isClient() && !permessiUtil.isSuperClient()) || activity.ticket.getFname()==null || activity.ticket.getLname()==null) {
			containerClient.setVisibility(View.GONE);
		} else {
			cliente.setText(clientName);
			containerClient.setVisibility(View.VISIBLE);
		}

		ViewGroup containerImpianto = view.findViewById(R.id.impianto_container);
		TextView impianto = view.findViewById(R.id.impianto);
		if(activity.ticket.getTicket_impianto_id()<=0) {
			containerImpianto.setVisibility(View.GONE);
		} else {
			impianto.setText(activity.ticket.getImpianto_nome());
			// Client users see the impianto name as plain text, with no link or underline.
			if(!permessiUtil.isClient()) {
				AppUtility.underlineTextAndIconUrl(activity, impianto);
				impianto.setOnClickListener(v -> AppUtility.goToDetail(activity, ModuleType.MOD_IMPIANTI, String.valueOf(activity.ticket.getTicket_impianto_id())));
			}
		}

		ViewGroup containerDescrizione = view.findViewById(R.id.ticket_descrizione_container);
		TextView descrizione = view.findViewById(R.id.ticket_descrizione);
		String ticketDescrizione = activity.ticket.getTicket_descrizione();
		if(ticketDescrizione==null || ticketDescrizione.length()<=0) {
			containerDescrizione.setVisibility(View.GONE);
		} else {
			// Only the description goes through normalizeFromEscapeToHmtl before Html.fromHtml.
			// The additional info, the steps and the owner name are parsed as HTML directly.
			descrizione.setText(Html.fromHtml(AppUtility.normalizeFromEscapeToHmtl(ticketDescrizione)));
			containerDescrizione.setVisibility(View.VISIBLE);
		}

        ViewGroup containerInfo = view.findViewById(R.id.ticket_info_addizionali_container);
        TextView info = view.findViewById(R.id.ticket_info_addizionali);
        String ticketInfoAddizionali = activity.ticket.getTicket_info_addizionali();
        if (ticketInfoAddizionali == null || ticketInfoAddizionali.length() <= 0) {
            containerInfo.setVisibility(View.GONE);
        } else {
        	info.setText(Html.fromHtml(ticketInfoAddizionali));
			containerInfo.setVisibility(View.VISIBLE);
        }

		ViewGroup containerPassaggi = view.findViewById(R.id.ticket_passaggi_riprodurre_container);
		TextView passaggi = view.findViewById(R.id.ticket_passaggi_riprodurre);
		String ticketPassaggi = activity.ticket.getTicket_passaggi();
		if(ticketPassaggi==null || ticketPassaggi.length()<=0) {
			containerPassaggi.setVisibility(View.GONE);
		} else {
			passaggi.setText(Html.fromHtml(ticketPassaggi));
			containerPassaggi.setVisibility(View.VISIBLE);
		}

		ViewGroup containerOwner = view.findViewById(R.id.ticket_proprietario_container);
		TextView proprietario = view.findViewById(R.id.ticket_proprietario);
		String owner = activity.ticket.getOwner_nome();
		if(owner==null || owner.length()<=0) {
			containerOwner.setVisibility(View.GONE);
		} else {
			proprietario.setText(Html.fromHtml(owner));
			containerOwner.setVisibility(View.VISIBLE);
		}

        TextView origine = view.findViewById(R.id.ticket_origine);
        ViewGroup container = view.findViewById(R.id.ticket_origine_container);
        String ticketOriginText = activity.ticket.getTicket_origin();
        // A non-blank origin is matched with TicketOrigin.findModule and shown through toString.
        // An unmatched value returns null and hides the row, as a blank one does.
        if (ticketOriginText == null || ticketOriginText.trim().isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
			TicketOrigin type = TicketOrigin.findModule(ticketOriginText);
			if (type != null) {
				origine.setText(type.toString());
				container.setVisibility(View.VISIBLE);
			} else {
				container.setVisibility(View.GONE);
			}
            
        }
    }
}
