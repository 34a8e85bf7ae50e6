/*
 * Product record: catalogue data, cost and sale prices with VAT rates, packaging sizes and
 * weights, stock, warehouse, and the links to an intervention line and to a plant ("impianto")
 * line. An instance is built empty or from a server JSON row through JSONUtil, edited with the
 * setters, then written back in one of three forms: a name/value list for the product web service,
 * a JSON object for quantity updates, or a JSON object for an intervention line. validate checks
 * the two required fields and reports problems in a Toast, and containsQuery drives text filtering
 * of product lists. impianto_prodotto_id and impianto_prodotto_quantita are shared state: when
 * both are set, the quantity getter and setter work on the plant quantity instead of prodotto_qta.
 */
package app.landenor.syncrogest.entities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.utils.common.JSONUtil;
import app.landenor.syncrogest.utils.common.LogUtils;
import app.landenor.syncrogest.utils.common.NameValue;
import app.landenor.syncrogest.utils.common.PermessiUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so instances can be passed whole, for example inside Android Intent extras or
 * Bundles, which the platform allows for Serializable objects.
 */
public class Prodotto implements Serializable
{
    /**
     * Fixed stream id, so a serialized Prodotto is only read back by a class that declares the
     * same value.
     */
    private static final long serialVersionUID = -8701662221307242029L;

	/**
	 * Only ever set to false by both constructors; no method shown here reads or changes it.
	 */
	private boolean is_assigned;

    /** Variabile usata per la selezione con check dei prodotti */
    boolean checked;

    /**
     * Values above 0 mark a product already stored on the server. The no-arg constructor uses -1,
     * and the JSON constructor uses 0 when the key is missing.
     */
    private int prodotto_id;                    // id del prodotto

	private int prodotto_contatore;
	private String prodotto_codice;             // codice articolo da visualizzare
	private String prodotto_nome;               // nome
	private int prodotto_marca_id;              // id della marca di riferimento
	private String prodotto_marca_nome;         // testo da visualizzare
	private int prodotto_udm_id;                // id della udm di riferimento
	private String prodotto_udm_nome;           // testo da visualizzare
    private String prodotto_descrizione;        // descrizione

    /**
     * The quantity getter and setter only use this field when the product is not tied to a plant
     * quantity. It is null in the no-arg constructor and 1 when read from JSON without the key.
     */
    private Float prodotto_qta;                         // quantita' dell'articolo di default = 1
    private Float costo_unitario;                       // costo unitario
    private Float costo_perc_iva;                       // percentuale di iva sul costo
    private Float prezzo_unitario;                      // prezzo unitario
    private Float prezzo_perc_iva;                      // percentuale di iva sul prezzo

    /**
     * Kept as a String and sent back unchanged. It stays null unless the JSON has the key or the
     * setter is called.
     */
    private String intervento_prodotto_id;


    private Float prodotto_imballo_dim_x;               // dimensione imballo x
    private Float prodotto_imballo_dim_y;               // dimensione imballo y
    private Float prodotto_imballo_dim_z;               // dimensione imballo z
    private Float prodotto_imballo_pesog;               // peso dell'imballo g
    private Float prodotto_peso_nettog;                 // peso del prodotto s/imballo g
    /**
     * Null after the no-arg constructor and never null after the JSON constructor, which always
     * assigns a list, possibly empty.
     */
    private ArrayList<Integer> categorie_selected;      // Array lista di categorie di articolo selezionate

    // IMPIANTO
    private int impianto_prodotto_id;
    /**
     * Used instead of prodotto_qta only while impianto_prodotto_id is above 0 and this value is
     * not null.
     */
    private Float impianto_prodotto_quantita;
    private String intervento_prodotto_matricola;

    /**
     * -1 means no price list. generateJSONUpdateQTA then sends "" for it.
     */
    private int listino_id;

    private Float intervento_prodotto_prezzo;

    /**
     * Three states: null (unknown), true or false. A null value reads as false through
     * isProdotto_servizio and is sent as "" by generateWsParameters.
     */
    private Boolean prodotto_servizio;

    /**
     * Stock quantity. generateWsParameters sends it under a different key for a new product and
     * for an existing one.
     */
    private Float prodotto_giacenza;

    /**
     * -1 in the no-arg constructor, 0 from JSON without the key. generateWsParameters sends it as
     * is, so -1 can reach the server.
     */
    private int prodotto_soglia_minima;

    private String prodotto_garanzia;

    // MAGAZZINO
    private String prodotto_magazzino_descrizione;  // stringa magazzino da visualizzare
    /**
     * Only values above 0 are sent as magazzino_id; 0 and -1 both go out as "".
     */
    private int prodotto_magazzino_id;              // id del magazzino del prodotto

    private String impianto_prodotto_matricola;
    
	/**
	 * Empty product for the create screen. prodotto_servizio and impianto_prodotto_matricola are
	 * not assigned here, so they keep their null defaults.
	 */
	public Prodotto()
	{
        is_assigned  = false;
        checked = false;
		prodotto_id          = -1;
		prodotto_contatore   = 0;
		prodotto_codice      = null;
		prodotto_nome        = null;
		prodotto_marca_id    = 0;
		prodotto_marca_nome  = null;
		prodotto_udm_id      = 0;
		prodotto_udm_nome    = null;
		prodotto_descrizione = null;
		prodotto_qta         = null;
		costo_unitario       = null;
		costo_perc_iva       = null;
		prezzo_unitario      = null;
		prezzo_perc_iva      = null;
		intervento_prodotto_id = null;
		prodotto_imballo_dim_x = null;
		prodotto_imballo_dim_y = null;
		prodotto_imballo_dim_z = null;
		prodotto_imballo_pesog = null;
		prodotto_peso_nettog = null;
		categorie_selected   = null;
		impianto_prodotto_id = 0;
		impianto_prodotto_quantita = null;
        intervento_prodotto_matricola = null;
        // -1 is the "no price list" marker that generateJSONUpdateQTA tests for.
        listino_id = -1;
        intervento_prodotto_prezzo = null;
        prodotto_giacenza = null;
        prodotto_soglia_minima = -1;
        prodotto_garanzia = null;
        prodotto_magazzino_descrizione = null;
        prodotto_magazzino_id = -1;
	}
    
    /**
     * Builds a product from one JSON row returned by the server. Each field is read with the
     * second argument of the opt call as its default, so missing keys leave nulls, zeros or the
     * stated fallback. The JSON row also carries two variants of the price-list key, and flags
     * that come as the strings "0" or "1". The categories array is copied into a new list of ints.
     */
    public Prodotto(JSONUtil json)
    {
        this.prodotto_id = -1;
        this.is_assigned  = false;
        this.listino_id = -1;
        checked = false;
        // intervento_prodotto_id is only read when the key exists, so products that come from the
        // catalogue and not from an intervention keep it null.
        if(json != null && json.getJSONObject() != null && json.getJSONObject().has("intervento_prodotto_id"))
        {
            try
            {
                this.intervento_prodotto_id = json.optString("intervento_prodotto_id", null);
            }
            catch(Exception e)
            {
                LogUtils.e(e);
            }
        }
        // Missing id gives 0 here, not the -1 of the no-arg constructor. Both are treated as "not
        // stored" by the `> 0` tests in generateWsParameters and getJSONObject.
        this.prodotto_id          = json.optInt("prodotto_id", 0);
        this.prodotto_contatore   = json.optInt("prodotto_contatore", 0);
        this.prodotto_codice      = json.optString("prodotto_codice", null);
        this.prodotto_nome        = json.optString("prodotto_nome", null);
        this.prodotto_marca_id    = json.optInt("prodotto_marca_id", 0);
        // Note the source key is marca_nome, not prodotto_marca_nome.
        this.prodotto_marca_nome  = json.optString("marca_nome", null);
        this.prodotto_udm_id      = json.optInt("prodotto_udm_id", 0);
        this.prodotto_udm_nome    = json.optString("prodotto_udm_nome", null);
        this.prodotto_descrizione = json.optString("prodotto_descrizione", null);
        // Default quantity 1, so a product added to an intervention without an explicit quantity
        // counts as one unit.
        this.prodotto_qta         = json.optFloat("prodotto_qta",1f);

        this.costo_unitario       = json.optFloat("costo_unitario", null);
        this.costo_perc_iva       = json.optFloat("costo_perc_iva", null);
        this.prezzo_unitario      = json.optFloat("prezzo_unitario", null);
        this.prezzo_perc_iva      = json.optFloat("prezzo_perc_iva", null);

        this.prodotto_imballo_dim_x = json.optFloat("prodotto_imballo_dim_x", null);
        this.prodotto_imballo_dim_y = json.optFloat("prodotto_imballo_dim_y", null);
        this.prodotto_imballo_dim_z = json.optFloat("prodotto_imballo_dim_z", null);
        this.prodotto_imballo_pesog = json.optFloat("prodotto_imballo_pesog", null);
        this.prodotto_peso_nettog = json.optFloat("prodotto_peso_nettog", null);

        this.intervento_prodotto_matricola = json.optString("intervento_prodotto_matricola", null);
        
        this.intervento_prodotto_prezzo = json.optFloat("intervento_prodotto_prezzo", null);

        this.impianto_prodotto_matricola = json.optString("impianto_prodotto_matricola", null);

        this.impianto_prodotto_id = json.optInt("impianto_prodotto_id", 0);
        
        String prodotto_listino_id = json.optString("listino_id", null);
        // se listino_id manca, il listino si legge da listini_prodotti_listino_id
        if(prodotto_listino_id == null)
        {
            // A value that is not a number, such as "", gives -1 (no listino). Example: listino_id
            // absent and listini_prodotti_listino_id "4" gives 4; both absent gives -1.
            this.listino_id = json.optInt("listini_prodotti_listino_id", -1);
        }
        else
        {
            this.listino_id = json.optInt("listino_id", -1);
        }

        this.impianto_prodotto_quantita = json.optFloat("impianto_prodotto_quantita", null);
        
        // Only the exact strings "0" and "1" set the flag. Any other value, such as "true" or "",
        // leaves it null, which isProdotto_servizio reads as false.
        String prodotto_servizio = json.optString("prodotto_servizio", null);
        if(prodotto_servizio != null)
        {
        	if(prodotto_servizio.equals("0"))
        	{
        		this.prodotto_servizio = false;
        	}
        	else if(prodotto_servizio.equals("1"))
        	{
        		this.prodotto_servizio = true;
        	}
        }


        // Read straight from the underlying JSONObject with optJSONArray, which returns null when
        // the key is missing or is not an array.
        JSONArray json_array      = (json.getJSONObject().optJSONArray("categorie_selected"));
        ArrayList<Integer> categorie_array = new ArrayList<>();
        if(json_array!=null && json_array.length()>0)
        {
            for(int i = 0; i < json_array.length(); i++)
            {
                try
                {
                	// Entries that getInt cannot turn into an int throw JSONException and are
                	// skipped. Example: [3, true, 7] gives the list [3, 7].
                	categorie_array.add(json_array.getInt(i));
                }
                catch(JSONException e)
                {
                	continue;
                }
            }
        }
        // Always a list, possibly empty, so code using a JSON-built product need not check for
        // null.
        this.categorie_selected = categorie_array;

        // JSON defaults here (0 for the threshold, 0f for stock) differ from the no-arg
        // constructor's -1 and null. Code that tests for -1 or null sees different results
        // depending on how the product was built.
        this.prodotto_soglia_minima = json.optInt("prodotto_soglia_minima", 0);

        this.prodotto_giacenza = json.optFloat("prodotto_giacenza", 0f);

        this.prodotto_garanzia   = json.optString("prodotto_garanzia", null);

        this.prodotto_magazzino_id = json.optInt("prodotto_magazzino_id", 0);

        this.prodotto_magazzino_descrizione = json.optString("prodotto_magazzino_descrizione", null);
    }

    /**
     * Builds the form fields for the product create/update web service. Every key is always
     * present: missing text, null numbers and ids of 0 or less are sent as "", so the server
     * receives a fixed set of fields on each call.
     */
    public ArrayList<NameValue> generateWsParameters()
    {
        ArrayList<NameValue> parametriStringa = new ArrayList<>();

		// Fixed marker sent with every request from this method.
		parametriStringa.add(new NameValue("prodotto_user_agent","Android"));

		if(prodotto_codice!=null) parametriStringa.add(new NameValue("prodotto_codice",prodotto_codice)); else parametriStringa.add(new NameValue("prodotto_codice",""));

		 if (prodotto_nome!=null) parametriStringa.add(new NameValue("prodotto_nome",prodotto_nome)); else parametriStringa.add(new NameValue("prodotto_nome",""));

		// Ids 0 and -1 both mean "none" and are sent as "". Example: prodotto_udm_id 0 gives
		// prodotto_udm_id="", while 4 gives "4".
		if(prodotto_udm_id>0) parametriStringa.add(new NameValue("prodotto_udm_id",String.valueOf(prodotto_udm_id))); else parametriStringa.add(new NameValue("prodotto_udm_id",""));

		if(prodotto_marca_id > 0) parametriStringa.add(new NameValue("prodotto_marca_id",String.valueOf(prodotto_marca_id))); else parametriStringa.add(new NameValue("prodotto_marca_id",""));

		if(prodotto_descrizione!=null) parametriStringa.add(new NameValue("prodotto_descrizione",prodotto_descrizione)); else parametriStringa.add(new NameValue("prodotto_descrizione",""));

		// Float values go through String.valueOf, so 12.5 is sent as "12.5" and a whole value like
		// 10 as "10.0".
		if(prezzo_unitario!=null) parametriStringa.add(new NameValue("prodotto_prezzo_unitario",String.valueOf(prezzo_unitario))); else parametriStringa.add(new NameValue("prodotto_prezzo_unitario",""));

		if(prezzo_perc_iva!=null) parametriStringa.add(new NameValue("prodotto_prezzo_perc_iva",String.valueOf(prezzo_perc_iva))); else parametriStringa.add(new NameValue("prodotto_prezzo_perc_iva",""));

		if(costo_unitario!=null) parametriStringa.add(new NameValue("prodotto_costo_unitario",String.valueOf(costo_unitario)));else parametriStringa.add(new NameValue("prodotto_costo_unitario",""));

		if(costo_perc_iva!=null) parametriStringa.add(new NameValue("prodotto_costo_perc_iva",String.valueOf(costo_perc_iva))); else parametriStringa.add(new NameValue("prodotto_costo_perc_iva",""));

		// The tri-state flag becomes "1", "0" or "" for null.
		if(prodotto_servizio!=null) parametriStringa.add(new NameValue("prodotto_servizio",String.valueOf((prodotto_servizio)?1:0))); else parametriStringa.add(new NameValue("prodotto_servizio",""));

		if(prodotto_garanzia!=null) parametriStringa.add(new NameValue("prodotto_garanzia",prodotto_garanzia)); else parametriStringa.add(new NameValue("prodotto_garanzia",""));

        // Sent without a check, so the -1 default of a new empty product is sent as "-1".
        parametriStringa.add(new NameValue("prodotto_soglia_minima",String.valueOf(prodotto_soglia_minima)));

		// prodotto_id above 0 means an update, and stock goes out as prodotto_giacenza. Otherwise
		// it is an insert and the same value goes out as prodotto_quantita. Example: id 15 with
		// stock 3 gives prodotto_giacenza="3.0".
		if(prodotto_id > 0)
        {
            // sono in update
            if(prodotto_giacenza != null) parametriStringa.add(new NameValue("prodotto_giacenza",String.valueOf(prodotto_giacenza))); else parametriStringa.add(new NameValue("prodotto_giacenza",""));
        }
        else
        {
            // sono in insert
            if(prodotto_giacenza!=null) parametriStringa.add(new NameValue("prodotto_quantita",String.valueOf(prodotto_giacenza))); else parametriStringa.add(new NameValue("prodotto_quantita",""));
		}

        // Categories are sent as one JSON array string. Example: list [2, 9] gives
        // prodotto_json_categorie="[2,9]", and a null or empty list gives "".
        JSONArray categorie = new JSONArray();
        if(categorie_selected!=null && categorie_selected.size()>0)
        {
            for(Integer categoria_num : categorie_selected)
            {
                try {
                    categorie.put(categoria_num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            parametriStringa.add(new NameValue("prodotto_json_categorie",categorie.toString()));
        }
        else
        {
            parametriStringa.add(new NameValue("prodotto_json_categorie",""));
        }

        if (prodotto_magazzino_id>0) parametriStringa.add(new NameValue("magazzino_id",String.valueOf(prodotto_magazzino_id))); else parametriStringa.add(new NameValue("magazzino_id",""));
        
		return parametriStringa;
    }


    /**
     * JSON for updating one product line of an intervention or plant: ids, unit price, effective
     * quantity, serial numbers and price list. Each value is written as a string, and missing
     * values are written as "". A JSONException is printed, and the object built so far is
     * returned.
     */
    public JSONObject generateJSONUpdateQTA()
    {
        JSONObject object   = new JSONObject();
        try
        {

            // A null line id is sent as "". That is also what a line that is not yet saved looks
            // like.
            if(this.getIntervento_prodotto_id()!=null) object.put("intervento_prodotto_id",this.getIntervento_prodotto_id()); else object.put("intervento_prodotto_id","");

            // Plant link id is sent only when above 0.
            if(this.getImpianto_prodotto_id() > 0) object.put("impianto_prodotto_id",String.valueOf(this.getImpianto_prodotto_id())); else object.put("impianto_prodotto_id","");

            if(this.getProdottoPrezzoUnitario()!=null) object.put("prodotto_prezzo_unitario",String.valueOf(this.getProdottoPrezzoUnitario())); else object.put("prodotto_prezzo_unitario","");

            // Uses getProdottoQta, so a linked impianto quantity wins over prodotto_qta. A null
            // quantity is written as "".
            if(this.getProdottoQta()!=null) object.put("prodotto_qta",String.valueOf(this.getProdottoQta())); else object.put("prodotto_qta","");

            if(this.getIntervento_prodotto_matricola()!=null) object.put("intervento_prodotto_matricola",this.getIntervento_prodotto_matricola()); else object.put("intervento_prodotto_matricola","");
            
            if(this.getImpianto_prodotto_matricola()!=null) object.put("impianto_prodotto_matricola",this.getImpianto_prodotto_matricola()); else object.put("impianto_prodotto_matricola","");

            // Only -1 counts as "no price list" here. A listino_id of 0 is sent as "0", unlike
            // getJSONObject(int), which drops values of 0 or less.
            if(this.getListino_id() != -1) object.put("listino_id",String.valueOf(this.getListino_id())); else object.put("listino_id","");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Requires a non-empty name and a non-empty code. Every missing field adds one message from
     * the campo_obbligatorio format, filled in with the field's label, and the messages are shown
     * together in one long Toast. Returns false when any field is missing. Example: both fields
     * empty gives two messages joined by ";\n" and returns false.
     */
    public boolean validate(Context context)
    {
        String message = "";
        String obrMess = context.getResources().getString(R.string.campo_obbligatorio); // + i
        String intMess = context.getResources().getString(R.string.campo_num_intero); // + i
        String eMailErr  = context.getResources().getString(R.string.campo_email);
        String passConfirmErr  = context.getResources().getString(R.string.campo_email);
        boolean ok       = true;
        if(prodotto_nome== null || prodotto_nome.isEmpty()) { ok = false; message=message+String.format(obrMess,context.getResources().getString(R.string.nome)); }
        // The separator is added only when a previous message exists, so a single error has no
        // leading ";\n".
        if(prodotto_codice== null || prodotto_codice.isEmpty()) { ok = false; if(!message.isEmpty()) message=message+";\n"; message=message+String.format(obrMess,context.getResources().getString(R.string.codice)); }
        // The Toast is shown only on failure, since message stays empty when both fields are
        // present. Must be called from a thread that may show a Toast.
        if(message!= null && !message.isEmpty()) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        return ok;
    }

    /**
     * Debug dump to Logcat, one entry per field with the field name as tag. Ids and counters of 0
     * or less and null values are skipped. Quantity here is the raw prodotto_qta, not the plant
     * quantity.
     */
    public void print()
    {               
        if(this.prodotto_id > 0) Log.d("prodotto_id",String.valueOf(this.prodotto_id)); 
        if(this.prodotto_contatore > 0) Log.d("prodotto_contatore",String.valueOf(this.prodotto_contatore)); 
        if(this.prodotto_codice!= null) Log.d("prodotto_codice",prodotto_codice); 
        if(this.prodotto_nome!= null) Log.d("prodotto_nome",prodotto_nome);
        if(this.prodotto_marca_id > 0) Log.d("prodotto_marca_id",String.valueOf(prodotto_marca_id));
        if(this.prodotto_marca_nome!= null) Log.d("prodotto_marca_nome",prodotto_marca_nome); 
        if(this.prodotto_udm_id > 0) Log.d("prodotto_udm_id",String.valueOf(this.prodotto_udm_id)); 
        if(this.prodotto_udm_nome!= null) Log.d("prodotto_udm_nome",prodotto_udm_nome); 
        if(this.prodotto_descrizione!= null) Log.d("prodotto_descrizione",prodotto_descrizione); 
        if(this.prodotto_qta!= null) Log.d("prodotto_qta",String.valueOf(this.prodotto_qta)); 
        if(this.costo_unitario!= null) Log.d("costo_unitario",String.valueOf(this.costo_unitario)); 
        if(this.costo_perc_iva!= null) Log.d("costo_perc_iva",String.valueOf(this.costo_perc_iva)); 
        if(this.prezzo_unitario!= null) Log.d("prezzo_unitario",String.valueOf(this.prezzo_unitario)); 
        if(this.prezzo_perc_iva!= null) Log.d("prezzo_perc_iva",String.valueOf(this.prezzo_perc_iva)); 
        if(this.prodotto_imballo_dim_x!= null) Log.d("prodotto_imballo_dim_x",String.valueOf(this.prodotto_imballo_dim_x)); 
        if(this.prodotto_imballo_dim_y!= null) Log.d("prodotto_imballo_dim_y",String.valueOf(this.prodotto_imballo_dim_y)); 
        if(this.prodotto_imballo_dim_z!= null) Log.d("prodotto_imballo_dim_z",String.valueOf(this.prodotto_imballo_dim_z)); 
        if(this.prodotto_imballo_pesog!= null) Log.d("prodotto_imballo_pesog",String.valueOf(this.prodotto_imballo_pesog)); 
        if(this.prodotto_peso_nettog!= null) Log.d("prodotto_peso_nettog",String.valueOf(this.prodotto_peso_nettog));
    }
    
    /**
     * Same as getJSONObject(0). Since 0 is not above 0, the result always carries listino_id "".
     */
    public JSONObject getJSONObject()
    {
    	return getJSONObject(0);
    }

    /**
     * JSON for one intervention line. Returns null unless the product has an id above 0 and a
     * non-null prodotto_qta. The raw prodotto_qta field is tested and written, not getProdottoQta,
     * so a plant quantity is not used here. Price list is taken from the argument, not from the
     * field.
     */
    public JSONObject getJSONObject(int idListino)
    {
        JSONObject object = null;
    	try
        {
            if(this.prodotto_id>0 && this.prodotto_qta != null)
            {
                object = new JSONObject();
                object.put("prodotto_id", this.prodotto_id);
                // prodotto_id and prodotto_qta are put as JSON numbers, while the remaining values
                // below are put as strings.
                object.put("prodotto_qta", this.prodotto_qta); 
                if(this.getIntervento_prodotto_id()!=null) object.put("intervento_prodotto_id",this.getIntervento_prodotto_id()); else object.put("intervento_prodotto_id","");
                if(this.getImpianto_prodotto_id() > 0) object.put("impianto_prodotto_id",String.valueOf(this.getImpianto_prodotto_id())); else object.put("impianto_prodotto_id","");
                if(this.getProdottoPrezzoUnitario()!=null) object.put("prodotto_prezzo_unitario",String.valueOf(this.getProdottoPrezzoUnitario())); else object.put("prodotto_prezzo_unitario","");
                if(this.getIntervento_prodotto_matricola()!=null) object.put("intervento_prodotto_matricola",this.getIntervento_prodotto_matricola()); else object.put("intervento_prodotto_matricola","");
                if(this.getImpianto_prodotto_matricola()!=null) object.put("impianto_prodotto_matricola",this.getImpianto_prodotto_matricola()); else object.put("impianto_prodotto_matricola","");
                // Example: getJSONObject(7) gives listino_id "7". getJSONObject(0) or a negative
                // id gives "".
                if(idListino > 0) object.put("listino_id",String.valueOf(idListino)); else object.put("listino_id","");
            }
            
	    } catch (JSONException e)
        {
	    }
	    // A JSONException is ignored, so the caller can receive a partly filled object. A null
	    // result only means the id or quantity check failed.
	    return object;

    }
    
    /**
     * Maps the unknown (null) state to false, so callers never have to unbox a null Boolean.
     */
    public boolean isProdotto_servizio()
    {
    	return (prodotto_servizio != null) ? prodotto_servizio : false;
    }
    
    public void setProdotto_servizio(boolean prodotto_servizio)
    {
    	this.prodotto_servizio = prodotto_servizio;
    }
    
    /**
     * Returns false when PermessiUtil reports no write right on products. Otherwise it returns
     * true whether or not the user is a super user.
     */
    public boolean canDelete(Context context)
    {
        PermessiUtil permessiUtil = new PermessiUtil(context);
        if(!permessiUtil.canWriteOnProdotti()) return false;
        if(!permessiUtil.isSuperUser())        return true;
        else                                   return true;
    }

        /**
         * Text filter for product lists: true when the query occurs, ignoring case, in the code,
         * name, brand name, plant serial or intervention serial. The query must not be null. An
         * empty query matches any product where at least one of these five fields is not null,
         * since every string contains "".
         */
        public boolean containsQuery(String query)
        {
          // Lower-cases with the device's default locale, and each field below is lower-cased the
          // same way, so both sides compare under the same rules.
          query = query.toLowerCase();

          if(getProdottoCodice() != null && getProdottoCodice().toLowerCase().contains(query)) return true;
          if(getProdottoNome() != null && getProdottoNome().toLowerCase().contains(query)) return true;
          if(getProdottoMarcaNome() != null && getProdottoMarcaNome().toLowerCase().contains(query)) return true;
          if(getImpianto_prodotto_matricola() != null && getImpianto_prodotto_matricola().toLowerCase().contains(query)) return true;
          if(getIntervento_prodotto_matricola() != null && getIntervento_prodotto_matricola().toLowerCase().contains(query)) return true;

          // Also reached when all five fields are null, whatever the query.
          return false;
        }	


	/**
	 * @return the intervento_prodotto_id
	 */
	public String getIntervento_prodotto_id() {
		return intervento_prodotto_id;
	}

	/**
	 * @return the impianto_prodotto_id
	 */
	public int getImpianto_prodotto_id() {
		return impianto_prodotto_id;
	}

	/**
	 * @return the impianto_prodotto_quantita
	 */
	public Float getImpianto_prodotto_quantita() {
		return impianto_prodotto_quantita;
	}

	/**
	 * @return the prodotto_codice
	 */
	public String getProdottoCodice() {
		return prodotto_codice;
	}

	/**
	 * @return the prodotto_contatore
	 */
	public int getProdottoContatore() {
		return prodotto_contatore;
	}

	/**
	 * @return the categorie_selected
	 */
	public ArrayList<Integer> getProdottoCategorieAssegnate() {
		// Returns the stored list itself, so changes made by the caller show up in
		// generateWsParameters. May be null for a product built with the no-arg constructor.
		return categorie_selected;
	}

	/**
	 * @return the costo_perc_iva
	 */
	public Float getProdottoCostoPercIva() {
		return costo_perc_iva;
	}

	/**
	 * @return the costo_unitario
	 */
	public Float getProdottoCostoUnitario() {
		return costo_unitario;
	}

	/**
	 * @return the prodotto_descrizione
	 */
	public String getProdottoDescrizione() {
		return prodotto_descrizione;
	}

	/**
	 * @return the prodotto_id
	 */
	public int getProdottoId() {
		// Values above 0 mean an existing product; -1 and 0 mean not yet stored.
		return prodotto_id;
	}

	/**
	 * @return the prodotto_imballo_dim_x
	 */
	public Float getProdottoImballoDimX() {
		return prodotto_imballo_dim_x;
	}

	/**
	 * @return the prodotto_imballo_dim_y
	 */
	public Float getProdottoImballoDimY() {
		return prodotto_imballo_dim_y;
	}

	/**
	 * @return the prodotto_imballo_dim_z
	 */
	public Float getProdottoImballoDimZ() {
		return prodotto_imballo_dim_z;
	}

	/**
	 * @return the prodotto_imballo_pesog
	 */
	public Float getProdottoImballoPesoG() {
		return prodotto_imballo_pesog;
	}

	/**
	 * @return the prodotto_marca_id
	 */
	public int getProdottoMarcaId() {
		return prodotto_marca_id;
	}

	/**
	 * @return the prodotto_marca_nome
	 */
	public String getProdottoMarcaNome() {
		return prodotto_marca_nome;
	}

	/**
	 * @return the prodotto_nome
	 */
	public String getProdottoNome() {
		return prodotto_nome;
	}

	/**
	 * @return the prodotto_peso_nettog
	 */
	public Float getProdottoPesoNettoG() {
		return prodotto_peso_nettog;
	}

	/**
	 * @return the prezzo_perc_iva
	 */
	public Float getProdottoPrezzoPercIva() {
		return prezzo_perc_iva;
	}

	/**
	 * @return the prezzo_unitario
	 */
	public Float getProdottoPrezzoUnitario() {
		return prezzo_unitario;
	}

	/**
	 * @return the prodotto_qta
	 */
	public Float getProdottoQta() {
		// Se c'e' il collegamento con l'impianto da il valore impianto_prodotto_quantita, altrimenti quella generica 
		if(impianto_prodotto_id > 0 && impianto_prodotto_quantita != null) return impianto_prodotto_quantita;
		else return prodotto_qta;
	}

	/**
	 * @return the prodotto_udm_id
	 */
	public int getProdottoUDMId() {
		return prodotto_udm_id;
	}

	/**
	 * @return the prodotto_udm_nome
	 */
	public String getProdottoUDMNome() {
		return prodotto_udm_nome;
	}

	/**
	 * @return the intervento_prodotto_matricola
	 */
	public String getIntervento_prodotto_matricola() {
		return intervento_prodotto_matricola;
	}

	/**
	 * @return the intervento_prodotto_prezzo
	 */
	public Float getIntervento_prodotto_prezzo() {
		return intervento_prodotto_prezzo;
	}

	/**
	 * -1 means no price list was set or read.
	 */
	public int getListino_id()
    {
        return listino_id;
    }

    /**
     * May be null after the no-arg constructor and 0 after the JSON constructor when the key is
     * missing.
     */
    public Float getProdotto_giacenza() {
        return prodotto_giacenza;
    }
    public void setProdotto_giacenza(Float prodotto_giacenza)
    {
        this.prodotto_giacenza = prodotto_giacenza;
    }

    /**
     * -1 is the no-arg default, and 0 is the JSON default.
     */
    public int getProdotto_soglia_minima() {
        return prodotto_soglia_minima;
    }

    public void setProdotto_soglia_minima(int prodotto_soglia_minima)
    {
        this.prodotto_soglia_minima = prodotto_soglia_minima;
    }

    public String getProdotto_garanzia() {
        return prodotto_garanzia;
    }

    public void setProdotto_garanzia(String prodotto_garanzia)
    {
        this.prodotto_garanzia = prodotto_garanzia;
    }

    public String getProdotto_magazzino_descrizione() {
        return prodotto_magazzino_descrizione;
    }

    public void setProdotto_magazzino_descrizione(String prodotto_magazzino_descrizione)
    {
        this.prodotto_magazzino_descrizione = prodotto_magazzino_descrizione;
    }

    /**
     * -1 is the no-arg default and 0 the JSON default; only values above 0 are sent to the server.
     */
    public int getProdotto_magazzino_id() {
        return prodotto_magazzino_id;
    }

    public void setProdotto_magazzino_id(int prodotto_magazzino_id)
    {
        this.prodotto_magazzino_id = prodotto_magazzino_id;
    }

    /**
     * @param id the id to set
     */
     public void setProdottoId(int id)
     {
         // Setting an id above 0 makes generateWsParameters send stock as prodotto_giacenza
         // (update) instead of prodotto_quantita (insert). It is also required before
         // getJSONObject returns anything.
         this.prodotto_id = id;
     }
 
          /**
      * @param prodotto_descrizione the prodotto_descrizione to set
      */
     public void setProdottoDescrizione(String prodotto_descrizione) {
         this.prodotto_descrizione = prodotto_descrizione;
     }
 
     /**
      * @param prodotto_qta the prodotto_qta to set
      */
     public void setProdottoQta(Float prodotto_qta) {
         // Se c'e' il collegamento con l'impianto imposta impianto_prodotto_quantita, altrimenti quella generica
         if(impianto_prodotto_id > 0 && this.impianto_prodotto_quantita != null) this.impianto_prodotto_quantita = prodotto_qta;
         else this.prodotto_qta = prodotto_qta;
     }
 
     /**
      * @param costo_unitario the costo_unitario to set
      */
     public void setProdottoCostoUnitario(Float costo_unitario) {
         this.costo_unitario = costo_unitario;
     }
 
     /**
      * @param costo_perc_iva the costo_perc_iva to set
      */
     public void setProdottoCostoPercIva(Float costo_perc_iva) {
         this.costo_perc_iva = costo_perc_iva;
     }
 
     /**
      * @param prezzo_unitario the prezzo_unitario to set
      */
      public void setProdottoPrezzoUnitario(Float prezzo_unitario)
      {
          this.prezzo_unitario = prezzo_unitario;
      }
  
      /**
       * @param prezzo_perc_iva the prezzo_perc_iva to set
       */
      public void setProdottoPrezzoPercIva(Float prezzo_perc_iva) {
          this.prezzo_perc_iva = prezzo_perc_iva;
      }
  
      /**
       * @param prodotto_imballo_dim_x the prodotto_imballo_dim_x to set
       */
      public void setProdottoImballoDimX(Float prodotto_imballo_dim_x) {
          this.prodotto_imballo_dim_x = prodotto_imballo_dim_x;
      }
  
      /**
       * @param prodotto_imballo_dim_y the prodotto_imballo_dim_y to set
       */
      public void setProdottoImballoDimY(Float prodotto_imballo_dim_y) {
          this.prodotto_imballo_dim_y = prodotto_imballo_dim_y;
      }
  
      /**
       * @param prodotto_imballo_dim_z the prodotto_imballo_dim_z to set
       */
      public void setProdottoImballoDimZ(Float prodotto_imballo_dim_z) {
          this.prodotto_imballo_dim_z = prodotto_imballo_dim_z;
      }
  
      /**
       * @param prodotto_imballo_pesog the prodotto_imballo_pesog to set
       */
      public void setProdottoImballoPesoG(Float prodotto_imballo_pesog) {
          this.prodotto_imballo_pesog = prodotto_imballo_pesog;
      }
  
      /**
       * @param prodotto_peso_nettog the prodotto_peso_nettog to set
       */
      public void setProdottoPesoNettoG(Float prodotto_peso_nettog) {
          this.prodotto_peso_nettog = prodotto_peso_nettog;
      }
  
      /**
       * @param prodotto_udm_id the prodotto_udm_id to set
       */
      public void setProdottoUDMId(int prodotto_udm_id) {
          this.prodotto_udm_id = prodotto_udm_id;
      }
  
      /**
       * @param prodotto_udm_nome the prodotto_udm_nome to set
       */
      public void setProdottoUDMNome(String prodotto_udm_nome) {
          this.prodotto_udm_nome = prodotto_udm_nome;
      }
  
      /**
       * @param prodotto_nome the prodotto_nome to set
       */
      public void setProdottoNome(String prodotto_nome) {
          this.prodotto_nome = prodotto_nome;
      }
  
      /**
       * @param prodotto_marca_id the prodotto_marca_id to set
       */
      public void setProdottoMarcaId(int prodotto_marca_id) {
          this.prodotto_marca_id = prodotto_marca_id;
      }
  
      /**
       * @param prodotto_marca_nome the prodotto_marca_nome to set
       */
      public void setProdottoMarcaNome(String prodotto_marca_nome) {
          this.prodotto_marca_nome = prodotto_marca_nome;
      }
  
      /**
       * @param prodotto_codice the prodotto_codice to set
       */
      public void setProdottoCodice(String prodotto_codice) {
          this.prodotto_codice = prodotto_codice;
      }
  
      /**
       * @param prodotto_contatore the prodotto_contatore to set
       */
      public void setProdottoContatore(int prodotto_contatore) {
          this.prodotto_contatore = prodotto_contatore;
      }
  
      /**
       * @param mycategorie_selected the categorie_selected to set
       */
      public void setProdottoCategorieAssegnate(ArrayList<Integer> mycategorie_selected)
      {
          // Stores the given list reference, not a copy. Null is accepted and makes
          // generateWsParameters send prodotto_json_categorie as "".
          this.categorie_selected = mycategorie_selected;
      }
  
      /**
       * @param intervento_prodotto_id the intervento_prodotto_id to set
       */
      public void setIntervento_prodotto_id(String intervento_prodotto_id) {
          this.intervento_prodotto_id = intervento_prodotto_id;
      }
  
      /**
       * @param impianto_prodotto_id the impianto_prodotto_id to set
       */
      public void setImpianto_prodotto_id(int impianto_prodotto_id) {
          // An id above 0, together with a non-null plant quantity, makes getProdottoQta return
          // the plant quantity and setProdottoQta write to it. Example: id 5, plant quantity 2 and
          // prodotto_qta 1 gives getProdottoQta 2.
          this.impianto_prodotto_id = impianto_prodotto_id;
      }
  
      /**
       * @param impianto_prodotto_quantita the impianto_prodotto_quantita to set
       */
      public void setImpianto_prodotto_quantita(Float impianto_prodotto_quantita)
      {
          // Setting a non-null value here while impianto_prodotto_id is above 0 moves the quantity
          // getter and setter onto this field. Setting null sends them back to prodotto_qta.
          this.impianto_prodotto_quantita = impianto_prodotto_quantita;
      }
  
      /**
       * @param intervento_prodotto_matricola the intervento_prodotto_matricola to set
       */
      public void setIntervento_prodotto_matricola(String intervento_prodotto_matricola) {
          this.intervento_prodotto_matricola = intervento_prodotto_matricola;
      }
  
      /**
       * @param intervento_prodotto_prezzo the intervento_prodotto_prezzo to set
       */
      public void setIntervento_prodotto_prezzo(Float intervento_prodotto_prezzo) {
          this.intervento_prodotto_prezzo = intervento_prodotto_prezzo;
      }
  
      /**
       * @return the impianto_prodotto_matricola
       */
      public String getImpianto_prodotto_matricola()
      {
          return impianto_prodotto_matricola;
      }
  
      /**
       * @param impianto_prodotto_matricola the impianto_prodotto_matricola to set
       */
      public void setImpianto_prodotto_matricola(String impianto_prodotto_matricola)
      {
          this.impianto_prodotto_matricola = impianto_prodotto_matricola;
      }
      
  
      /**
       * @param mylistino_id the listino_id to set
       */
      public void setListino_id(int mylistino_id)
      {
          // Pass -1 to clear the price list, so that generateJSONUpdateQTA sends "" for it.
          this.listino_id = mylistino_id;
      }

    public boolean isChecked()
    {
        // Selection flag for check-box lists. Both constructors start it at false, and it is not
        // part of any output built by this class.
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
