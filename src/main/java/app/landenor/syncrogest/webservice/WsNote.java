/*
 * Builds note requests for any module: ModuleType supplies the endpoint prefix and the key names.
 * Intervention modules get their own endpoint names and, on insert, the plain nota_descrizione
 * key.
 */
package app.landenor.syncrogest.webservice;

import app.landenor.syncrogest.entities.enums.HttpMethod;
import app.landenor.syncrogest.entities.enums.ModuleType;
import app.landenor.syncrogest.interfaces.ApiCallback;
import app.landenor.syncrogest.utils.common.NameValue;

import java.util.ArrayList;

public class WsNote {

    public static void getNote(String itemId, ModuleType moduleType, ApiCallback apiCallback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();
        // The item key is the singular lowercase module name followed by "_id".
        nameValues.add(new NameValue(ModuleType.getNameModuleSingularLowercase(moduleType) + "_id", itemId));
        ApiUtil.makeRequest(true, ModuleType.getBaseEndpoint(moduleType) + (ModuleType.isIntervento(moduleType) ? "note_intervento" : "note"), nameValues, HttpMethod.POST, apiCallback);
    }

    public static void insertNota(String itemId, ModuleType moduleType, String notaDescrizione, ApiCallback apiCallback) {

        final ArrayList<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue(ModuleType.getNameModuleSingularLowercase(moduleType) + "_id", itemId));
        // Non-intervention modules prefix the description key with the plural module name.
        nameValues.add(new NameValue((ModuleType.isIntervento(moduleType) ? "nota_descrizione" : ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_descrizione"), notaDescrizione));
        ApiUtil.makeRequest(true, ModuleType.getBaseEndpoint(moduleType) + (ModuleType.isIntervento(moduleType) ? "insert_nota_intervento" : "save_nota"), nameValues, HttpMethod.POST, apiCallback);
    }

    public static void removeNota(String itemId, ModuleType moduleType, ApiCallback apiCallback) {
        final ArrayList<NameValue> nameValues = new ArrayList<>();
        // The note id key is built from the plural module name plus "_nota_id", unlike the
        // singular prefix used by getNote and insertNota.
        nameValues.add(new NameValue(ModuleType.getNameModulePluralLowercase(moduleType) + "_nota_id", itemId));
        ApiUtil.makeRequest(true, ModuleType.getBaseEndpoint(moduleType) + (ModuleType.isIntervento(moduleType) ? "remove_nota_intervento" : "remove_nota"), nameValues, HttpMethod.POST, apiCallback);
    }
}
